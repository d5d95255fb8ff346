/*
 * Runs one pass of lock cleanup, scheduled by WorkflowLockManager. It reads every current lock and
 * the owners marked inactive, then releases each lock that has expired or whose owner is inactive.
 */
package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.entity.WFLockInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * @Description: Periodic task that releases expired locks and locks held by inactive owners.
 */
public class WorkflowLockMonitor implements Runnable{

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkflowLockMonitor.class));


    @Override
    public void run() {
        logger.debug("Starting lock monitor thread...");
        try{
            Collection<WFLockInfo> allLocks = WorkflowLockManager.getInstance().getAllLocks();
            // Inactive owners are fetched before the empty check, and fetching removes them from
            // the cache, so owners read on a pass with no locks are not seen again.
            Collection<LockOwer> inactiveOwners = WorkflowLockManager.getInstance().getInactiveOwner();
            if (allLocks == null || allLocks.isEmpty()){
                logger.debug("No locks acquired yet! skipping...");
                return;
            }else{
                logger.debug(allLocks.size() + " locks acquired currently.");
            }
            for (WFLockInfo lock : allLocks){
                if (lock.isExpired()) {
                    logger.warn("lock " + lock + " is expired at " + new Date(lock.getExpireTime()) + ", trying to delete it!");
                    WorkflowLockManager.getInstance().unlock(lock);
                }

                // A lock that is both expired and inactive is unlocked twice; the second call
                // finds no lock and returns true.
                if (inactiveOwners.contains(lock.getOwner())){
                    logger.warn("lock " + lock + " is not active now, trying to release it!");
                    WorkflowLockManager.getInstance().unlock(lock);
                }
            }
        }catch (Exception e){
            // Catching everything keeps the scheduled executor running, since an exception
            // escaping run would cancel all later passes.
            logger.error(e);
        }


    }
}
