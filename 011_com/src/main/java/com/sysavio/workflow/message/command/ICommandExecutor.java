package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Runs the command a message carries and returns the reply.
 */
public interface ICommandExecutor {

	/**
	 * Runs the command through the configured decorator (which may defer it).
	 */
	WorkflowMessage execute(WorkflowMessage message);

	/**
	 * Runs the command at once, without decorator.
	 */
	WorkflowMessage executeImmediate(WorkflowMessage message);
}
