/*
 * Holds one message sent or received at a node: its UID, type, name and XML content, the
 * direction, a timestamp and the resource, plus the node, token and workflow node log it is
 * attached to. The constructor fills the message data; node, token and node log are set afterwards
 * through their public setters, while the other setters are package-private so only code in this
 * package can change them.
 */
package com.sysavio.workflow.log.entities;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.io.Serializable;
import java.util.Date;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * A message sent or received at a node of a process, stored with its XML content under the
 * workflow node log of that node.
 */
public class WorkflowMessageLog implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setId assigns it.
	 */
	private long id;
	private String messageUID;
	private String messageType;
	private String messageName;
	private String content;
	private boolean incoming;
	private Date timestamp;
	private Resource resource;
	private Node node;
	private Token token;
	private WorkflowNodeLog nodeLog;

	/**
	 * Leaves the id 0, incoming false and all other fields null.
	 */
	public WorkflowMessageLog()
	{
	}

	public WorkflowMessageLog( String messageUID, String messageType, String messageName, String content,
		boolean incoming, Date timestamp, Resource resource )
	{
		this.messageUID = messageUID;
		this.messageType = messageType;
		this.messageName = messageName;
		this.content = content;
		this.incoming = incoming;
		// A null timestamp becomes the time of construction.
		this.timestamp = ( timestamp != null ) ? timestamp : new Date();
		this.resource = resource;
	}

	public long getId()
	{
		return id;
	}

	void setId( long id )
	{
		this.id = id;
	}

	public String getMessageUID()
	{
		return messageUID;
	}

	void setMessageUID( String messageUID )
	{
		this.messageUID = messageUID;
	}

	public String getMessageType()
	{
		return messageType;
	}

	void setMessageType( String messageType )
	{
		this.messageType = messageType;
	}

	public String getMessageName()
	{
		return messageName;
	}

	void setMessageName( String messageName )
	{
		this.messageName = messageName;
	}

	public String getContent()
	{
		return content;
	}

	void setContent( String content )
	{
		this.content = content;
	}

	public boolean isIncoming()
	{
		return incoming;
	}

	void setIncoming( boolean incoming )
	{
		this.incoming = incoming;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	void setTimestamp( Date timestamp )
	{
		this.timestamp = timestamp;
	}

	public Resource getResource()
	{
		return resource;
	}

	void setResource( Resource resource )
	{
		this.resource = resource;
	}

	public Node getNode()
	{
		return node;
	}

	public void setNode( Node node )
	{
		this.node = node;
	}

	public Token getToken()
	{
		return token;
	}

	public void setToken( Token token )
	{
		this.token = token;
	}

	public WorkflowNodeLog getNodeLog()
	{
		return nodeLog;
	}

	public void setNodeLog( WorkflowNodeLog nodeLog )
	{
		this.nodeLog = nodeLog;
	}

	@Override
	public String toString()
	{
		// Direction prints as " in" or " out"; for id 5, UID SM0103 and an outgoing ack it reads
		// "[5] SM0103 ack out at " followed by the timestamp.
		return "[" + id + "] " + messageUID + " " + messageType + ( incoming ? " in" : " out" ) + " at " + timestamp;
	}
}
