/*
 * Removes one service collection from each subscription listed in a workflow message, sending one
 * REST delete per non-blank subscription id. performOperation first checks the required service
 * collection id and reads the subscription id list. It returns a nack when that list is empty;
 * otherwise it collects every client response in input order and hands the whole list to
 * buildResponse. Any exception along the way is logged and rethrown as an unchecked exception that
 * carries the cause.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class is used to remove service collection from subscription please
 * always make sure the service collection id is not empty before calling it.
 * Can accept one or multiple subscription ids.
 *
 */
public class RemoveServiceCollectionFromSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Wraps the class's log4j logger in a TitleWoContextLogger; it is used only in the catch block
     * of performOperation.
     */
    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(RemoveServiceCollectionFromSubscriptionMessageDispatcher.class));

    /**
     * Message parameter names: the collection id is required and read trimmed, while the
     * subscription ids are read as a list.
     */
    private static final String PARAM_SERVICECOLLECTIONID = "serviceCollectionId";
    private static final String PARAM_SUBSCRIPTION_IDS = "mfSubscriptionIds";

    /**
     * Default constructor
     */
    public RemoveServiceCollectionFromSubscriptionMessageDispatcher() {
    }

    public RemoveServiceCollectionFromSubscriptionMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    /**
     * delete service collection from each of the given subscriptions; empty
     * subscription ids are skipped.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, new String[] { PARAM_SERVICECOLLECTIONID });
            List<String> mfSubscriptionIds = getListParameter(workflowMessage, PARAM_SUBSCRIPTION_IDS);
            String serviceCollectionId = Util.getStringValueTrimmed(workflowMessage, PARAM_SERVICECOLLECTIONID);
            // Only the list's emptiness is tested here. A list whose entries are all blank passes
            // this check, has every entry skipped below, and reaches buildResponse with an empty
            // response list.
            if (mfSubscriptionIds.isEmpty()) {
                return generateNackMessage(workflowMessage,
                        "Parameter " + PARAM_SUBSCRIPTION_IDS + " is not found or does not have value");
            }
            List<MediaFirstResponse> mfResponseList = new ArrayList<>();
            for (String mfSubscriptionId : mfSubscriptionIds) {
                if (StringUtil.isEmpty(mfSubscriptionId)) {
                    continue;
                }
                // The template's slots are filled in argument order, subscription id first, so
                // subscription s1 and collection c9 give
                // /v1/subscriptions/s1/service-collections/c9.
                MediaFirstResponse response = getMediaFirstRestClient().deleteMFResourceById(
                        "/v1/subscriptions/%s/service-collections/%s", mfSubscriptionId, serviceCollectionId);
                mfResponseList.add(response);
            }
            return buildResponse(workflowMessage, mfResponseList);
        } catch (Exception e) {
            String nackMsg = "Error occurred while removing service collection from Suscriptions.";
            logger.error(nackMsg, e);
            // The cause's localized message is appended right after the period with no space, and
            // the original exception is kept as the cause.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }
}
