/*
 * Starts a metadata enhancement search for a title and replies with an ack, adding a
 * conflictResolutionUrl value when the service reports that conflict resolution is required.
 * Subscription profile ids are optional, while the title id is required and must parse as a long.
 * Failures are raised as RuntimeExceptions so the base send answers with a nack.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.MetadataEnhancementMessageDispatcher;
import com.ericsson.cms.me.service.IMEManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class MetadataEnhancementCreateMessageDispatcher extends MetadataEnhancementMessageDispatcher {

    private static final Logger logger = Logger.getLogger(MetadataEnhancementCreateMessageDispatcher.class);

    public MetadataEnhancementCreateMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage message) {

        // Parsing stops at the first exception and keeps the ids already added: ["1", "x", "3"]
        // yields [1], and a parameter that cannot be iterated as a string list leaves the
        // collection empty.
        Collection<Long> subscriptionProfileIds = new ArrayList<Long>();

        try {
            for (String subscriptionProfileId : (List<String>) getMessageParameter(message, SUBSCRIPTION_PROFILE_IDS)) {
                subscriptionProfileIds.add(Long.parseLong(subscriptionProfileId));
            }
        }
        catch (Exception ex) {
            // missing or malformed profile ids are ignored
        }

        try {
            // With one name this resolves to the single-name validateRequired, which only checks
            // that the parameter exists; its message is replaced by a fixed one.
            validateRequired(message, TITLE_ID);
        }
        catch (Exception ex) {
            logger.error("Title Id is null");
            throw new RuntimeException("Title ID is required field.");
        }

        IMEManager service = InjectionUtil.injectInstance("cms/MEManager/local", IMEManager.class);
        // A ClassCastException here, or a NumberFormatException from Long.parseLong below for
        // non-numeric text, is a RuntimeException and ends as a nack in send.
        String titleId = (String) getMessageParameter(message, TITLE_ID);
        String workorderRequestKey = getWorkorderRequestKey(message);

        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);

        try {
            logger.info("Searching enhanced metadata for title id '" + titleId + "' and workorder request key '" + workorderRequestKey + "'");
            // The boolean result decides whether a URL to the deconflict search for this title is
            // added to the ack.
            boolean conflictResolutionRequired = service.searchEnhancement(subscriptionProfileIds, Long.parseLong(titleId), workorderRequestKey);
            if (conflictResolutionRequired) {
                response.putValue(CONFLICT_RESOLUTION_URL, getConflictResolutionUrl(titleId));
            }
            return response;
        }
        catch (Exception ex) {
            final String msg = "   : " + ex.getMessage();
            throw new RuntimeException(msg, ex);
        }
    }
}
