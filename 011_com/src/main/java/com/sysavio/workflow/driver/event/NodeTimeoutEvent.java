package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * A TIMEOUT process event: the token stayed longer than allowed at the node.
 */
public class NodeTimeoutEvent extends WorkflowProcessEvent
{
	private static final long serialVersionUID = 1L;

	private final Node node;

	public NodeTimeoutEvent( Object source, WorkflowProcess process, Token token, Node node )
	{
		super( source, process, token, WorkflowProcessEventType.TIMEOUT );
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}
}
