/*
 * Keeps each resource group's queue of waiting tokens and hands resources to them. Tokens are
 * placed in order of process priority and then queue date. They can be removed, re-sorted or moved
 * by hand, and each change is written back through the shared ResourceManagerContext, which also
 * holds the token-to-group lookup kept in step with the queues. Allocation walks a group's queue
 * and takes the first still-queued token, or for externally acquired groups the requested token.
 * It gets a resource from the group's strategy or by connection string, checks it and records the
 * token as a user of that resource. Releasing a token removes that user and notifies the queues of
 * each group in the resource's ordered group list; queue and usage changes are reported as events
 * through the context's mediator.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueue;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueueItem;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;
import com.sysavio.workflow.resourcemanager.event.QueueOrderChangedEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceAcquiredEvent;
import com.sysavio.workflow.resourcemanager.event.WorkflowProcessStatusLogEvent;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.AllocationUtility;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.IKeyBasedAllocationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.ResourceAllocationStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * Most operations take group or resource ids and resolve them through the context's maps. The
 * methods that call getResourceGroup straight on the lookup result expect the id to be present
 * there.
 */
final class ResourceQueueManager
{
  private static final Logger logger = Logger.getLogger( ResourceQueueManager.class );
  /**
   * Shared manager state that this class reads and changes directly: group and resource
   * containers, the token-to-group lookup, the state manager, the event mediator and the store
   * methods.
   */
  private ResourceManagerContext context;
  
  ResourceQueueManager( ResourceManagerContext context )
  {
    this.context = context;
  }
  
  /**
   * Builds a fresh item for the token and its allocation key and hands it to enqueueItem, which
   * returns false if the token already waits in this group.
   */
  boolean queueToken(long resourceGroupId, long tokenId, String allocationKey)
  {
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    ResourceGroup resourceGroup = container.getResourceGroup();
    
    ResourceGroupQueueItem newQueueItem = new ResourceGroupQueueItem();
    newQueueItem.setResourceGroup( resourceGroup );
    newQueueItem.setTokenId( tokenId );
    newQueueItem.setAllocationKey( allocationKey );
    
    return enqueueItem( resourceGroup, newQueueItem );
  }

  /**
   * The queued-time log (written with no resource) and the group store happen only when an item
   * was actually removed; otherwise false is returned and nothing is persisted.
   */
  boolean dequeueToken( long resourceGroupId, CustomToken token )
  {
    boolean result = false;
    
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    ResourceGroup resourceGroup = container.getResourceGroup();

    ResourceGroupQueueItem queueItem = dequeueItem( resourceGroup, token.getId() );
    if ( queueItem != null )
    {
      result = true;      
      storeProcessQueuedLog(resourceGroup, null, queueItem, token);

      context.storeResourceGroup( resourceGroup.getId() );
    }
    
    return result;
  }

  /**
   * Taking the item out and enqueueing it again makes getInsertIndex compute a fresh position for
   * it, for example after its process priority changed; false means the token was not queued here.
   */
  boolean repositionQueuedToken( long resourceGroupId, long tokenId )
  {
    boolean result = false;
    
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    ResourceGroup resourceGroup = container.getResourceGroup();

    ResourceGroupQueueItem queueItem = dequeueItem( resourceGroup, tokenId );
    if ( queueItem != null )
    {
      result = enqueueItem( resourceGroup, queueItem );
    }
    
    return result;
  }  
  
  boolean moveQueueItemToTop( long resourceGroupId, long queueItemId )
  {
    return moveQueueItemToEnd(resourceGroupId, queueItemId, true);
  }
  
  boolean moveQueueItemToBottom( long resourceGroupId, long queueItemId )
  {
    return moveQueueItemToEnd(resourceGroupId, queueItemId, false);
  }
  
  /**
   * The neighbour is the item the moved one is placed directly above (up) or directly below
   * (down); see moveQueueItem.
   */
  boolean moveQueueItemUp( long resourceGroupId, long queueItemId, long neighborQueueItemId )
  {
    return moveQueueItem(resourceGroupId, queueItemId, neighborQueueItemId, true);
  }  

  boolean moveQueueItemDown( long resourceGroupId, long queueItemId, long neighborQueueItemId )
  {
    return moveQueueItem(resourceGroupId, queueItemId, neighborQueueItemId, false);
  }
  
  private boolean enqueueItem( ResourceGroup resourceGroup, ResourceGroupQueueItem queueItem )
  {
    // ensure the token is not currently queued
    
    ResourceGroupQueue queue = resourceGroup.getQueue();
    // Duplicates are found by token id with a linear scan, so one token can wait at most once per
    // group.
    for ( ResourceGroupQueueItem currentQueueItem : queue ) 
    {
      if ( queueItem.getTokenId() == currentQueueItem.getTokenId() )
      {
        logger.error( "The Token: " + currentQueueItem.getTokenId() + " is already queued for [group " + resourceGroup.getId() + "]: " +
                      resourceGroup.getName() + ", and cannot be enqueued again." );
                      
        return false;
      }
    }
    
    // Set again because repositionQueuedToken passes back an item that already exists.
    queueItem.setResourceGroup( resourceGroup );
    
    long tokenId = queueItem.getTokenId(); 
    int size = queue.size();
    logger.debug( "[" + tokenId + "], adding to queue for [group " + resourceGroup.getId() + "] of size " + size );
    
    // Only measures how long the sorted insert takes, for the debug log below; the comparator
    // loads tokens, so this can be slow for long queues.
    long current = System.currentTimeMillis();
    
    int insertIndex = getInsertIndex( queue, queueItem );
    queue.add( insertIndex, queueItem );
    // Records which group the token waits in; dequeueItem and allocation remove this entry again
    // when the item leaves the queue.
    context.queuedTokenLookup.put( queueItem.getTokenId(), resourceGroup.getId() );

    double diff = ( System.currentTimeMillis() - current ) / 1000.0;
    logger.debug( "[" + tokenId + "], added to queue for [group " + resourceGroup.getId() + "] at index " + insertIndex + " in " + diff + " sec" );
            
    long resourceGroupId = resourceGroup.getId();
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    // The container is notified before the group is stored, so waiting allocation logic sees the
    // new item right away.
    container.notifyQueue();
    context.storeResourceGroup( resourceGroupId );
    
    return true;    
  }

  private int getInsertIndex( ResourceGroupQueue queue, ResourceGroupQueueItem queueItem )
  {
    // Each comparison loads both tokens through getToken. The process priority that compares
    // greater sorts ahead, and equal priorities sort by earlier queue date. The list element is
    // the first argument and the new item is the second.
    int insertIndex = Collections.binarySearch( queue.getQueuedItems(), queueItem, new Comparator<ResourceGroupQueueItem>() {
      @Override
      public int compare( ResourceGroupQueueItem i1, ResourceGroupQueueItem i2 )
      {
        ProcessPriority p1 = getToken( i1.getTokenId() ).getProcessInstance().getPriority();
        ProcessPriority p2 = getToken( i2.getTokenId() ).getProcessInstance().getPriority();
        
        int diff = p2.compareTo( p1 );
        if ( diff != 0 )
          return diff;

        diff = i1.getQueuedDate().compareTo( i2.getQueuedDate() );
        if ( diff != 0 )
          return diff;

        // Ties never return 0: the list element is treated as smaller, so the search moves right
        // and a new item goes after all equal items, keeping first-in-first-out order among them.
        return -1;        
      }
    } );
    
    // Because the comparator never returns 0, binarySearch always reports a miss as -(insertion
    // point) - 1. For example, a result of -3 gives index 2.
    return -( insertIndex + 1 );
  }
  
  private ResourceGroupQueueItem dequeueItem( ResourceGroup resourceGroup, long tokenId )
  {
    ResourceGroupQueueItem result = null;
    
    ResourceGroupQueue queue = resourceGroup.getQueue();
    // The lookup entry is cleared and the debug line written only when remove reports that
    // something was taken out; the found item, or null, is returned either way.
    result = queue.findItem( tokenId );
    if ( queue.remove( result ) )
    {
      context.queuedTokenLookup.remove( tokenId );
      logger.debug( "Queue Item with Token: " + result.getTokenId() + " removed from " +
                    "queue for [group " + result.getResourceGroup().getId() + "]" );
    }
    
    return result;
  }
  
  /**
   * Unlike enqueueItem, this places the item by hand and does not call notifyQueue; the group is
   * stored even when nothing moved.
   */
  private boolean moveQueueItemToEnd( long resourceGroupId, long queueItemId, boolean moveTop )
  {
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    ResourceGroup resourceGroup = container.getResourceGroup();
    
    ResourceGroupQueue queue = resourceGroup.getQueue();
    ResourceGroupQueueItem queueItem = findQueueItem( queue, queueItemId );
    if ( queueItem == null )
      return false;
        
    // With a single item there is nothing to move, but the method still stores the group and
    // returns true.
    if ( queue.size() > 1 )
    {
      queue.remove( queueItem );
      
      // The item is removed first, so the indexes refer to the shortened queue. For example, a
      // queue of 4 becomes 3; top uses index 0, while bottom reads index 2 and then inserts at 3,
      // which appends.
      int index = ( moveTop ) ? 0 : queue.size() - 1;
      ResourceGroupQueueItem endQueueItem = queue.get( index );
      // The moved item is announced with the priority of the item at its new end, so its priority
      // matches where it now sits.
      copyPriority( endQueueItem, queueItem );
            
      if ( !moveTop )
        index++;
      
      queue.add( index, queueItem );
    }
    
    context.storeResourceGroup( resourceGroupId );      
    
    return true;  
  }
  
  private boolean moveQueueItem( long resourceGroupId, long queueItemId, long neighborQueueItemId, boolean moveUp )
  {
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    ResourceGroup resourceGroup = container.getResourceGroup();

    ResourceGroupQueue queue = resourceGroup.getQueue();
    ResourceGroupQueueItem queueItem = findQueueItem( queue, queueItemId );
    if ( queueItem == null )
      return false;
    
    // If the neighbour is not in the queue, nothing moves, yet the group is stored and true
    // returned.
    ResourceGroupQueueItem neighbour = findQueueItem( queue, neighborQueueItemId );    
    if ( neighbour != null )
    {
      queue.remove( queueItem );
      copyPriority( neighbour, queueItem );
      
      // The index is taken after removal. For example, in [A,B,C], moving C up next to B removes C
      // to give [A,B], finds B at 1 and inserts C there: [A,C,B]. Moving A down next to B gives
      // [B,A,C].
      int index = queue.indexOf( neighbour ) + ( ( moveUp ) ? 0 : 1 );
      queue.add( index, queueItem );
    }
    
    context.storeResourceGroup( resourceGroupId );
    return true;  
  }  

  private ResourceGroupQueueItem findQueueItem( ResourceGroupQueue queue, long queueItemId )
  {
    ResourceGroupQueueItem match = null;    
    for ( ResourceGroupQueueItem item : queue )
    {
      if ( item.getId() == queueItemId )
      {
        match = item;
        break;
      }
    }
    
    return match;
  }  
  
  /**
   * Reads the source token's process priority and sends a QueueOrderChangedEvent for the target
   * token carrying that priority; nothing here changes queue order.
   */
  private void copyPriority( ResourceGroupQueueItem source, ResourceGroupQueueItem target )
  {
    Token token = getToken( source.getTokenId() );                
    WorkflowProcess process = (WorkflowProcess) token.getProcessInstance();
    ProcessPriority priority = process.getPriority();
    
    CustomToken targetToken = getToken( target.getTokenId() );
    WorkflowEvent event = new QueueOrderChangedEvent( context.manager, targetToken, priority );
    context.mediator.send( event );    
  }
  
  /**
   * Passes no connection string and token id -1, which suits internally acquired groups, where the
   * first valid queued token is served regardless of id.
   */
  boolean tryToAllocate( long resourceGroupId )
  {
    return tryAllocation( resourceGroupId, null, -1 );
  }
  
  boolean tryToAllocate( long resourceGroupId, String connectionString, long tokenId )
  {
    return tryAllocation( resourceGroupId, connectionString, tokenId );
  }
  
  /**
   * Unknown resource ids count as unavailable instead of failing.
   */
  boolean isResourceAvailableForAllocation( long resourceId )
  {
    ResourceContainer container = context.resources.get( resourceId );
    if ( container == null )
      return false;
    
    return AllocationUtility.isResourceAvailable( container.getResource() );
  }
  
  void releaseToken( CustomToken token )
  {
    releaseToken( token, token.getNode() );
  }
  
  void releaseToken( CustomToken token, Node node )
  {
    // A token not found through the context as using any resource is ignored silently.
    ResourceContainer container = context.findResourceByToken( token.getId() );
    if ( container == null )
      return;
    
    Resource resource = container.getResource();
    
    ResourceUser userToRelease = null;
    for ( ResourceUser user : resource.getUsers() )
    {
      // ResourceUser ids are token ids, as allocateResourceForQueueItem builds them from the queue
      // item's token id.
      if ( user.getId() == token.getId() )
      {
        userToRelease = user;
        break;
      }
    }

    if ( userToRelease == null )
    {
      logger.debug( "Attempting to release " + token + ", but Token is not using a Resource." );      
      return;
    }
        
    resource.removeUser( userToRelease );
    
    // Logged after removal, using the user's usage start date, so the event covers the whole time
    // the token held the resource.
    storeProcessStatusLog( resource, userToRelease, token, node );

    // Removing a user may let the state manager take the resource offline; the resource is stored
    // only if its state actually changed.
    boolean stateChanged = context.stateManager.tryTakeResourceOffline( container );
    if ( stateChanged )
    {
      context.storeResource( resource.getId() );
    }    
    
    logger.info( token + " released resource [" + resource.getId() + "]: " + resource.getName() + ", " +  
                 resource.getUserCount() + " users" );    
    
    // notify all queues at which this resource is a member
    notifyQueuesByResource( resource.getId() );
  }
  
  private boolean tryAllocation( long resourceGroupId, String connectionString, long tokenId )
  {   
    ResourceGroupContainer container = context.resourceGroups.get( resourceGroupId );
    if ( container == null )
      return false;    
    
    ResourceGroup resourceGroup = container.getResourceGroup();
    
    // Externally acquired groups need the connection string to pick the resource; without it the
    // request is logged and refused. The token is loaded only to name it and its node in the
    // error.
    if ( ( !resourceGroup.isInternallyAcquired() ) && ( connectionString == null ) )
    {
      Token token = getToken( tokenId );
      String nodeName = token.getNode().getName();
      String msg = "Received an external allocation request for " + token + " at node(" + nodeName + ") with an invalid(null) Resource Connection String.";
      
      logger.error( msg );
      
      return false;
    }

    
    ResourceAllocationStrategy strategy = container.getAllocationStrategy();
    // Only key-based strategies on internally acquired groups retry: one token's key may map to an
    // unusable resource while a later token's key may not.
    boolean keyBasedAllocation = resourceGroup.isInternallyAcquired() && ( strategy instanceof IKeyBasedAllocationStrategy );
    
    boolean allocationCompleted = false;
    Resource resource = null;
    ResourceGroupQueueItem queueItem = null;
    
    ResourceGroupQueue queue = resourceGroup.getQueue();
    // One iterator serves every pass of the loop below, so each retry resumes after the item just
    // rejected instead of starting over.
    Iterator<ResourceGroupQueueItem> iterator = ( queue != null ) ? queue.iterator() : null;
      
    // Ends when a valid resource is found, when the queue has no further candidate (returns
    // false), or after the first failed attempt for non-key-based allocation.
    while ( !allocationCompleted )
    {
      queueItem = getItemForAllocation( resourceGroup, tokenId, iterator );    
      if ( queueItem == null )
      {
        return false;
      }
      
      resource = getAllocatedResource( resourceGroupId, connectionString, queueItem );
      if ( ( resource == null ) || !isValidAllocatedResource( resourceGroup, resource ) )
      {
        resource = null;
        allocationCompleted = !keyBasedAllocation;
      }
      else
      {
        allocationCompleted = true;
      }
    }
    
    if ( resource == null )
      return false;

    // The chosen item leaves the queue and its token becomes a user of the resource before the
    // group is persisted.
    allocateResourceForQueueItem( resourceGroup, resource, queueItem );
    
    context.storeResourceGroup( resourceGroup.getId() );
      
    return true;
  }  
    
  private ResourceGroupQueueItem getItemForAllocation( ResourceGroup resourceGroup, long tokenId, 
                                                       Iterator<ResourceGroupQueueItem> iterator )
  {    
    ResourceGroupQueueItem queueItemToAllocate = null;
    
    boolean isQueueModified = false;
    
    // Walks from the iterator's current position, pruning stale entries on the way. Tokens that
    // cannot be loaded or are no longer QUEUED are removed from the queue and the lookup.
    while ( iterator.hasNext() )
    {
      ResourceGroupQueueItem queueItem = iterator.next();
      CustomToken token = getToken( queueItem.getTokenId() );

      if ( !isValidQueuedToken( token ) )
      {
        iterator.remove();
        // token is null when isValidQueuedToken fails on a missing token, so the lookup entry is
        // removed by the queue item's token id and the log is only written for a loaded token.
        context.queuedTokenLookup.remove( queueItem.getTokenId() );

        if ( token != null )
          storeProcessQueuedLog( resourceGroup, null, queueItem, token );
        
        isQueueModified = true;
        continue;
      }
      
      // Internally acquired groups serve the first valid item; externally acquired groups serve
      // only the item of the requested token and skip the others.
      if ( resourceGroup.isInternallyAcquired() || ( queueItem.getTokenId() == tokenId ) )
      {
        queueItemToAllocate = queueItem;
        break;
      }
    }

    // Pruned items are persisted once, after the walk, and only if any were removed.
    if ( isQueueModified )
      context.storeResourceGroup( resourceGroup.getId() );
    
    return queueItemToAllocate;
  }    
  
  private boolean isValidQueuedToken( Token token )
  {
    boolean result = false;
    
    if ( token == null )
      return result;    
    
    // Only tokens whose status is exactly QUEUED may still be served.
    result = ( ((CustomToken) token).getStatus() == ProcessStatus.QUEUED );   
    return result;
  }
  
  private Resource getAllocatedResource( long resourceGroupId, String connectionString, ResourceGroupQueueItem queueItem )
  {
    Resource allocatedResource = null;
    
    ResourceGroupContainer rgContainer = context.resourceGroups.get( resourceGroupId );
    ResourceGroup resourceGroup = rgContainer.getResourceGroup();
    
    // An empty group cannot allocate; null makes tryAllocation give up.
    if ( resourceGroup.getResources().size() == 0 )
    {
      logger.warn( "There are no resources present in [group " + resourceGroup.getId() + "]: " + resourceGroup.getName() );
      return allocatedResource;
    }
    
    if ( !resourceGroup.isInternallyAcquired() )
    {
      // The match is searched across all known resources, not just this group;
      // isValidAllocatedResource later rejects a resource outside the group. Resources without a
      // connection string are skipped.
      for ( ResourceContainer container : context.resources.values() )
      {
        Resource resource = container.getResource();
        if ( resource.getConnectionString() == null )
          continue;
        
        if ( resource.getConnectionString().equals( connectionString ) )
        {
          allocatedResource = resource;
          break;
        }
      }
      
      return allocatedResource;
    }
    
    try 
    {
      ResourceAllocationStrategy strategy = rgContainer.getAllocationStrategy();      
      
      // The strategy works on a clone of the group rather than the live group.
      ResourceGroup clone = context.manager.cloneResourceGroup( resourceGroup );
      
      Resource resource = null;
      if ( strategy instanceof IKeyBasedAllocationStrategy )
      {
        IKeyBasedAllocationStrategy keyBasedStrategy = (IKeyBasedAllocationStrategy) strategy;
        resource = keyBasedStrategy.allocateResource( clone, queueItem.getAllocationKey() );
      }
      else
      {
        resource = strategy.allocateResource( clone );
      }
      
      if ( resource != null )
      {
        // The returned resource is mapped back by id to the instance held in the context, so later
        // changes such as adding a user land on that instance; an id missing from the context
        // gives null.
        ResourceContainer container = context.resources.get( resource.getId() );
        allocatedResource = ( container != null ) ? container.getResource() : null;
      }      
    }
    catch ( Exception ex )
    {
      // A failing strategy is logged and treated as no resource found, so tryAllocation can retry
      // or return false without the exception spreading.
      String msg = "The allocation strategy for [group " + resourceGroupId + "]: " + resourceGroup.getName() + " has failed when attempting to " +
                   "allocate a resource for token: " + queueItem.getTokenId();
      logger.warn( msg, ex );
    }
    
    return allocatedResource;
  }  
  
  private boolean isValidAllocatedResource( ResourceGroup resourceGroup, Resource resource )
  {
    String groupMsg = ( resourceGroup.isInternallyAcquired() ) ? "" : "externally acquired ";
    
    // Guards against a strategy or connection string match that returns a resource outside this
    // group.
    if ( !resourceGroup.getResources().contains( resource ) )
    {
      String msg = "[resource " + resource.getId() + "]: " + resource.getName() + " has been allocated when processing allocation request for " +
                   groupMsg + "[group " + resourceGroup.getId() + "]: " + resourceGroup.getName() + ", " +
                   "but resource does not belong to the Resource Group. Ignoring allocation.";
      logger.error( msg );
      
      return false;
    }
    
    // A resource that is in the group but not available is refused as well; both checks log an
    // error and return false.
    if ( !isResourceAvailableForAllocation( resource.getId() ) )
    {
      String msg = "[resource " + resource.getId() + "]: " + resource.getName() + " has been allocated when processing allocation request for " +
                   groupMsg + "[group " + resourceGroup.getId() + "]: " + resourceGroup.getName() + ", " +
                   "but resource is not available for allocation. Ignoring allocation.";                 
      
      logger.error( msg );
      
      return false;
    }
    
    return true;
  }
  
  private void allocateResourceForQueueItem( ResourceGroup resourceGroup, Resource resource, ResourceGroupQueueItem queueItem )
  {
    long tokenId = queueItem.getTokenId();
    CustomToken token = getToken( tokenId );
    
    // Also removed here because the queue item may still be in the queue when it is chosen; the
    // lookup entry goes with it.
    resourceGroup.getQueue().remove( queueItem );
    context.queuedTokenLookup.remove( tokenId );
    
    // The user is keyed by token id and remembers the group, which releaseToken and
    // storeProcessStatusLog rely on.
    ResourceUser user = new ResourceUser( queueItem.getTokenId(), resourceGroup.getId() );
    resource.addUser( user );
    
    // Moving the group to the end of the resource's ordered list puts the group just served last
    // in line when notifyQueuesByResource walks that list.
    resource.getOrderedListOfResGroups().remove( resourceGroup );
    resource.getOrderedListOfResGroups().add( resourceGroup );
    
    storeProcessQueuedLog( resourceGroup, resource, queueItem, token );
    
    // The event gets a copy of the resource and an allocation key generated from that copy; it is
    // sent asynchronously, so receivers never touch the live resource.
    Resource clone = new Resource( resource );
    String allocationKey = context.allocationKeyService.generateAllocationKey( clone );
    ResourceAcquiredEvent resAcqEvent = new ResourceAcquiredEvent( token, clone, allocationKey );
    context.mediator.sendAsync( resAcqEvent );
    
    String resType = ( resourceGroup.isInternallyAcquired() ) ? "" : "externally acquired ";
    logger.info( token + " assigned " + resType + "resource [" + resource.getId() + "]: " + resource.getName() + " via group [" + resourceGroup.getId() + "], " +
                 resource.getUserCount() + " users" );
  }
  
  void notifyQueuesByResource( long resourceId )
  {
    ResourceContainer container = context.resources.get( resourceId );
    if ( container == null )
      return;
    
    // Groups are notified in list order, which allocateResourceForQueueItem keeps with the most
    // recently served group last; groups without a container are skipped.
    List<ResourceGroup> orderedGroupList = container.getResource().getOrderedListOfResGroups(); 
    if ( orderedGroupList != null )
    {
      for ( ResourceGroup group : orderedGroupList )
      {
        logger.debug( "notifying: " + group.getName() );
        
        ResourceGroupContainer rgContainer = context.resourceGroups.get( group.getId() );
        if ( rgContainer != null )
          rgContainer.notifyQueue();
      }
    }    
  }  
  
  private void storeProcessQueuedLog( ResourceGroup resourceGroup, Resource resource, ResourceGroupQueueItem queueItem, CustomToken token )
  {
    // force resource and resourceGroup to be DetachedEntity    
    ResourceGroup cloneGroup = new ResourceGroup( resourceGroup.getId() );
    Resource cloneResource = null;
    if ( resource != null )
      cloneResource = new Resource( resource.getId() );

    // The log spans from the moment the item was queued until now, covering the time spent
    // waiting.
    Date startTime = queueItem.getQueuedDate();
    Date endTime = new Date();    
    
    // The token's own current node is logged, while storeProcessStatusLog takes the node from its
    // caller.
    WorkflowProcessStatusLogEvent event = new WorkflowProcessStatusLogEvent( true, token, token.getNode(), null,
                                                                             cloneGroup, cloneResource, startTime, endTime, 
                                                                             token.getStatus(), token.getRequestedStatus() );
    context.mediator.sendAsync( event );
  }  
  
  private void storeProcessStatusLog( Resource resource, ResourceUser user, CustomToken token, Node node )
  {
    // The group comes from the user record, the group through which the resource was allocated.
    long resourceGroupId = user.getResourceGroupId();
    // force resource and resourceGroup to be DetachedEntity    
    ResourceGroup cloneGroup = new ResourceGroup( resourceGroupId );
    Resource cloneResource = new Resource( resource.getId() );

    // Start is when the token began using the resource, so the log spans the time it held it.
    Date startTime = user.getUsageStartDate();
    Date endTime = new Date();    
    
    WorkflowProcessStatusLogEvent event = new WorkflowProcessStatusLogEvent( false, token, node, null,
                                                                             cloneGroup, cloneResource, startTime, endTime, 
                                                                             token.getStatus(), token.getRequestedStatus() );
    context.mediator.sendAsync( event );
  }  
  
  private CustomToken getToken( long tokenId )
  {
    // The persistence service is looked up again on every call, and may return null for an unknown
    // token id, which isValidQueuedToken handles.
    IPersistenceService service = ServiceRegistry.getDefault().lookup( IPersistenceService.class );
    return service.getToken( tokenId );
  }  
}
