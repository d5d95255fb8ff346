package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.sysavio.workflow.resourcemanager.mgmt.initialization.AbstractInitializationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;

import org.apache.log4j.Logger;

public class WorkflowLockInitializationStrategy extends AbstractInitializationStrategy {
    private static final Logger logger = Logger.getLogger(WorkflowLockInitializationStrategy.class);

    public WorkflowLockInitializationStrategy() {
        try {
            logger.info("Creating WorkflowLockManager instance...");
            // Builds the manager early so its caches and monitor start now; failures are swallowed
            // here and getInstance is tried again on next use.
            WorkflowLockManager.getInstance(); // try to initialize the WorkflowLockManager and
                                               // make it ready to use
        } catch (Exception e) {
            // ignore the exception
        }

    }

    @Override
    protected Runnable getInitializationCommand() {
        return new Runnable() {

            @Override
            public void run() {
                logger.info("Starting initialization on WorkflowLock Manager!");
                // Reports success only once the manager can be obtained; otherwise the failure
                // is logged and success is not reported.
                try {
                    WorkflowLockManager.getInstance();
                } catch (Exception e) {
                    logger.error("WorkflowLock Manager initialization failed", e);
                    return;
                }
                fireInitializationSuccessEvent(new ResourceInitializationEvent(this, WorkflowLockInitializationStrategy.this.getResource(), "Initialization success"));
            }
        };
    }

    @Override
    protected long getInitializationRetryDelay() {
        // Retry delay in milliseconds, 30 seconds.
        return 30 * 1000;
    }

}
