package com.sysavio.workflow.message.event;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.Date;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * Records a message passing a node: its direction, token, node, resource and creation time.
 */
public class WorkflowMessageLogEvent extends WorkflowEvent {
	
	// MEMBER(S)
	
	private Node node;
	private Token token;

	private boolean incoming;
	
	private Resource resource;
	private WorkflowMessage wfsMessage;
	
	private Date timestamp;
	
	/**
	 * Whether this message was being received by the node or being sent from it
	 * @return true if message came in; false if message went out
	 */
	public boolean isIncoming() {
		return incoming;
	}

	/**
	 * Current node that received this event (where did the WFS Message originate)
	 * @return node which received this event
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * The resource being operated on by the WFS Message
	 * @return the resource
	 */
	public Resource getResource() {
		return resource;
	}
	/**
	 * Current token being processed
	 * @return token on which event was received
	 */
	public Token getToken() {
		return token;
	}

	/**
	 * The actual WFS Message
	 * @return WFS Message
	 */
	public WorkflowMessage getWfsMessage() {
		return wfsMessage;
	}

	/**
	 * Internal log for this message
	 * @return timestamp of an event
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	// CONSRUCTOR(S)
	
	public WorkflowMessageLogEvent (Token token, Node node, boolean incoming, WorkflowMessage wfsMessage ) {
		this(token, node, incoming, null, wfsMessage);
	}
	
	public WorkflowMessageLogEvent (Token token, Node node, boolean incoming, Resource resource, WorkflowMessage wfsMessage ) {
		this.token = token;
		this.node = node;
		this.incoming = incoming;
		if (resource != null) {
			// Keeps a fresh Resource built only from the id, so later changes to the caller's
			// object do not show in the event.
			this.resource = new Resource(resource.getId());
		}
		this.wfsMessage = wfsMessage;
		// The timestamp is taken at construction, not when the message was actually sent or
		// received.
		this.timestamp = new Date();
	}
	
	@Override
	public String toString () {
		String str = "[ Node: " + this.node + " | Token: " + this.token + " | Incoming: " + this.incoming + " | Resource: " + this.resource + " | Timestamp: " + this.timestamp + " | WFSMessage: " + this.wfsMessage + " ]";
		return str;
	}
}
