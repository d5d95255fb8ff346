/*
 * Marks a task status message as the completion of the token's task. The message decides failure:
 * a nack counts as failed.
 */
package com.sysavio.workflow.driver.event.message;

import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * A task-complete message arrived for a token.
 */
public class TaskCompleteEvent extends TaskStatusEvent
{
	private static final long serialVersionUID = 1L;

	public TaskCompleteEvent( Object source, Token token, WorkflowMessage message )
	{
		super( source, token, message );
	}
}
