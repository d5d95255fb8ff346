package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * A task was created in the process instance, which must therefore be saved.
 */
public class TaskCreatedEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final WorkflowProcess process;

	public TaskCreatedEvent( Object source, WorkflowProcess process )
	{
		super( source );
		this.process = process;
	}

	public WorkflowProcess getProcess()
	{
		return process;
	}
}
