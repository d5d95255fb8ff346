/*
 * Lock registry built on a distributed cache: a lock counts as held while an entry with its key is
 * present. lock adds the entry, unlock deletes it by key, and isLocked checks that the key exists.
 * lock, unlock and getLock catch any exception, log it and return false, nothing or null.
 * getAllLocks and both isLocked methods let exceptions from the cache through.
 */
package com.ericsson.cms.prepack.workflow.lock;

import com.ericsson.cms.prepack.cache.DistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.workflow.lock.entity.ILockInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Collection;

import org.apache.log4j.Logger;

public class DistributedLock<T extends ILockInfo> extends DistributedCache<T> implements IDistributedLock<T> {

    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributedLock.class));

    public DistributedLock(Class<? extends IDistributedObject> classType) {
        super(classType);
    }

    @Override
    public boolean lock(T lock) {
        try {
            // Whether an already-held lock makes this return false depends on the add result of
            // the underlying cache.
            return this.add(lock);
        } catch (Exception e) {
            logger.error("fail to save create lock " + lock.getName() + ", " + e.getMessage());
            return false;
        }
    }

    @Override
    public void unlock(T lock) {
        try {
            // A failed delete is only logged, so the caller cannot tell that the lock may still be
            // held.
            this.delete(lock.getKey());
        } catch (Exception e) {
            logger.error("fail to delete lock " + lock.getName() + ", " + e.getMessage());
        }
    }

    @Override
    public T getLock(IDistrbiutedObjectKey name) {
        try {
            return this.get(name);
        } catch (Exception e) {
            logger.error("fail to get lock " + name + ", " + e.getMessage());
            return null;
        }
    }

    @Override
    public Collection<T> getAllLocks() {
        return this.getAll();
    }

    @Override
    public boolean isLocked(T lock) {
        return this.exists(lock.getKey());
    }

    @Override
    public boolean isLocked(IDistrbiutedObjectKey key) {
        return this.exists(key);
    }
}
