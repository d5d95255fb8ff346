/*
 * Records one token's use of a resource: the token id, the resource group it came through and when
 * the use started. Only code in this package can change these values after construction, through
 * the package-private setters.
 */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.Date;

/**
 * A token using a resource, with the group it was allocated through and when the use began. Two
 * users are equal when their token ids are.
 */
public class ResourceUser implements ResourceEntity
{
	private static final long serialVersionUID = 1L;

	/** the token id */
	private long id;
	/**
	 * Stays -1 unless the two-argument constructor or the setter supplies a group.
	 */
	private long resourceGroupId = -1;
	private Date usageStartDate = new Date();

	public ResourceUser()
	{
	}

	public ResourceUser( long tokenId )
	{
		this.id = tokenId;
	}

	public ResourceUser( long tokenId, long resourceGroupId )
	{
		this( tokenId );
		this.resourceGroupId = resourceGroupId;
	}

	public long getId()
	{
		return id;
	}

	void setId( long id )
	{
		this.id = id;
	}

	public long getResourceGroupId()
	{
		return resourceGroupId;
	}

	void setResourceGroupId( long resourceGroupId )
	{
		this.resourceGroupId = resourceGroupId;
	}

	public Date getUsageStartDate()
	{
		return usageStartDate;
	}

	void setUsageStartDate( Date usageStartDate )
	{
		this.usageStartDate = usageStartDate;
	}

	@Override
	public boolean equals( Object obj )
	{
		// Group and start date are ignored, so users of the same token in different groups are
		// equal. A null argument gives false.
		return ( obj instanceof ResourceUser ) && ( ( ResourceUser ) obj ).id == id;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low ones, as Long.hashCode does. For example, id
		// 0x100000001 gives 0x100000000, which casts to int 0.
		return ( int ) ( id ^ ( id >>> 32 ) );
	}

	@Override
	public Object clone()
	{
		try
		{
			ResourceUser clone = ( ResourceUser ) super.clone();
			// The Date is copied so that changing the clone's start date leaves this object's date
			// untouched.
			clone.usageStartDate = ( usageStartDate != null ) ? new Date( usageStartDate.getTime() ) : null;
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
		return "token " + id + " (group " + resourceGroupId + ")";
	}
}
