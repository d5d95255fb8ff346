/*
 * Names one life-cycle step of a process instance together with the token it concerns. The event's
 * source is the object that raised it, or the process itself when the shorter constructor is used.
 * Subclasses such as the timeout event add their own data.
 */
package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.WorkflowEvent;

import org.jbpm.graph.exe.Token;

/**
 * Announces a life-cycle step (see WorkflowProcessEventType) of a process instance at one of its
 * tokens.
 */
public class WorkflowProcessEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final WorkflowProcess process;
	private final Token token;
	private final WorkflowProcessEventType type;

	public WorkflowProcessEvent( Object source, WorkflowProcess process, Token token, WorkflowProcessEventType type )
	{
		super( source );
		this.process = process;
		this.token = token;
		this.type = type;
	}

	public WorkflowProcessEvent( WorkflowProcess process, Token token, WorkflowProcessEventType type )
	{
		// Uses the process as the event source.
		this( process, process, token, type );
	}

	public WorkflowProcess getProcess()
	{
		return process;
	}

	public Token getToken()
	{
		return token;
	}

	public WorkflowProcessEventType getType()
	{
		return type;
	}
}
