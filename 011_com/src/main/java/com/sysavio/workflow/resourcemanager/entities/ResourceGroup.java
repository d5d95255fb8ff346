package com.sysavio.workflow.resourcemanager.entities;

import java.util.HashSet;
import java.util.Set;

/**
 * A named group of resources of one resource type, declared by a resource-group plug-in. Tokens
 * wait in the group's queue until one of its resources can be allocated to them.
 */
public class ResourceGroup implements ResourceEntity
{
	private static final long serialVersionUID = 1L;

	private long id = -1;
	private String name;
	private String functionalType;
	private ResourceType resourceType;
	/** -1 means the group is not protected */
	private int protectionKeyId = -1;
	private boolean internallyAcquired = true;
	private boolean visible = true;
	private Set<Resource> resources = new HashSet<Resource>();
	private transient ResourceGroupQueue queue = new ResourceGroupQueue( this );

	public ResourceGroup()
	{
	}

	public ResourceGroup( long id )
	{
		this();
		this.id = id;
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

	public String getFunctionalType()
	{
		return functionalType;
	}

	public void setFunctionalType( String functionalType )
	{
		this.functionalType = functionalType;
	}

	public ResourceType getResourceType()
	{
		return resourceType;
	}

	public void setResourceType( ResourceType resourceType )
	{
		this.resourceType = resourceType;
	}

	public int getProtectionKeyId()
	{
		return protectionKeyId;
	}

	public void setProtectionKeyId( int protectionKeyId )
	{
		this.protectionKeyId = protectionKeyId;
	}

	/** @return true when the group's resources are allocated by the resource manager itself,
	 * false when task messages name the resource (externally acquired) */
	public boolean isInternallyAcquired()
	{
		return internallyAcquired;
	}

	public void setInternallyAcquired( boolean internallyAcquired )
	{
		this.internallyAcquired = internallyAcquired;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}

	public Set<Resource> getResources()
	{
		return resources;
	}

	public void setResources( Set<Resource> resources )
	{
		this.resources = resources;
	}

	public void addResource( Resource resource )
	{
		if( resource != null )
		{
			resources.add( resource );
		}
	}

	public void removeResource( Resource resource )
	{
		resources.remove( resource );
	}

	public ResourceGroupQueue getQueue()
	{
		if( queue == null )
		{
			queue = new ResourceGroupQueue( this );
		}
		return queue;
	}

	public void setQueue( ResourceGroupQueue queue )
	{
		this.queue = queue;
		if( queue != null )
		{
			queue.setResourceGroup( this );
		}
	}

	/** Equal by id once stored; unsaved groups (id -1) only to themselves. */
	@Override
	public boolean equals( Object obj )
	{
		if( !( obj instanceof ResourceGroup ) )
		{
			return false;
		}
		ResourceGroup other = ( ResourceGroup ) obj;
		return ( id == -1 || other.id == -1 ) ? this == other : id == other.id;
	}

	@Override
	public int hashCode()
	{
		return ( id == -1 ) ? super.hashCode() : ( int ) ( id ^ ( id >>> 32 ) );
	}

	/**
	 * The copy has its own resource set (same resources) and its own copy of the queue.
	 */
	@Override
	public Object clone()
	{
		try
		{
			ResourceGroup clone = ( ResourceGroup ) super.clone();
			clone.resources = ( resources != null ) ? new HashSet<Resource>( resources ) : null;
			if( resourceType != null )
			{
				clone.resourceType = ( ResourceType ) resourceType.clone();
			}
			if( queue != null )
			{
				clone.queue = ( ResourceGroupQueue ) queue.clone();
				clone.queue.setResourceGroup( clone );
			}
			return clone;
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		return "[" + id + "] " + name;
	}
}
