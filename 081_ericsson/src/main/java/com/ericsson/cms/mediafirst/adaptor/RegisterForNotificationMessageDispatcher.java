/*
 * Registers a title for ingest-status tracking by adding an entry to the task registry held by the
 * MediaFirstIngestStatusMonitorManager singleton, then acknowledges the request. performOperation
 * requires a title id and a start time and prefixes the title id with the tenant id for tenants
 * other than the default. It rejects start times in the future with a nack. Otherwise it records
 * the request key, title id, start time, REST client key and destination name. The ack carries the
 * tenant id, or an empty string when there is none.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusCache;
import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusMonitorManager;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * RegisterForNotificationMessageDispatcher will add the mf titleId to the ingest status
 * cache for tracking the title ingestion status.
 */
public class RegisterForNotificationMessageDispatcher extends AbstractMediaFirstMessageDispatcher { 
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RegisterForNotificationMessageDispatcher.class));

    public RegisterForNotificationMessageDispatcher() {    
        
    }
    
    public RegisterForNotificationMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {        
        super(conf, destination);
    }

    @SuppressWarnings("unchecked")
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        // Declared outside the try so the ack built after the try can still read it.
        String mfTenantId = null;
        try {
            // check is mediaFirstTitleId and startTime in the WorkflowMessage
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.MF_TITLE_ID, 
                                                 MediaFirstWfsMessageConstant.START_TIME);
            String requestKey = workflowMessage.getKey().toString();
            String titleId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.MF_TITLE_ID);
            
            // The tenant comes from the destination name, not from the message.
            mfTenantId=MediaFirstProperties.getTenantId(getDestination().getName());
            
            if (!MediaFirstProperties.isDefaultTenant(mfTenantId)) {
               
                // For tenant "t1" and title "123", the registered id becomes "t1_123"; for the
                // default tenant it stays "123".
                titleId = mfTenantId + "_" + titleId;
            }
            
            String startTime = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.START_TIME);
            // startTime is compared as epoch milliseconds with the current clock. A value that is
            // not a whole number makes parseLong throw, and the catch wraps that as
            // RuntimeException.
            if (Long.parseLong(startTime) > System.currentTimeMillis()) {
                String invalidTimeMessage="The registered startTime is after the current time.";
                logger.warn(invalidTimeMessage);
                  // Returning from inside the try skips both the registry entry and the ack below,
                  // so a rejected request carries no tenant id.
                  return generateNackMessage(workflowMessage,invalidTimeMessage);
            }
            ITaskRegistry<MediaFirstIngestStatusCache> taskRegistry = MediaFirstIngestStatusMonitorManager.getInstance().getTaskRegistry();
            taskRegistry.registerEntry(
                   new MediaFirstIngestStatusCache(requestKey,
                            titleId,
                            startTime, 
                            getMediaFirstRestClientKey(),
                            getDestination().getName()));
            
        } catch (Exception e) {
            String nackMsg = "An error occurs during the process of adding titleId to the ingestion status cache." +e.getMessage();
            logger.error(nackMsg, e);
                        
            throw new RuntimeException(nackMsg,e);
        }
        // Reached only after a successful registration. Exceptions leave through the catch, and
        // the future-time case returns earlier.
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(workflowMessage);
        // A null or empty tenant id becomes an empty string, so the key is always present on the
        // ack.
        mfTenantId =  StringUtils.isEmpty(mfTenantId) ? "" :mfTenantId;      
        response.putValue("mfTenantId", mfTenantId);
        return response;
    }
}
