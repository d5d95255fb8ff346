package com.sysavio.workflow.auth.domain;

import java.io.Serializable;

/**
 * An access level: resource groups and templates carry one, and a token may only use a group
 * whose key it holds.
 */
public class ProtectionKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = -1;
	private String name;

	public ProtectionKey()
	{
	}

	public ProtectionKey( String name )
	{
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	void setId( int id )
	{
		this.id = id;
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
	public boolean equals( Object obj )
	{
		if( !( obj instanceof ProtectionKey ) )
		{
			return false;
		}
		ProtectionKey other = ( ProtectionKey ) obj;
		return ( id == -1 || other.id == -1 ) ? this == other : id == other.id;
	}

	@Override
	public int hashCode()
	{
		return ( id == -1 ) ? super.hashCode() : id;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
