/*
 * Pairs a message uid with a display name, and ResourceTypeDescriptor keys its messages by that
 * uid. Both fields are immutable Strings, so the shallow clone is a full copy. toString gives e.g.
 * "start (Start job)".
 */
package com.sysavio.workflow.pluginmanager.entities;

/**
 * A message a resource type understands: its unique id and display name.
 */
public class MessageDescriptor implements Cloneable
{
	private String uid;
	private String name;

	public MessageDescriptor()
	{
	}

	public MessageDescriptor( String uid, String name )
	{
		this.uid = uid;
		this.name = name;
	}

	public String getUID()
	{
		return uid;
	}

	public void setUID( String uid )
	{
		this.uid = uid;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		return uid + " (" + name + ")";
	}
}
