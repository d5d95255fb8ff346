/*
 * Represents one request waiting in a resource group's queue: a token id, an allocation key, an
 * order number, the time it was queued and the group that holds it. Equality uses the id once it
 * is assigned and object identity while the id is -1. clone copies the queued date so the copy can
 * change it independently.
 */
package com.sysavio.workflow.resourcemanager.entities;

import java.util.Date;

public class ResourceGroupQueueItem implements ResourceEntity
{
	private static final long serialVersionUID = 2688779597465739871L;

	private long id = -1;
	private int orderNumber;
	/**
	 * Defaults to the time the object was constructed. ResourceGroupQueue.remove subtracts this
	 * time from the current time to add to its total delay, and throws if it is null.
	 */
	private Date queuedDate = new Date();
	private long tokenId;
	private ResourceGroup resourceGroup;

	private String allocationKey;

	public ResourceGroupQueueItem()
	   {
	   }

	public ResourceGroupQueueItem( long id )
	   {
	   	this.id = id;
	   }

	public long getId()
	   {
	   	return this.id;
	   }

	void setId( long id )
	   {
	   	this.id = id;
	   }

	public int getOrderNumber()
	   {
	   	return this.orderNumber;
	   }

	public void setOrderNumber( int orderNumber )
	   {
	   	this.orderNumber = orderNumber;
	   }

	public Date getQueuedDate()
	   {
	   	return this.queuedDate;
	   }

	public void setQueuedDate( Date queuedDate )
	   {
	   	this.queuedDate = queuedDate;
	   }

	public ResourceGroup getResourceGroup()
	   {
	   	return this.resourceGroup;
	   }

	public void setResourceGroup( ResourceGroup resourceGroup )
	   {
	   	this.resourceGroup = resourceGroup;
	   }

	/** @return Token ID for this request. */
	public long getTokenId()
	   {
	   	return tokenId;
	   }

	/**
	 * Sets the Token ID for this request.
	 *
	 * @param tokenId Token ID for this request.
	 */
	public void setTokenId( long tokenId )
	   {
	   	this.tokenId = tokenId;
	   }

	/** @return Allocation key for this request. */
	public String getAllocationKey()
	   {
	   	return allocationKey;
	   }

	/**
	 * Sets the allocation key for this request.
	 *
	 * @param allocationKey Allocation key for this request.
	 */
	public void setAllocationKey( String allocationKey )
	   {
	   	this.allocationKey = allocationKey;
	   }

private static final int HASHCODE_MULTIPLICATION_FACTOR = 3;
private static final int HASHCODE_ADDITION_FACTOR = 37;

   @Override
		public boolean equals( Object obj )
		{
			boolean isEqual = false;
			if ( obj instanceof ResourceGroupQueueItem )
				{
					ResourceGroupQueueItem resObj = ( ResourceGroupQueueItem ) obj;
					// As in Resource, -1 means unassigned. Two unassigned items are equal only
					// when they are the same object.
					if ( resObj.getId() == -1 || this.getId() == -1 )
						{
							isEqual = super.equals( obj );
						}
					else
						{
							isEqual = ( resObj.getId() == this.getId() );
						}
				}
			return isEqual;
		}

   @Override
		public int hashCode()
		{
			// Example: id 4 gives 4 * 3 + 37 = 49, and Long.hashCode of 49 is 49. For -1, identity
			// hashing keeps the hash consistent with equals.
			long hash = ( this.id * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR );
			int hashCode = ( new Long( hash ) ).hashCode();
			if ( this.id == -1 )
				{
					hashCode = super.hashCode();
				}
			return( hashCode );
		}

   @Override
		public Object clone()
   {
   	ResourceGroupQueueItem clone = null;
   	try
   		{
   			clone = ( ResourceGroupQueueItem ) super.clone();
   			if( queuedDate != null )
   				{
   					// Only the date is copied. The resource group, token id and allocation key are
   					// shared with the original, as super.clone left them.
   					clone.queuedDate = ( Date ) queuedDate.clone();
   				}
   		}
   	catch( CloneNotSupportedException cnse )
   		{
   		}
   	return clone;
   }

   @Override
		public String toString()
   {
   	// Shows only the id, for example "-1" for an item not yet assigned one.
   	return "" + id;
   }

}
