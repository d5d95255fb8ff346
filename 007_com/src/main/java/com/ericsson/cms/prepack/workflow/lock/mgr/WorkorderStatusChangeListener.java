/*
 * Listens for workflow process events and gives each event a fresh handler, which acts only on
 * FAILED events. For a failed process the handler records an owner in a distributed cache created
 * for the LockOwer type. LockOwer is the owner type whose inactive entries the lock monitor drains
 * and whose locks it releases.
 */
package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.ericsson.cms.prepack.common.listener.WorkorderListenerBase;
import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.io.IOException;

import org.apache.log4j.Logger;

public class WorkorderStatusChangeListener extends WorkorderListenerBase {

    public WorkorderStatusChangeListener() throws IOException {
    }

    @Override
    protected WFSEventHandlerBase getEventHandler(WorkflowProcessEvent event) {
        return  new WorkflowEventHandler(event);
    }
    
    private static class WorkflowEventHandler extends WFSEventHandlerBase {
        protected static final Logger LOGGER = Logger.getLogger(WorkflowEventHandler.class);
        /**
         * Shared by all handlers; static initialization obtains the cache before the static block
         * starts the cache manager, because initializers run in textual order.
         */
        private static IDistributedCache<IDistributedObject> inactiveLocks = DistributedCacheManager.getInstance().createOrGetDistrbutedCache(LockOwer.class);
        static {
            DistributedCacheManager.getInstance().start();
        }
        
        public WorkflowEventHandler(WorkflowProcessEvent event) {
            super(event);
        }
        
        @Override
        public boolean isMonitoredTarget() {
            // Only FAILED events count as monitored.
            return wfEvent.getType() == WorkflowProcessEventType.FAILED;
        }
        @Override
        public void handleFailed() {
            WorkflowProcess process = wfEvent.getProcess();
            String workorderId = String.valueOf(process.getId());
            String tokenId =String.valueOf(process.getRootToken().getId());
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Workorder "+workorderId+" is failed!!");
            }
            // The owner pairs the root token id with the process id, e.g. process 42 with root
            // token 7 gives LockOwer("7", "42"), the same token-then-workorder argument order that
            // getOwner uses.
            inactiveLocks.add(new LockOwer(tokenId,workorderId));
        }
        
    }
}
