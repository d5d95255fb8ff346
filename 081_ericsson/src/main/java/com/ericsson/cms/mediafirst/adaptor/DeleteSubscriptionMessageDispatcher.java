/*
 * Deletes the MediaFirst subscription identified by the mfSubscriptionId field. It uses the
 * client's generic delete with the subscriptions path template, and buildResponse turns the
 * client's result into the reply.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteSubscriptionMessageDispatcher.class));

    public DeleteSubscriptionMessageDispatcher() {
        super();
    }

    public DeleteSubscriptionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // The check and the read use the same literal key. Whatever the check throws is caught
            // below, together with client errors.
            Util.validateRequired(workflowMessage, "mfSubscriptionId");
            String subscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteMFResourceById("/v1/subscriptions/%s", subscriptionId));
        } catch (Exception ex) {
            String nackMsg = "An error occurs during Subscription deletion." + ex.getMessage();
            logger.error(nackMsg, ex);
            // This is wrapped as a plain RuntimeException rather than a
            // MediaFirstRunTimeException, with the cause's message appended.
            throw new RuntimeException(nackMsg, ex);
        }        
    }
}
