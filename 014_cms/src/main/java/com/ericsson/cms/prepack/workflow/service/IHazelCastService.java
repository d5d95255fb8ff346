/*
 * Supplies the distributed cache manager; callers using this interface type must handle a possible
 * DistributedCacheException.
 */
package com.ericsson.cms.prepack.workflow.service;

import com.ericsson.cms.prepack.cache.exception.DistributedCacheException;
import com.ericsson.cms.prepack.cache.service.IHazelCastManager;

public interface IHazelCastService {
    public IHazelCastManager getHazelCastManager() throws DistributedCacheException;
}
