/*
 * Contract for named locks kept in a distributed store. Callers acquire and release a lock, test
 * whether it is held by the lock object or by its key, fetch a single lock or list every lock, and
 * use the inherited service lifecycle.
 */
package com.ericsson.cms.prepack.workflow.lock;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.workflow.lock.entity.ILockInfo;
import com.ericsson.cms.prepack.workflow.service.DistributedService;

import java.util.Collection;

public interface IDistributedLock<T extends ILockInfo> extends DistributedService {

    public boolean lock(T lock);

    public void unlock(T lock);

    public boolean isLocked(T lock);

    public boolean isLocked(IDistrbiutedObjectKey key);

    public T getLock(IDistrbiutedObjectKey name);

    public Collection<T> getAllLocks();

}
