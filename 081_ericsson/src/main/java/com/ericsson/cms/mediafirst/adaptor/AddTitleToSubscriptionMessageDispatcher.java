/*
 * Adds a MediaFirst title to a subscription using the two ids from the workflow message, and turns
 * the client's response into the reply.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddTitleToSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddTitleToSubscriptionMessageDispatcher.class));

	public AddTitleToSubscriptionMessageDispatcher() {
	}

	public AddTitleToSubscriptionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			// The ids are checked one at a time, so a message missing both reports the title id.
			Util.validateRequired(workflowMessage, "mfTitleId");
			Util.validateRequired(workflowMessage, "mfSubscriptionId");
			String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");

			// The client takes the subscription id first, then the title id.
			return buildResponse(workflowMessage, getMediaFirstRestClient().addTitleToSubscription(mfSubscriptionId, mfTitleId));
		} catch (Exception e) {
			String nackMsg = "An error occurs during the process of adding Title to subscription"+e.getMessage();
			logger.error(nackMsg, e);
            // The cause's message is appended with no separator, and the original exception is
            // kept as the cause.
            throw new RuntimeException(nackMsg, e);
		}

	}
}
