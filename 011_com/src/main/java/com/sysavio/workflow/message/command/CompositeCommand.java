package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Implementation of the Decorator pattern, use as a base decorator class.
 */
public class CompositeCommand extends AbstractCommand {
	
	// MEMBER(S)
	
	protected ICommand command;
	
	// CONSTRUCTOR(S)
	
	public CompositeCommand (ICommand command) {
		this.command = command;
		// The decorator shares the wrapped command's message so the response helpers inherited
		// from AbstractCommand reply to the right message.
		this.message = this.command.getMessage();
	}
	
	// ICOMMAND
	
	// Allow exceptions to bubble up
	
	public WorkflowMessage execute () {
		return this.command.execute();
	}
}
