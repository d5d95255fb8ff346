/*
 * Deletes one TV show from one subscription: both ids are checked in the workflow message, read
 * trimmed and sent in a single REST delete whose response buildResponse turns into the reply.
 * Failures are logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This class is used to remove TV Show from Subscription.
 *
 */
public class RemoveTvShowFromSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(RemoveTvShowFromSubscriptionMessageDispatcher.class));

    /**
     * Default Constructor.
     */
    public RemoveTvShowFromSubscriptionMessageDispatcher() {
    }

    public RemoveTvShowFromSubscriptionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * deletes TV Show from subscription.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Both ids are required in one call; the TV show id is read from the mfTvShowId
            // parameter into mfSeriesId.
            Util.validateRequired(workflowMessage, new String[] { "mfSubscriptionId", "mfTvShowId" });
            String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
            String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfTvShowId");

            // The subscription id fills the first slot and the show id the second, so subscription
            // s1 and show t4 give /v1/subscriptions/s1/tvshows/t4.
            return buildResponse(workflowMessage, getMediaFirstRestClient()
                    .deleteMFResourceById("/v1/subscriptions/%s/tvshows/%s", mfSubscriptionId, mfSeriesId));
        } catch (Exception e) {
            String nackMsg = "Error occurred while removing TV Show from Suscription.";
            logger.error(nackMsg, e);
            // The fixed text and the cause's localized message are joined without a space, and the
            // original exception is kept as the cause.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }

}
