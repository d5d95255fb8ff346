package com.sysavio.workflow.resourcemanager.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ResourceGroupQueue implements ResourceEntity, Iterable<ResourceGroupQueueItem>
{
	private static final long serialVersionUID = -5418538065738959637L;

	private static final Logger logger = Logger.getLogger( ResourceGroupQueue.class );
	private ResourceGroup parentGroup;

	/**
	 * The statistics are transient, so they are not serialized and start again from zero after
	 * deserialization.
	 */
	private transient int max;
	private transient long totalDelay;
	private transient int added;
	private transient int removed;

	private List<ResourceGroupQueueItem> queue = new ArrayList<ResourceGroupQueueItem>();

	public ResourceGroupQueue()
	   {
	   }

	public ResourceGroupQueue( ResourceGroup parent )
	   {
	   	this.parentGroup = parent;
	   }

	public ResourceGroup getResourceGroup()
	   {
	   	return parentGroup;
	   }

	/**
	 * Every queued item is pointed at the new group so items and queue stay in step.
	 */
	public void setResourceGroup( ResourceGroup resourceGroup )
	   {
	   	this.parentGroup = resourceGroup;
	   	if( queue != null )
	   		for( ResourceGroupQueueItem queueItem : queue )
	   			if( queueItem != null )
	   				queueItem.setResourceGroup( resourceGroup );
	   }

	/** @return Longest the queue has been. */
	public int getMax()
	   {
	   	return max;
	   }

	/** @return # of items that were added to the queue. */
	public int getAdded()
	   {
	   	return added;
	   }

	/** @return # of items that were removed from the queue. */
	public int getRemoved()
	   {
	   	return removed;
	   }

	/** @return The sum of time removed items were delayed in the queue. */
	public long getTotalDelay()
	   {
	   	return totalDelay;
	   }

	/**
	 * Returns the queued items.
	 *
	 * @return Queued items.
	 */
	@Deprecated
	public List<ResourceGroupQueueItem> getQueuedItems()
	   {
	   	return queue;
	   }

	/**
	 * Sets the queued items.
	 *
	 * @param queuedItems
	 */
	@Deprecated
	public void setQueuedItems( List<ResourceGroupQueueItem> queuedItems )
	   {
	   	// A null list is replaced by an empty one, and all null items are removed before the list
	   	// is kept.
	   	boolean hasNullItems = false;
	   	if( queuedItems == null )
	   		{
	   			queuedItems = new ArrayList<ResourceGroupQueueItem>();
	   		}
	   	hasNullItems = queuedItems.contains( null );
	   	if( hasNullItems )
	   		{
					logger.warn( "Found null items in the queue for " + getGroupName() + " when loading the queue, filtering all null items." );
	   		}
	   	while( hasNullItems )
	   		{
	   			// List.remove(null) removes one null per call, so the loop repeats until it
	   			// returns false.
	   			hasNullItems = queuedItems.remove( null );
	   		}
	   	this.queue = queuedItems;
	   }

	/**
	 * Adds a queue item to the end of the queue.
	 *
	 * @param queueItem Queue item to add.
	 */
	public void add( ResourceGroupQueueItem queueItem )
	   {
	   	add( queue.size(), queueItem );
	   }

	/**
	 * Adds a queue item at the specified index in the queue.
	 *
	 * @param index Index to add queue item at.
	 * @param queueItem Queue item to add.
	 */
	public void add( int index, ResourceGroupQueueItem queueItem )
   {
   	// Null items are logged with a stack trace and dropped; they are neither queued nor counted.
   	if( queueItem == null )
   		{
				String msg = "Attempting to add null item to the queue for " + getGroupName() + ", ignoring null item.";
				logger.warn( msg, new Exception( "Cannot add null queue item to the queue." ) );

   		}
   	else
   		{
				// Each item is tied to this queue's group when it is added.
				queueItem.setResourceGroup( parentGroup );
   			queue.add( index, queueItem );
				added = added + 1;
				// max is the largest size the queue has reached.
				if( max < queue.size() )
					{
						max = queue.size();
					}
   		}
   }

	/**
	 * Removes the specified queue item from the queue.
	 *
	 * @param queueItem Queue item to remove.
	 */
	public boolean remove( ResourceGroupQueueItem queueItem )
	   {
	   	// The delay and removed count go up only when the item was in the queue. A null queued date
	   	// of a removed item throws.
	   	boolean wasRemoved = queue.remove( queueItem );
	   	if( wasRemoved )
	   		{
	   			totalDelay = totalDelay + ( System.currentTimeMillis() - queueItem.getQueuedDate().getTime() );
				removed = removed + 1;
	   		}
	   	return wasRemoved;
	   }

	/**
	 * Removes all the queue items from the queue.
	 */
	public void clear()
	   {
	   	// Counters and max are kept; only the items are removed.
	   	queue.clear();
	   }

	public ResourceGroupQueueItem get( int index )
	   {
	   	return queue.get( index );
	   }

	public boolean contains( ResourceGroupQueueItem queueItem )
	   {
	   	return queue.contains( queueItem );
	   }

	public int indexOf( ResourceGroupQueueItem queueItem )
	   {
	   	return queue.indexOf( queueItem );
	   }

	/**
	 * Returns the first item with the token id, or null if none matches.
	 */
	public ResourceGroupQueueItem findItem( long tokenId )
	   {
	   	ResourceGroupQueueItem item = null;
	   	for( ResourceGroupQueueItem queueItem : queue )
	   		if( queueItem.getTokenId() == tokenId )
	   			{
	   				item = queueItem;
	   				break;
	   			}
	   	return item;
	   }

	public boolean isEmpty()
	   {
	   	return queue.isEmpty();
	   }

	public Iterator<ResourceGroupQueueItem> iterator()
	   {
	   	return queue.iterator();
	   }

	public int size()
	   {
	   	return queue.size();
	   }

	/**
	 * Items are cloned one by one; the parent group is shared with the original, and the counters
	 * are copied as they are.
	 */
	@Override
 public Object clone()
   {
   	ResourceGroupQueue clone = null;
   	try
   		{
   			clone = ( ResourceGroupQueue ) super.clone();
   			if( queue != null )
   				{
   					clone.queue = new ArrayList<ResourceGroupQueueItem>();
   					ResourceGroupQueueItem cloneItem = null;
   					for( ResourceGroupQueueItem item : this.queue )
   						{
   							cloneItem = ( ResourceGroupQueueItem ) item.clone();
   							clone.queue.add( cloneItem );
   						}
   				}
   		}
   	catch( CloneNotSupportedException ex )
   		{
   		}
   	// Returns null if super.clone throws CloneNotSupportedException.
   	return clone;
   }

	private String getGroupName()
	   {
	   	String groupName = null;
			if( parentGroup == null )
				{
					groupName = "unknown resource group";
				}
			else
				{
					groupName = "resource group [" + parentGroup.getId() + "]";
				}
			return groupName;
	   }

}
