/*
 * Registers a title for ingest-status tracking. After validating the title id and start time, it
 * stores a cache entry in the shared cache manager singleton, then acks. The entry holds the
 * request key, title id, start time, REST client key and destination name. The stored client key
 * is built the same way the dispatchers build keys for their REST clients.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusCache;
import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusCacheManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Register MediaFirstIngestStatusCache entry for MediaFirstIngestStatusMonitorManager, which is turn the status of
 * MediaFirst task
 */
public class RegisterForNotificationMessageDispatcher extends AbstractMediaFirstMessageDispatcher
{
    private static final Logger logger = Logger.getLogger(RegisterForNotificationMessageDispatcher.class);

    public RegisterForNotificationMessageDispatcher()
    {
        super();
    }

    public RegisterForNotificationMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage)
    {
        try
        {
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID,
                                  MediaFirstWfsMessageConstant.START_TIME);

            // The workflow message's key is stored in the cache entry as its request key.
            String requestKey = workflowMessage.getKey().toString();
            String titleId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID);
            String startTime = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.START_TIME);
            // Start time is in epoch milliseconds and is compared with the current clock. A value
            // even one millisecond ahead is refused with a nack, and a non-numeric value throws
            // NumberFormatException, which the catch below turns into a nack.
            if (Long.parseLong(startTime) > System.currentTimeMillis())
            {
                String invalidTimeMessage = "The registered startTime is after current time.";
                logger.warn(invalidTimeMessage);
                return generateNackMessage(workflowMessage, invalidTimeMessage);
            }

            MediaFirstIngestStatusCacheManager mfCacheMgr = MediaFirstIngestStatusCacheManager.getInstance();
            // Building the client key also requires an HTTP destination; otherwise the URL error
            // is caught below, and the entry is not registered.
            mfCacheMgr.registerEntry(new MediaFirstIngestStatusCache(requestKey, titleId, startTime,
                    getMediaFirstRestClientKey(), getDestination().getName()));
        }
        catch (Exception e)
        {
            String nackMsg = "Error occurs when to add titleId for ingest status cache";
            logger.warn(nackMsg, e);
            return generateNackMessage(workflowMessage, e.getLocalizedMessage());
        }
        // Reached only when registration completed without an exception.
        return WorkflowMessageFactory.createAckMessage(workflowMessage);
    }
}
