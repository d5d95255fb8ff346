package com.sysavio.workflow.driver.event.message;

import com.sysavio.workflow.comm.IDevice;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * A task status message (update or completion) that arrived for a token.
 */
public class TaskStatusEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final Token token;
	private final WorkflowMessage message;

	public TaskStatusEvent( Object source, Token token, WorkflowMessage message )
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

	/**
	 * @return the device the status message came from
	 */
	public IDevice getExternalSource()
	{
		return message == null ? null : message.getSource();
	}

	/**
	 * @return true when the message is a negative acknowledgement
	 */
	public boolean hasFailed()
	{
		return message != null && message.getType() == WorkflowMessage.MessageType.nack;
	}
}
