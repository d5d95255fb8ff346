package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.workorder.status.listener.ContentProcessingListener;
import com.ericsson.cms.workorder.status.listener.TitlePropertyCleanUpListener;
import com.ericsson.cms.workorder.status.listener.WorkorderSyncListener;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.AbstractInitializationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;

import org.apache.log4j.Logger;

/**
 * @Description: Creates the WorkflowLockManager when the strategy is constructed, and registers the
 * work-order listeners of the prepack workflow (lock release of failed work orders, sub work-order sync,
 * content-processing rerun, title-property clean-up).
 */
public class WorkflowLockInitializationStrategy extends AbstractInitializationStrategy {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkflowLockInitializationStrategy.class));

    private volatile boolean lockManagerReady;

    public WorkflowLockInitializationStrategy(){
        createLockManager();
    }

    private synchronized boolean createLockManager(){
        if (lockManagerReady) {
            return true;
        }
        /*
         * Create lock Manager.
         */
        try {
            logger.info("Creating WorkflowLockManager instance...");
            // Building the singleton here starts the distributed lock, the inactive-owner cache
            // and the monitor. A failure is logged, and the initialization command will try again.
            WorkflowLockManager.getInstance();
            // the locks of a failed or cancelled work order are released by the lock monitor
            DefaultMediator.getInstance().register(new WorkorderStatusChangeListener());
            // a sub work order's end is told to the parent work orders waiting for it
            DefaultMediator.getInstance().register(new WorkorderSyncListener());
            // a failed or cancelled content processing work order reruns or marks the title (007)
            DefaultMediator.getInstance().register(new ContentProcessingListener());
            // a failed or cancelled monitored work order clears the title's distribution status (007)
            DefaultMediator.getInstance().register(new TitlePropertyCleanUpListener());
            lockManagerReady = true;
        }catch (Exception e){
            logger.warn("Create WorkflowLockManager failed. " + e.getMessage(), e);
        }
        return lockManagerReady;
    }

    @Override
    protected Runnable getInitializationCommand() {
        return () -> {
            logger.info("Starting initialization on WorkflowLock Manager!");
            // The manager is built in the constructor; if that failed, it is built again here.
            // An exception would stop the scheduled retries, so a failed pass just returns.
            if (!createLockManager()) {
                logger.warn("WorkflowLockManager is not created, initialization will be retried");
                return;
            }
            fireInitializationSuccessEvent(new ResourceInitializationEvent(this, getResource(),"Initialization success"));
        };
    }

    @Override
    protected long getInitializationRetryDelay() {
        // Value is in milliseconds.
        return 30000; //retry every 30 seconds
    }
}
