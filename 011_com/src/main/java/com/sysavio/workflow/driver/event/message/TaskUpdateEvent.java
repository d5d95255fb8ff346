/*
 * Carries a task progress report for a token, with the completed percentage kept as the text the
 * message gave.
 */
package com.sysavio.workflow.driver.event.message;

import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * A task-update message with the completed percentage arrived for a token.
 */
public class TaskUpdateEvent extends TaskStatusEvent
{
	private static final long serialVersionUID = 1L;

	private final String percentComplete;

	public TaskUpdateEvent( Object source, Token token, WorkflowMessage message, String percentComplete )
	{
		super( source, token, message );
		this.percentComplete = percentComplete;
	}

	public String getPercentComplete()
	{
		return percentComplete;
	}

	@Override
	public boolean hasFailed()
	{
		// A progress report never counts as a failure, even when its message is a nack.
		return false;
	}
}
