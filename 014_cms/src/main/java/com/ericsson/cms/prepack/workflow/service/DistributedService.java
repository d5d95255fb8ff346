/*
 * Start hook for a distributed service; starting may fail with a distributed cache exception.
 */
package com.ericsson.cms.prepack.workflow.service;

import com.ericsson.cms.prepack.cache.exception.DistributedCacheException;

public interface DistributedService {
    void start() throws DistributedCacheException;
}
