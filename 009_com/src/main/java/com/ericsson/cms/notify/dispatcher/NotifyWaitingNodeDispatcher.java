/*
 * Asks the workflow adaptor service to notify waiting nodes. performOperation takes the
 * comma-separated parentWorkOrderTokenIds from the request, builds one task-complete notification
 * per token with constructRequest, and sends each one through an AdaptorRouterImpl. The optional
 * completeState is copied into every notification. Every token must be acknowledged: the first
 * nack stops the loop and fails the whole operation with a RuntimeException, which
 * DispatcherBase.send turns into a nack.
 */
package com.ericsson.cms.notify.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.dispatcher.base.DispatcherBase;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

@Deprecated
public class NotifyWaitingNodeDispatcher extends DispatcherBase {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(NotifyWaitingNodeDispatcher.class));
	private static final String PARENT_WORKORDER_TOKEN_IDS = "parentWorkOrderTokenIds";
	private static final String NOTIFY_WAITING_UID = "MA0168";
	private static final String COMPLETE_STATE = "completeState";

	public NotifyWaitingNodeDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		// Validation and reading run before the try, so whatever they throw reaches send without
		// the wrapping message below.
		Util.validateRequired(request, new String[]{PARENT_WORKORDER_TOKEN_IDS});
		String parentWorkOrderTokenIds = Util.getStringValueTrimmed(request, PARENT_WORKORDER_TOKEN_IDS);
		String completeState = Util.getStringValueTrimmed(request, COMPLETE_STATE);
		WorkflowMessage responseMessage = null;
		try {
			// Pieces are trimmed but not filtered, so "a, b" sends "b" and "a,,b" sends an empty
			// key; a trailing comma is dropped by split.
			String[] tokenIds = parentWorkOrderTokenIds.split(",");
			for (String tid : tokenIds) {
				WorkflowMessage message = constructRequest(tid.trim(),completeState);
				IRouter msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
				WorkflowMessage response = msgSender.send(message);
				// Tokens sent before a nacked one are not undone: for a, b, c with b nacked, a has
				// already been notified and c is never sent.
				if (WorkflowMessage.MessageType.nack == response.getType()) {
					throw new RuntimeException("Fail to trigger notification message, error: "
							+ response.getParameterValue("error-message"));
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Wrapping every error here, including the nack thrown just above, keeps it a
			// RuntimeException so that send's catch can build the reply.
			throw new RuntimeException("Unexpected error encountered, while trying to notification the waiting node!", e);
		}
		
		responseMessage = WorkflowMessageFactory.createAckMessage(request);
		return responseMessage;
	}

	private WorkflowMessage constructRequest(String tid, String completeState){
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(NOTIFY_WAITING_UID)
				.notificationType()
				.messageKey(tid)
				.command("task-complete").build();
		
		// A notification carries completeState only when it has text, and a missing or empty value
		// leaves the field out.
		if (completeState != null && !completeState.isEmpty())
			request.putValue(COMPLETE_STATE,completeState);
		
		return request;
	}
}
