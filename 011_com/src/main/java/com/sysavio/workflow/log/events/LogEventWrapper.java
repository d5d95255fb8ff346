package com.sysavio.workflow.log.events;

import com.sysavio.workflow.core.event.WorkflowEvent;

import java.util.Date;

/**
 * A workflow event waiting in a log queue, with the time it was queued.
 */
public class LogEventWrapper extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final Date queuedDate;
	private final transient WorkflowEvent event;

	public LogEventWrapper( Date queuedDate, WorkflowEvent event )
	{
		super( event );
		this.queuedDate = queuedDate;
		this.event = event;
	}

	public Date getQueuedDate()
	{
		return queuedDate;
	}

	public WorkflowEvent getEvent()
	{
		return event;
	}
}
