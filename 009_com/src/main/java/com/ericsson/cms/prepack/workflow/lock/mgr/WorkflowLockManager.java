/*
 * Grants and releases named workflow locks on top of a distributed lock, together with a
 * distributed cache of owners marked inactive. A single lazily built instance starts both stores
 * and then schedules WorkflowLockMonitor. Each monitor pass calls back through getInstance to read
 * all locks and the inactive owners, then unlocks expired or orphaned ones. Owner checks compare
 * LockOwer values, so they match on the origin key only.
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
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * @Description: Distributed workflow lock implementation
 */
public class WorkflowLockManager implements ILockManager{

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkflowLockManager.class));
    private static WorkflowLockManager lockManager;
    /**
     * Gives the stores time to start before the first monitor pass; after that, passes repeat
     * every lock.monitor.interval seconds.
     */
    private static final long MONITOR_THREAD_INIT_DELAY_SECONDS = 30L;
    @SuppressWarnings("unchecked")
    private IDistributedLock<WFLockInfo> distLock = (IDistributedLock) new DistributedLock(WFLockInfo.class);
    @SuppressWarnings("unchecked")
    private IDistributedCache<LockOwer> inactiveLocks = (IDistributedCache) new DistributedCache(LockOwer.class);

    private WorkflowLockManager(){
        // Both stores are started before the monitor is scheduled because every pass reads them.
        distLock.start();
        inactiveLocks.start();
        startMonitor();
    }

    /**
     * Synchronized so that concurrent first calls build only one manager and one monitor thread.
     */
    public static synchronized ILockManager getInstance(){
        if (lockManager == null){
            lockManager = new WorkflowLockManager();
        }
        return lockManager;
    }

    @Override
    public boolean lock(String lockName, LockOwer owner, long duration) {
        WFLockInfo lock = new WFLockInfo(lockName, owner, duration);
        WFLockInfo oldLock = distLock.getLock(lock.getKey());
        if (oldLock != null){
            // A repeat request with the same origin key succeeds without storing a new lock, so
            // the existing expiry is kept, not extended.
            if (lock.getOwner().equals(oldLock.getOwner())) {
                logger.warn(lockName + " is already acquired by " +  oldLock.getOwner());
                return true;
            }else{
                logger.warn("Unable to acquired " + lock.getName() + ", owned by " + oldLock.getOwner());
                return false;
            }
        }else{
            // No lock was found under this name, so the distributed lock decides and its result is
            // returned as is.
            boolean acquired = distLock.lock(lock);
            logger.debug("lock request result: " + acquired);
            return acquired;
        }
    }

    @Override
    public boolean unlock(String lockName, LockOwer owner) {
        StringKey key  = new StringKey(lockName);
        WFLockInfo oldLock = distLock.getLock(key);

        if (oldLock == null){
            logger.warn(lockName + " is no longer locked, no need to release");
            return true;
        }

        boolean released = false;
        LockOwer occupiedOwner = oldLock.getOwner();
        // The stored lock is passed on, not one built from the arguments; a different owner leaves
        // the lock in place and the method returns false.
        if (occupiedOwner.equals(owner)) {
            distLock.unlock(oldLock);
            released = true;
        }
        logger.debug("unlock result:" + released);
        return released;
    }

    @Override
    public boolean unlock(WFLockInfo lock) {
        // Goes through the same owner check, comparing the given lock's owner with the one stored
        // under its name.
        return unlock(lock.getName(), lock.getOwner());
    }

    @Override
    public Collection<WFLockInfo> getAllLocks() {

        return distLock.getAllLocks();
    }

    @Override
    public Collection<LockOwer> getInactiveOwner() {
        // Reading consumes the entries: everything read is deleted from the cache, so each
        // inactive owner is handed out only once.
        Collection<LockOwer> tmpInactiveLocks = inactiveLocks.getAll();

        inactiveLocks.delete(tmpInactiveLocks);

        logger.debug(tmpInactiveLocks.size() + " lock is inactive now.");
        return tmpInactiveLocks;
    }

    /**
     * @Description start the periodic lock monitor thread
     */
    private void startMonitor(){
        // The interval is read as seconds; a non-numeric value makes parseLong throw out of the
        // constructor and therefore out of getInstance.
        long scheduleDelayInSec = Long.parseLong(WorkflowLockProperties.getProperty("lock.monitor.interval"));
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(
                new WorkflowLockMonitor(), MONITOR_THREAD_INIT_DELAY_SECONDS, scheduleDelayInSec, TimeUnit.SECONDS);
    }
}
