/*
 * Relays a task-complete notification for each parent work-order token listed, comma-separated, in
 * the request's parentWorkOrderTokenIds. Each token gets its own notification message, sent
 * through a router to the workflow adaptor service. The first nack stops the loop and fails the
 * whole request. Failures are rethrown as RuntimeException, which DispatcherBase.send turns into a
 * nack, while success returns a plain ack. The class is marked deprecated.
 */
package com.ericsson.cms.notify.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.dispatcher.base.DispatcherBase;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

@Deprecated
public class NotifyWaitingNodeDispatcher extends DispatcherBase {

	private static final Logger logger = Logger.getLogger(NotifyWaitingNodeDispatcher.class);

	private static final String PARENT_WORKORDER_TOKEN_IDS = "parentWorkOrderTokenIds";

	/**
	 * Passed to createWorkflowMessage as the identifier of every notification this class sends.
	 */
	private static final String NOTIFY_WAITING_UID = "MA0168";

	private static final String COMPLETE_STATE = "completeState";

	/**
	 * Constructor.
	 * 
	 * @param conf
	 * @param destination
	 */
	public NotifyWaitingNodeDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {

		// Runs outside the try, so any RuntimeException it throws reaches DispatcherBase.send
		// without the wrapping applied below.
		Util.validateRequired(request, new String[] { PARENT_WORKORDER_TOKEN_IDS });

		String parentWorkOrderTokenIds = Util.getStringValueTrimmed(request, PARENT_WORKORDER_TOKEN_IDS);
		// completeState is optional; when it is null or empty, constructRequest leaves it out of
		// each notification.
		String completeState = Util.getStringValueTrimmed(request, COMPLETE_STATE);
		WorkflowMessage responseMessage = null;

		try {
			// For "a,b" it sends two messages; each token is trimmed after the split, so "a, b"
			// gives "b".
			String[] tokenIds = parentWorkOrderTokenIds.split(",");
			// Java's split drops trailing empty pieces, so "a," sends one message, while ",a" or
			// "a,,b" also sends one whose key is empty.
			for (String tid : tokenIds) {
				WorkflowMessage message = constructRequest(tid.trim(), completeState);
				// A new router is built for each token and messages go out one at a time in list
				// order, so tokens before a failing one have already been notified.
				IRouter msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
				WorkflowMessage response = msgSender.send(message);
				if (WorkflowMessage.MessageType.nack == response.getType()) {
					// Thrown inside the try, so the catch below wraps it again and the outer
					// exception carries this message only as its cause.
					throw new RuntimeException("Fail to trigger notification message, error: " + response.getParameterValue("error-message"));
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Unexpected error encountered, while trying to notification the waiting node!", e);
		}

		responseMessage = WorkflowMessageFactory.createAckMessage(request);

		return responseMessage;
	}

	private WorkflowMessage constructRequest(String tid, String completeState) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		// Every notification shares the same identifier and command; only the message key differs,
		// carrying the trimmed token.
		WorkflowMessage request = msgBuilder.createWorkflowMessage(NOTIFY_WAITING_UID).notificationType().messageKey(tid).command("task-complete").build();
		if (completeState != null && !completeState.isEmpty()) {
			request.putValue(COMPLETE_STATE, completeState);
		}
		return request;
	}

}
