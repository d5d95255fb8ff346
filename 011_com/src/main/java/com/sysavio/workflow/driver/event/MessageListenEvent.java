/*
 * Carries, to event listeners, the token that began listening, the message uid it listens for and
 * its listen parameters, all fixed at construction.
 */
package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.event.WorkflowEvent;

import java.util.Map;

import org.jbpm.graph.exe.Token;

/**
 * A token started listening for messages of the given message uid, with the listen parameters.
 */
public class MessageListenEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final Token token;
	private final String uid;
	/**
	 * The map is kept as passed, so later changes by the caller show through getParameters.
	 */
	private final Map<String, Object> parameters;

	public MessageListenEvent( Object source, Token token, String uid, Map<String, Object> parameters )
	{
		super( source );
		this.token = token;
		this.uid = uid;
		this.parameters = parameters;
	}

	public Token getToken()
	{
		return token;
	}

	public String getUid()
	{
		return uid;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
