/*
 * Holds a persistent resource type: its name, system id, connection types and creation date.
 * Identity follows the stored id, with -1 meaning not yet saved. clone gives a shallow copy.
 */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.Date;

/**
 * A kind of resource, declared by a resource-type plug-in (its system id) and stored so that
 * resources can refer to it.
 */
public class ResourceType implements ResourceEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until stored. setId is package-private, so only this package can assign it.
	 */
	private long id = -1;
	private String name;
	private String systemId;
	private ResourceConnectionType connectionType;
	private ResourceConnectionType heartbeatConnectionType;
	/**
	 * Defaults to the time of construction until setCreateDate replaces it.
	 */
	private Date createDate = new Date();

	public ResourceType()
	{
	}

	public long getId()
	{
		return id;
	}

	void setId( long id )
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

	public String getSystemId()
	{
		return systemId;
	}

	public void setSystemId( String systemId )
	{
		this.systemId = systemId;
	}

	public ResourceConnectionType getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType( ResourceConnectionType connectionType )
	{
		this.connectionType = connectionType;
	}

	public ResourceConnectionType getHeartbeatConnectionType()
	{
		return heartbeatConnectionType;
	}

	public void setHeartbeatConnectionType( ResourceConnectionType heartbeatConnectionType )
	{
		this.heartbeatConnectionType = heartbeatConnectionType;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate( Date createDate )
	{
		this.createDate = createDate;
	}

	/** Equal by id once stored; unsaved types (id -1) only to themselves. */
	@Override
	public boolean equals( Object obj )
	{
		if( !( obj instanceof ResourceType ) )
		{
			return false;
		}
		ResourceType other = ( ResourceType ) obj;
		// For example, two unsaved new ResourceType() objects are unequal, while two copies with
		// id 5 are equal.
		return ( id == -1 || other.id == -1 ) ? this == other : id == other.id;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into an int. Because the hash changes once the id is set, an unsaved
		// type kept in a hash set is lost to lookups after it is saved.
		return ( id == -1 ) ? super.hashCode() : ( int ) ( id ^ ( id >>> 32 ) );
	}

	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: the Date is shared with the original, so mutating it through one
			// object affects the other.
			return super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			// ResourceEntity extends Cloneable, so Object.clone does not throw here.
			return null;
		}
	}

	@Override
	public String toString()
	{
		return "[" + id + "] " + systemId + " - " + name;
	}
}
