/*
 * Runs one monitor pass: fetches all locks and the drained set of inactive owners from
 * WorkflowLockManager, then releases each lock that has expired or whose owner is in that set.
 */
package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.entity.WFLockInfo;

import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Monitor the workflow locks periodically and release the lock if expired or any of the owner workorders has failed.
 */
public class WorkflowLockMonitor implements Runnable {
    private static final Logger logger = Logger.getLogger(WorkflowLockMonitor.class);

    @Override
    public void run() {
        logger.debug("Starting lock monitor thread...");
        try {
            Collection<WFLockInfo> allLocks = WorkflowLockManager.getInstance().getAllLocks();
            // Owners are drained before the empty check, so owners reported while no locks exist
            // are consumed and not seen by later passes.
            Collection<LockOwer> inactiveOwners = WorkflowLockManager.getInstance().getInactiveOwner();
            if (allLocks == null || allLocks.isEmpty()) {
                logger.debug("No locks acquired yet! skipping...");
                return;
            }
            logger.debug(allLocks.size() + " locks acquired currently.");
            for (WFLockInfo lock : allLocks) {
                if (lock.isExpired()) {
                    logger.warn("lock " + lock + " is expired at " + new Date(lock.getExpireTime()) + ", trying to delete it!");
                    // A lock that is both expired and inactive is unlocked twice; the second call
                    // finds it gone and returns true.
                    WorkflowLockManager.getInstance().unlock(lock);
                }
                if (inactiveOwners.contains(lock.getOwner())) {
                    logger.warn("lock " + lock + " is not active now, trying to release it!");
                    WorkflowLockManager.getInstance().unlock(lock);
                }
            }
        } catch (Exception e) {
            // Logging instead of rethrowing keeps the scheduled task alive, since an exception
            // escaping run would cancel later fixed-rate executions.
            logger.error(e);
        }
    }
}
