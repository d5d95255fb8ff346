/*
 * Builds a workflow control message by chained calls that each return the same builder.
 * createWorkflowMessage must come first, because every other call writes into the message it
 * creates. build returns that same message object, so calls made on the builder afterwards still
 * change a message already handed out.
 */
package com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder;

import com.sysavio.workflow.comm.ISource;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.net.MalformedURLException;

public class WorkflowMessageBuilder {

	public static final String TASK_UPDATE = "task-update";
	public static final String TASK_COMPLETE = "task-complete";
	
	private WorkflowMessage message;

	public WorkflowMessageBuilder createWorkflowMessage(String uid) {
		// Calling this again starts a new message; messages built earlier are not touched.
		message = WorkflowMessageFactory.createControlMessage(uid);
		return this;
	}
			
	public WorkflowMessageBuilder messageKey(String key){
		message.setKey(new MessageKeyImpl(key));
		return this;
	}

	public WorkflowMessageBuilder messageType(MessageType type){
		message.setType(type);
		return this;
	}
	
	public WorkflowMessageBuilder notificationType(){
		messageType(MessageType.notification);
		return this;
	}
	
	public WorkflowMessageBuilder command(String command){
		message.setCommand(new WPCLCommand(command));
		return this;
	}
	
	/**
	 * Sets the command to "task-complete".
	 */
	public WorkflowMessageBuilder taskCompleteCommand(){
		command(TASK_COMPLETE);
		return this;
	}
	
	public WorkflowMessageBuilder source(String connectionString) throws MalformedURLException{
		// A malformed connection string throws MalformedURLException before the source is set. A
		// device that is not an ISource fails the cast with ClassCastException.
		ISource device = (ISource) DeviceFactory.newInstance().createDevice(connectionString);
		message.setSource(device);
		return this;
	}

	public WorkflowMessageBuilder parameters(String name, String value){
		message.putValue(name, value);
		return this;
	}
	
	public WorkflowMessage build(){
		return message;
	}
	
}
