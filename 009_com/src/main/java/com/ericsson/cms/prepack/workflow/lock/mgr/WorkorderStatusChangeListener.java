/*
 * Turns failed or cancelled work orders into inactive lock owners. The listener hands each
 * workflow event to a WorkflowEventHandler. For FAILED or CANCELLED events, the handler adds a
 * LockOwer, built from the work order id and its root token id, to a shared distributed cache of
 * LockOwer entries.
 */
package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.ericsson.cms.prepack.common.listener.WFSEventHandlerBase;
import com.ericsson.cms.prepack.common.listener.WorkorderListenerBase;
import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * @Description: Listen to Workorder Status Changed Event, marks the lock owner inactive when a workorder fails or is
 * cancelled.
 */

public class WorkorderStatusChangeListener extends WorkorderListenerBase{

    public WorkorderStatusChangeListener() throws IOException {
    }
    
    @Override
    protected WFSEventHandlerBase getEventHandler(WorkflowProcessEvent event){
        return new WorkflowEventHandler(event);
    }

    @Override
    public String getColleagueName() {
        // This is the name under which this colleague is known to the mediator it is registered
        // with.
        return "Prepack-To Inactive Lock Listener";
    }

    private static class WorkflowEventHandler extends WFSEventHandlerBase{

        protected final static Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(WorkorderStatusChangeListener.class));
        /**
         * Static, so every handler shares one cache, obtained from the cache manager by the
         * LockOwer class.
         */
        private static IDistributedCache<IDistributedObject> inactiveLocks
                = DistributedCacheManager.getInstance().createOrGetDistrbutedCache(LockOwer.class);

        static {
            // Runs once, when the handler class is first loaded, so the cache manager is started
            // before any handler adds to the cache.
            DistributedCacheManager.getInstance().start();
        }

        public WorkflowEventHandler(WorkflowProcessEvent event){
            super(event);
        }

        @Override
        public boolean isMonitoredTarget() {
            return wfEvent.getType() == WorkflowProcessEventType.FAILED || wfEvent.getType() == WorkflowProcessEventType.CANCELLED;
        }

        @Override
        public void handleFailed() {
            WorkflowProcess process = wfEvent.getProcess();
            // The work order id becomes the origin key, which is what LockOwer equality compares,
            // so this owner matches any lock taken with the same work order id whatever its
            // request key.
            String workorderId = String.valueOf(process.getId());
            String tokenId = String.valueOf(process.getRootToken().getId());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Workorder " + workorderId + " is failed or cancelled!!");
            }
            inactiveLocks.add(new LockOwer(tokenId, workorderId));
        }

        @Override
        public void handleCancel() {
            // Cancelled work orders get the same inactive-owner entry as failed ones.
            handleFailed();
        }
    }
}
