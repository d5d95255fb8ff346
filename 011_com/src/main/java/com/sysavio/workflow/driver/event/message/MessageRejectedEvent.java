package com.sysavio.workflow.driver.event.message;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * A message for a token was rejected (e.g. no resource could be allocated for it).
 */
public class MessageRejectedEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final Token token;
	private final WorkflowMessage message;

	public MessageRejectedEvent( Object source, Token token, WorkflowMessage message )
	{
		super( source );
		this.token = token;
		this.message = message;
	}

	public Token getToken()
	{
		return token;
	}

	public WorkflowMessage getMessage()
	{
		return message;
	}
}
