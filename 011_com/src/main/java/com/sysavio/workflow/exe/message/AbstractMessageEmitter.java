/*
 * Base for actions that send a control message to a resource and act on its synchronous reply.
 * start builds the request from task variables plus fixed entries and routes it to the device made
 * from the token's resource. It then rejects a nack, writes writable task variables back from the
 * reply, and finally passes the reply to the registered command executor. The request and the
 * response are each published as log events around the routing call.
 */
package com.sysavio.workflow.exe.message;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.exe.AbstractAction;
import com.sysavio.workflow.exe.ActionException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.event.WorkflowMessageLogEvent;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.taskmgmt.def.Task;

public abstract class AbstractMessageEmitter extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Name given to the message factory to choose which control message to create.
	 */
	private String send;
	/**
	 * Fixed key/value pairs put into every request after the process variables.
	 */
	private Map<?, ?> map;
	private static final Logger logger = Logger.getLogger(AbstractMessageEmitter.class);

	protected AbstractMessageEmitter() {
	}

	@Override
	protected void start(ExecutionContext context) {

		final WorkflowMessage request = createRequest(context);
		final WorkflowMessage response = send(request, context);

		// Validation runs before copy, so a nack writes no variables and never reaches the
		// executor.
		validate(response);

		copy(response, context);
		
		// The executor receives the response only after its values are already in the process
		// variables.
		ICommandExecutor executor = ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
		executor.execute(response);
	}

	protected WorkflowMessage send(final WorkflowMessage request, ExecutionContext context) {

		Resource resource = getResource(context);
		Token token = context.getToken();
		saveRequest(request, token, resource);

		// The resource becomes a device cast to IDestination, and it is the only entry in the
		// destination list that is sent.
		IDestination destination = (IDestination)DeviceTypeUtil.createDevice(resource);

		logger.info("[Process] " + token + " calling resource " + resource + " (" + destination + ")");

		WorkflowMessage response = null;
		try {
			IRoutingService service = RoutingServiceFactory.newInstance().createRoutingService();
			response = service.send(request, new ArrayList<IDestination>() {
				{
					add(destination);
				}
			});
			// The response is given the request's key so the two can be matched later.
			response.setKey(request.getKey());

		} catch (CommunicationException e) {
			// A delivery failure stops the action before saveResponse, so only the request is
			// logged.
			throw new ActionException("Could not deliver message", e);
		}

		saveResponse(response, token, resource);
		return response;
	}

	protected WorkflowMessage createRequest(ExecutionContext context) {

		WorkflowMessage message = null;

		message = WorkflowMessageFactory.createControlMessage(this.send, context);

		Map<String, Object> parameters = getProcessParameters(context);
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			logger.debug("Global variable " + key + " value " + value);
			// Null process values are skipped rather than sent as text.
			if (value != null) {
				message.putValue(key, value.toString());
			}
		}
		// Map entries are put after the process variables, so for a shared key the map's string is
		// the one put last.
		if (this.map != null) {
			for (Object key : this.map.keySet()) {
				message.putValue(key.toString(), this.map.get(key).toString());
				logger.debug("Local variable " + key + " value " + this.map.get(key));
			}
		}
		return message;
	}

	protected void validate(WorkflowMessage response) {

		if (response.getType() == WorkflowMessage.MessageType.nack) {
			// The error text comes from the response's "error-message" value.
			throw new ActionException(response.getValue("error-message"));
		}
	}

	protected Resource getResource(ExecutionContext context) {
		ContextInstance c = context.getProcessInstance().getContextInstance();
		Resource resource = (Resource)c.getTransientVariable("_resource_" + context.getToken().getId());
		if (resource == null) {
			throw new ActionException(context.getToken() + ", resource unavailable");
		}
		return resource;
	}	

	protected void saveRequest(WorkflowMessage request, Token token, Resource resource) {
		// The boolean marks a request (false) versus a response (true) in the log event.
		DefaultMediator.getInstance().send(new WorkflowMessageLogEvent(token, token.getNode(), false, resource, request));
	}

	protected void saveResponse(WorkflowMessage response, Token token, Resource resource) {
		DefaultMediator.getInstance().send(new WorkflowMessageLogEvent(token, token.getNode(), true, resource, response));
	}

	/**
	 * Includes only readable variables. The key is the mapped name when one is set, else the
	 * variable name, so variable amount mapped as amt yields key amt holding amount's value, which
	 * may be null.
	 */
	protected Map<String, Object> getProcessParameters(ExecutionContext context) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		Collection<TaskVariable> variables = getVariables(context);
		for (TaskVariable variable : variables) {
			if (variable.isReadable()) {
				String name = variable.getVariableName();
				Object value = context.getVariable(name);
				if (variable.getMappedName() != null) {
					name = variable.getMappedName();
				}
				map.put(name, value);
			}
		}
		return map;
	}

	protected Collection<TaskVariable> getVariables(ExecutionContext context) {

		Collection<TaskVariable> variables = new ArrayList<TaskVariable>();
		// The token must be on a TaskNode. Only the first task from the set's iterator supplies
		// variable accesses, and a node with no tasks gives an empty list.
		TaskNode node = (TaskNode) context.getToken().getNode();
		Set<Task> tasks = node.getTasks();
		if (tasks != null && tasks.isEmpty() == false) {
			return tasks.iterator().next().getTaskController().getVariableAccesses();
		}
		return variables;
	}

	/**
	 * For each writable variable, the value is looked up by its mapped name in the response,
	 * falling back to the command parameter of that name. A null result is still written. The
	 * process lock covers the whole loop and is released in finally even if a write throws.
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
