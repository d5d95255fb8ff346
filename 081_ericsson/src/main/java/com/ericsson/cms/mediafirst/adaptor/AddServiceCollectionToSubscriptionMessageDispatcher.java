/*
 * Links a MediaFirst service collection to a subscription using the two ids from the workflow
 * message, and turns the client's response into the reply.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddServiceCollectionToSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddServiceCollectionToSubscriptionMessageDispatcher.class));

	public AddServiceCollectionToSubscriptionMessageDispatcher() {
	}

	public AddServiceCollectionToSubscriptionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			// Each id is checked in its own call, so a message missing both fails on the service
			// collection id first.
			Util.validateRequired(workflowMessage, "mfServiceCollectionId");
			Util.validateRequired(workflowMessage, "mfSubscriptionId");
			String mfServiceCollectionId = Util.getStringValueTrimmed(workflowMessage, "mfServiceCollectionId");
			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			// The client takes the subscription id first, which is the reverse of the order the
			// ids are read.
			return buildResponse(workflowMessage, getMediaFirstRestClient().addServiceCollectionToSubscription(mfSubscriptionId, mfServiceCollectionId));
		} catch (Exception e) {
			// Any failure, including a missing id, is logged and rethrown wrapped; no nack is
			// produced here.
			String nackMsg = "An error occurs during the process of adding Service Collection to Subscription"+e.getMessage();
			logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
		}

	}
}
