package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * All commands for carrying out handling of a workflow message must be implemented
 * via this interface.
 */
public interface ICommand {

	/**
	 * All Commands must return a message when the command completes.
	 * 
	 * @return a new message with the ACK or NACK command specified
	 */
	WorkflowMessage execute ();
	
	/**
	 * @return the message that created this command
	 */
	WorkflowMessage getMessage ();
}
