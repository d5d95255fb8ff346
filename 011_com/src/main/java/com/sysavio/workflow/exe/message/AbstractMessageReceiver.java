/*
 * Base for actions that wait for an asynchronous reply addressed to the current token and apply
 * it. start takes the next message from the token's queue, held by the message queue service. It
 * then rejects a nack and writes writable task variables from the message, using the same name
 * mapping as the emitter side.
 */
package com.sysavio.workflow.exe.message;

import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IMessageQueueService;
import com.sysavio.workflow.exe.AbstractAction;
import com.sysavio.workflow.exe.ActionException;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.taskmgmt.def.Task;

public abstract class AbstractMessageReceiver extends AbstractAction {

	private static final long serialVersionUID = 1L;

	protected String receive;
	private static final Logger logger = Logger.getLogger(AbstractMessageReceiver.class);

	protected AbstractMessageReceiver() {
	}

	@Override
	protected void start(ExecutionContext context) {

		WorkflowMessage response = receive(context);
		validate(response);
		copy(response, context);
	}

	protected WorkflowMessage receive(ExecutionContext context) {

		WorkflowMessage message = null;
		Token token = context.getToken();

		IMessageQueueService service = ServiceRegistry.getDefault().lookup(IMessageQueueService.class);
		// Each token has its own queue. A null queue means none exists for this token, and the
		// action fails.
		BlockingQueue<WorkflowMessage> queue = service.getQueue(token);
		if (queue == null) {
			throw new ActionException(token + ", message queue unavailable");
		}
		try {
			// There is no timeout. An interruption or any other error while taking is turned into
			// an ActionException.
			message = queue.take(); // blocks until a message is available
			logger.info(token + " received async response: " + message.getMessageUID());

			return message;
		} catch (Exception e) {
			throw new ActionException(token + ", error reading from message queue");
		}
	}

	/**
	 * A nack aborts the action before any variable is written.
	 */
	protected void validate(WorkflowMessage response) {

		if (response.getType() == WorkflowMessage.MessageType.nack) {
			throw new ActionException(response.getValue("error-message"));
		}
	}

	protected Collection<TaskVariable> getVariables(ExecutionContext context) {

		Collection<TaskVariable> variables = new ArrayList<TaskVariable>();
		TaskNode node = (TaskNode) context.getToken().getNode();
		Set<Task> tasks = node.getTasks();
		if (tasks != null && tasks.isEmpty() == false) {
			// Only the first task in the node's set contributes variable accesses.
			return tasks.iterator().next().getTaskController().getVariableAccesses();
		}
		return variables;
	}

	/**
	 * Each writable variable takes the message value under its mapped name, or the command
	 * parameter of that name if the value is absent. All writes run under the process lock, which
	 * is freed in finally.
	 */
	protected void copy(WorkflowMessage response, ExecutionContext context) {

		Collection<TaskVariable> variables = getVariables(context);
		WorkflowProcess process = (WorkflowProcess)context.getToken().getProcessInstance();
		process.lock();
		try {
			for (TaskVariable variable : variables) {
				if (variable.isWritable()) {
					String name = variable.getVariableName();
					Object value = response.getValue(variable.getMappedName());
					if (value == null && response.getCommand() != null) {
						value = response.getCommand().getParameterValue(variable.getMappedName());
					}
					logger.debug("Writing variable " + name + " value " + value);
					context.setVariable(name, value);
				}
			}
		}
		finally {
			process.unlock();
		}
	}
}
