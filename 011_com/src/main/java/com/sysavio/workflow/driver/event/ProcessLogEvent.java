package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.event.WorkflowEvent;

import org.jbpm.logging.log.ProcessLog;

/**
 * Carries a jBPM process log entry to the workflow loggers.
 */
public class ProcessLogEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final ProcessLog log;

	public ProcessLogEvent( Object source, ProcessLog log )
	{
		super( source );
		this.log = log;
	}

	public ProcessLog getLog()
	{
		return log;
	}
}
