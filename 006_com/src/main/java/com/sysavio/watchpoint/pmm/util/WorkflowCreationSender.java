package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

/**
 * Sends a WPCL control message asking the workflow server to create a work order, through the
 * creation message dispatcher that {@link MessageProducerActivator} registers.
 */
public final class WorkflowCreationSender {

	private WorkflowCreationSender() {
	}

	/**
	 * @param message
	 *            the control message (template uid, "create" command and its payload)
	 * @return the create id of the message
	 * @throws WorkflowCreationException
	 *             when the message could not be handed to the creation queue
	 */
	public static String send(WorkflowMessage message) throws WorkflowCreationException {
		WorkflowCreationMessageDispatcher dispatcher = (WorkflowCreationMessageDispatcher) ServiceRegistry.getDefault()
				.lookupObject(WorkflowCreationMessageDispatcher.SERVICE_NAME);
		if (dispatcher == null) {
			dispatcher = WorkflowCreationMessageDispatcher.getInstance();
		}
		try {
			return dispatcher.send(ComponentType.CMS, message);
		} catch (Exception e) {
			throw new WorkflowCreationException("Could not send the workflow creation message", e);
		}
	}
}
