/*
 * Adds a TV show to a MediaFirst subscription using the ids from the workflow message, and turns
 * the client's response into the reply.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddTvShowToSubscriptionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddTvShowToSubscriptionMessageDispatcher.class));

	public AddTvShowToSubscriptionMessageDispatcher() {
	}

	public AddTvShowToSubscriptionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			Util.validateRequired(workflowMessage, "mfSubscriptionId", "mfTvShowId");
			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			// The id is read from the mfTvShowId key but held and passed on as the series id.
			String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfTvShowId");

			return buildResponse(workflowMessage, getMediaFirstRestClient().addTvShowToSubscription(mfSubscriptionId, mfSeriesId));
		} catch (Exception e) {
			String nackMsg = "An error occurs when adding TV Show to Suscription.";
			logger.error(nackMsg, e);
			// The cause's text is appended to the message and the original exception is kept as
			// the cause. No nack is returned.
			throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
		}
	}
}
