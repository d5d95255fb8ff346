/*
 * Lazily created singleton that grants named locks through a distributed lock store and tracks
 * owners reported inactive in a distributed cache. Constructing it starts both stores and
 * schedules WorkflowLockMonitor. The monitor periodically reads all locks, drains the inactive
 * owners, and unlocks entries that are expired or held by those owners. lock refuses a name held
 * by a different owner and treats a repeat by the same owner as success; unlock releases only for
 * the recorded owner.
 */
package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.prepack.cache.DistributedCache;
import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.ericsson.cms.prepack.workflow.lock.DistributedLock;
import com.ericsson.cms.prepack.workflow.lock.IDistributedLock;
import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.entity.WFLockInfo;
import com.ericsson.cms.prepack.workflow.lock.properties.WorkflowLockProperties;

import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class WorkflowLockManager implements ILockManager {
    private static WorkflowLockManager lockManager;
    private static final Logger logger = Logger.getLogger(WorkflowLockManager.class);
    /**
     * Seconds before the monitor first runs; later runs follow the configured interval.
     */
    private static final long MONITOR_THREAD_INIT_DELAY_SECONDS = 30;

    private IDistributedLock<WFLockInfo> distLock = new DistributedLock<WFLockInfo>(WFLockInfo.class);
    private IDistributedCache<LockOwer> inactiveLocks = new DistributedCache<LockOwer>(LockOwer.class);

    private WorkflowLockManager() {
        distLock.start();
        inactiveLocks.start();
        startMonitor();
    }

    /**
     * Synchronized so that concurrent first callers create only one instance, and so only one
     * monitor schedule is started.
     */
    public static synchronized ILockManager getInstance() {
        if (lockManager == null) {
            lockManager = new WorkflowLockManager();
        }
        return lockManager;
    }

    @Override
    public boolean lock(String lockName, LockOwer owner, long duration) {
        WFLockInfo lock = new WFLockInfo(lockName, owner, duration);
        WFLockInfo oldLock = distLock.getLock(lock.getKey());
        if (oldLock != null) {
            // Owners are compared with LockOwer.equals; a repeat request by the holder returns
            // true without replacing the stored entry, so its original expiry is kept.
            if (lock.getOwner().equals(oldLock.getOwner())) {
                logger.warn(lockName + " is already acquired by " + oldLock.getOwner());
                return true;
            }
            logger.warn("Unable to acquired " + lock.getName() + ", owned by " + oldLock.getOwner());
            return false;
        }
        // Only a name with no existing entry reaches the store, and the store's result decides
        // success.
        boolean acquired = distLock.lock(lock);
        logger.debug("lock request result: " + acquired);
        return acquired;
    }

    @Override
    public boolean unlock(String lockName, LockOwer owner) {
        StringKey key = new StringKey(lockName);
        // An unlocked name counts as released, so repeated unlock calls return true, as when the
        // monitor releases a lock that is both expired and inactive.
        if (!distLock.isLocked(key)) {
            logger.warn(lockName + " is no longer locked, no need to release");
            return true;
        }

        boolean released = false;
        WFLockInfo oldLock = distLock.getLock(new StringKey(lockName));
        if (oldLock == null) {
            logger.warn(lockName + " is no longer locked, no need to release");
            return true;
        }
        LockOwer occupiedOwner = oldLock.getOwner();
        // A different owner leaves the lock in place and gets false.
        if (occupiedOwner.equals(owner)) {
            distLock.unlock(oldLock);
            released = true;
        }
        logger.debug("unlock result:" + released);
        return released;
    }

    @Override
    public boolean unlock(WFLockInfo lock) {
        return unlock(lock.getName(), lock.getOwner());
    }

    @Override
    public Collection<WFLockInfo> getAllLocks() {
        return distLock.getAllLocks();
    }

    @Override
    public Collection<LockOwer> getInactiveOwner() {
        // Reads and then deletes every reported owner, so each owner is returned by only one call.
        Collection<LockOwer> tmpInactiveLocks = inactiveLocks.getAll();
        inactiveLocks.delete(tmpInactiveLocks);
        logger.debug(tmpInactiveLocks.size() + " lock is inactive now.");
        return tmpInactiveLocks;
    }

    private void startMonitor() {
        // The interval property is in seconds; the single-thread executor runs monitor passes one
        // at a time.
        long scheduleDelayInSec = Long.valueOf(WorkflowLockProperties.getProperty("lock.monitor.interval"));
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new WorkflowLockMonitor(), MONITOR_THREAD_INIT_DELAY_SECONDS, scheduleDelayInSec, TimeUnit.SECONDS);
    }

}
