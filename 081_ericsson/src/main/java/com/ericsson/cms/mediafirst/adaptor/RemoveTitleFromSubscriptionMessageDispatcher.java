/*
 * Deletes one title from one subscription. It checks that the title id and the subscription id are
 * present, reads both trimmed, and sends a single REST delete whose response buildResponse turns
 * into the reply message. Failures are logged and rethrown unchecked with the original cause.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This class is used to remove title from Subscription.
 *
 */
public class RemoveTitleFromSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(RemoveTitleFromSubscriptionMessageDispatcher.class));

    /**
     * Default Constructor.
     */
    public RemoveTitleFromSubscriptionMessageDispatcher() {
    }

    public RemoveTitleFromSubscriptionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * deletes title from subscription.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // The two ids are checked in separate calls, title id first; an exception from either
            // is caught below like any other failure.
            Util.validateRequired(workflowMessage, new String[] { "mfTitleId" });
            Util.validateRequired(workflowMessage, new String[] { "mfSubscriptionId" });
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");

            // The subscription id fills the first slot and the title id the second, the reverse of
            // the order they are read in.
            return buildResponse(workflowMessage, getMediaFirstRestClient()
                    .deleteMFResourceById("/v1/subscriptions/%s/titles/%s", mfSubscriptionId, mfTitleId));
        } catch (Exception e) {
            String nackMsg = "Error occurred while removing Title from Subscription.";
            logger.error(nackMsg, e);
            // No separator is added between the fixed text and the cause's localized message.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }

}
