package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Base for commands: holds the triggering message and the throttle flag, and builds ACK and NACK
 * replies tied to that message.
 */
public abstract class AbstractCommand implements ICommand {

	// CONSTANTS
	
	// message parameters
	protected static final String ERROR_PARAMETER_KEY = "error-message";

	// MEMBERS
	
	//the message that spawned this command
	protected WorkflowMessage message;
	/**
	 * Set from the extension's "throttle" parameter; CommandFilter reads it to divert the message
	 * to a queue instead of running it.
	 */
	protected boolean throttle;
	
	// CONSTRUCTOR(S)
	
	protected AbstractCommand () {}
	
	protected AbstractCommand (WorkflowMessage message) {
		this.message = message;
	}
	
	// GETTERS / SETTERS
	
	public WorkflowMessage getMessage() {
		return this.message;
	}
	
	/**
	 * @param throttle the throttle to set
	 */
	public void setThrottle (boolean throttle) {
		this.throttle = throttle;
	}

	/**
	 * @return the throttle
	 */
	public boolean isThrottle () {
		return throttle;
	}
	
	// HELPER(S)
	
	/**
	 * Create an error response message that includes a cause.
	 * @param errorMessage the cause of an error
	 * @return a newly created message (neg ack message)
	 */
	protected WorkflowMessage createErrorResponse (String errorMessage) {
		// The reply is built from the originating message, so message must be set before any
		// response helper is called; the no-arg constructor leaves it null.
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(this.message);
		// Receivers find the cause under the "error-message" key.
		response.putValue(ERROR_PARAMETER_KEY, errorMessage);
		return response;
	}
	
	/**
	 * Create a success response message.
	 * @return a newly created message (ack message)
	 */
	protected WorkflowMessage createSuccessResponse () {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(this.message);
		return response;
	}
}
