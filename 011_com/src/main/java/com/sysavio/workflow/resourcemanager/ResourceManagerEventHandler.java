/*
 * Turns incoming workflow and resource events into calls on the shared context's queue manager,
 * state manager and lifecycle manager. An acquire request is checked against the target group's
 * protection key and then either queued or rejected. Pause, cancel and token-failure events take
 * the token out of its group queue and release it, while priority changes move a queued token
 * within its queue. Node timeouts either fail the token's resource or forward the timeout, and
 * task status events either dequeue the token or try to allocate a resource to it. Outcomes go out
 * through the context's mediator with sendAsync.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.auth.domain.IProtectionKeyAware;
import com.sysavio.workflow.auth.domain.ProtectionKey;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.driver.event.NodeTimeoutEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.message.TaskCompleteEvent;
import com.sysavio.workflow.driver.event.message.TaskStatusEvent;
import com.sysavio.workflow.driver.event.message.TaskUpdateEvent;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.event.AcquireResourceEvent;
import com.sysavio.workflow.resourcemanager.event.ForwardedNodeTimeoutEvent;
import com.sysavio.workflow.resourcemanager.event.ReleaseResourceEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceAllocationFailedEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceFailedEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceRequestRejectedEvent;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.Set;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

class ResourceManagerEventHandler {
	
	private static final Logger logger = Logger.getLogger(ResourceManagerEventHandler.class);
	
	private ResourceManagerContext context;

	ResourceManagerEventHandler(final ResourceManagerContext context) {
		this.context = context;
	}
	
	/**
	 * Handles {@link AcquireResourceEvent}.
	 * @param event the {@link AcquireResourceEvent} instance that needs to be processed.
	 */
	void handleAcquireResourceEvent(final AcquireResourceEvent event) {
		// Start time used only for the logged queuing delay.
		final long t0 = System.currentTimeMillis();
		final Token token = event.getToken();
		final long tokenId = token.getId();
		final Long resourceGroupId = event.getResourceGroupId();

		// A null or unknown group id skips the key check entirely and goes straight to a rejection
		// event.
		if ((resourceGroupId != null) && this.context.resourceGroups.containsKey(resourceGroupId)){
    		final ResourceGroupContainer container = this.context.resourceGroups.get(resourceGroupId);
		    final ResourceGroup resourceGroup = container.getResourceGroup();
    		final int protectionKeyId = resourceGroup.getProtectionKeyId();
    		boolean isValid = false;
    		
    		// Tokens that are not IProtectionKeyAware keep null here, so isValid stays false and
    		// the request is rejected.
    		Set<ProtectionKey> protectionKeys = null;
    		if(token instanceof IProtectionKeyAware) {
    		    protectionKeys = ((IProtectionKeyAware) token).getProtectionKeys();
            }
    		
    		if (protectionKeys != null) {
    			// An empty key set passes only when the group's key id is -1. For example, a token
    			// with no keys asking for a group with key 5 gets no loop iterations and is
    			// rejected. A token with keys {3, 5} asking for the same group matches on 5 and is
    			// queued.
    			isValid = (protectionKeys.size() == 0) && (protectionKeyId == -1);
    			if (!isValid) {
	    			for (final ProtectionKey protectionKey : protectionKeys) {
	    				// if the token protection key and the rg protection key match
	    				if (protectionKey.getId() == resourceGroup.getProtectionKeyId()) {
	    					isValid = true;
	    					break;
	    				}
	    			}
    			}
    		} 
    		
    		if (isValid) {
    			final String allocationKey = event.getResourceAllocationKey();
    			this.context.queueManager.queueToken(resourceGroup.getId(), tokenId, allocationKey);	
    			// Integer division truncates to whole seconds, so 2500 ms logs as 2 and anything
    			// under 1000 ms logs as 0.
    			final long delay = (System.currentTimeMillis() - t0)/1000;
    			final int size = resourceGroup.getQueue().size();
    			final String name = resourceGroup.getName();
    			final long id = resourceGroup.getId();
    			logger.info(token + " added to group [" + id + "] " + name + " in ~" + delay + " sec, size " + size);
    		} else {
    			rejectRequest(token);
    		}
    	} else {
    		logger.error("Received an Acquire Resource Event for Token[" + tokenId + "]" + 
			" which is not mapped to a Resource Group or mapped to an invalid group.");
    		this.context.mediator.sendAsync(new ResourceRequestRejectedEvent(token));
    	}
	}
	
	/**
	 * Logs the mismatch and sends a rejection. The log line reads the token's node and process
	 * definition, so both must be reachable.
	 */
	private void rejectRequest(final Token token) {
        logger.warn(token + " (" + token.getNode().getName() + ") of template " 
			+ token.getProcessInstance().getProcessDefinition().getName() + 
			" and mapped Resource Group have different protection keys.");
		final ResourceRequestRejectedEvent event = new ResourceRequestRejectedEvent(token);
		this.context.mediator.sendAsync(event);
	}


	/**
	 * Handles {@link ReleaseResourceEvent}.
	 * @param event the {@link ReleaseResourceEvent} instance that needs to be processed.
	 */
	void handleReleaseResourceEvent(final ReleaseResourceEvent event) {
		// The cast assumes a CustomToken and throws ClassCastException for any other Token type.
		// The event's node is passed on with the token.
		final CustomToken token = (CustomToken)event.getToken();
		this.context.queueManager.releaseToken(token, event.getNode());
	}
	
    /**
     * Handles a pause work order event.
     * @param event the {@link WorkflowProcessEvent} instance that needs to be processed.
     */
    void handlePauseWorkOrderEvent(final WorkflowProcessEvent event) {
        handleWorkOrderNotRunning(event);
    }
    
    /**
     * Handles a cancel work order event.
     * @param event the {@link WorkflowProcessEvent} instance that needs to be processed.
     */
    void handleCancelWorkOrderEvent(final WorkflowProcessEvent event) {
        handleWorkOrderNotRunning(event);
    }

    /**
     * Handles a token failed event.
     * @param event the {@link WorkflowProcessEvent} instance that needs to be processed.
     */
    void handleTokenFailedEvent(final WorkflowProcessEvent event) {
        handleWorkOrderNotRunning(event);
    }
    
    /**
     * Shared by pause, cancel and token failure. The token is dequeued only if the lookup maps it
     * to a group, but it is released in every case.
     */
    private void handleWorkOrderNotRunning(final WorkflowProcessEvent event) {
        final CustomToken token = (CustomToken)event.getToken();
        
        final ResourceGroupContainer container = getResourceGroupForToken(token);
        if ( container != null ) {
            final long resourceGroupId = container.getResourceGroup().getId();
            this.context.queueManager.dequeueToken(resourceGroupId, token);
        }
        this.context.queueManager.releaseToken(token);
    }
    
    /**
     * Handles a priority changed event.
     * @param event the {@link WorkflowProcessEvent} instance that needs to be processed.
     */
    void handlePriorityChangedEvent(final WorkflowProcessEvent event) {
        final CustomToken token = (CustomToken)event.getToken();
        // Only tokens still in QUEUED status are repositioned. Any other status, or a token with
        // no group in the lookup, is ignored.
        if (token.getStatus() != ProcessStatus.QUEUED) {
        		return;
        }
        final long tokenId = token.getId();
        final ResourceGroupContainer container = getResourceGroupForToken(token);
        
        if (container == null)
        { 
        	return;
        }
        final long resourceGroupId = container.getResourceGroup().getId();
        this.context.queueManager.repositionQueuedToken(resourceGroupId, tokenId);
    }


    void handleNodeTimeoutEvent(final NodeTimeoutEvent event) {
        final Token token = event.getToken();
        final Node node = event.getNode();
        
        if (token == null) {
            logger.error("There is no token associated with the NodeTimeoutEvent.");
            return;
        }
        final ResourceContainer container = this.context.findResourceByToken(token.getId());
        if (container != null) {
            final Resource resource = container.getResource();
            // A resource that does not ignore timeouts is failed, and it is persisted only if
            // failResource reports a state change. The ResourceFailedEvent is sent either way.
            if (!resource.getIgnoreTimeout()) {
                final boolean stateChanged = this.context.stateManager.failResource(container);  
                if (stateChanged) {
                    this.context.storeResource(resource.getId());
                    logger.info("[Resource] " + token + ", timeout has triggered Resource " + 
                        resource + " Error State.");
                }
                // The event carries the result of cloneResource rather than the container's own
                // Resource instance.
                final Resource clone = this.context.manager.cloneResource(resource);
                this.context.mediator.sendAsync(new ResourceFailedEvent(this, token, node, clone));
			} else {
                // When the resource ignores timeouts, the original timeout event is wrapped and
                // forwarded with the resource instead of failing it.
                final Resource clone = this.context.manager.cloneResource(resource);
                this.context.mediator.sendAsync(new ForwardedNodeTimeoutEvent(event, token, node, clone));					
            }
        } else {
            // A token that no resource lists as a user only produces a warning, and no event is
            // sent.
            final long processId = token.getProcessInstance().getId();
            final long nodeId = token.getNode().getId();
            logger.warn("There is no resource associated with Process[" + processId + "]," +
                " Node[" + nodeId + "], ignoring the timeout event.");
        }
    }
    
    /**
	 * Handles {@link TaskStatusEvent}.
	 * @param event the {@link TaskStatusEvent} instance that needs to be processed.
	 */
	void handleTaskStatusEvent(final TaskStatusEvent event) {
		// Only TaskUpdateEvent and TaskCompleteEvent get a name. Every other TaskStatusEvent
		// returns here untouched, and the name itself is not used further.
		final String eventName = getEventName(event);
		if (eventName == null)
		{
			return;
		}
		
		final IMessageUID uid = event.getMessage().getMessageUID();


		final CustomToken token = (CustomToken)event.getToken();
		final ResourceGroupContainer container = getResourceGroupForToken(token);
		
		if (container == null) {
			logger.debug(token + " is not in any group's queue, ignoring " + uid);
			return;			
		}
		final ResourceGroup resourceGroup = container.getResourceGroup();
		
		// Groups flagged as internally acquired are skipped with a warning, so only the other
		// groups react to task status messages.
		if (resourceGroup.isInternallyAcquired()) {
			logger.warn(token + " is not queued for the externally acquired resource group " + resourceGroup.getName() + ", ignoring " + uid);
			return;
		}
		
		if (event.hasFailed()) {
			this.context.queueManager.dequeueToken(resourceGroup.getId(), token);
			logger.warn(token + ", dequeued due to failure notification " + uid);			
		} else {
			// The external source is turned into a connection string, which tryToAllocate uses to
			// pick the resource in the token's group.
			final String connectionString = DeviceTypeUtil.getConnectionString(event.getExternalSource());
			final boolean allocated = this.context.queueManager.tryToAllocate(resourceGroup.getId(), connectionString, token.getId());
            if (!allocated) {
                // If allocation fails, the resource is looked up by the same connection string
                // within the group, and the failure event carries that lookup result with the
                // original message and token.
                final Resource resource = this.context.manager.getResourceByConnectionString(connectionString, resourceGroup.getId());
                this.context.mediator.sendAsync(new ResourceAllocationFailedEvent(this, resource, event.getMessage(), event.getToken()));
            }
		}
	}
    
    /**
     * Handles {@link ServiceEvent} events.
     * @param e the received {@link ServiceEvent} instance that needs to be handled.
     */
    void handleServiceEvent(final ServiceEvent e) {
        // Only the STARTED event of the service named "Process Manager" triggers group
        // initialization. Other services and other events are ignored.
        if ("Process Manager".equals(e.getService().getServiceName()) &&
			(e.getEvent() == ServiceEvents.STARTED)) {
            this.context.lifeCycleManager.initializeResourceGroups();
        }
    }
	
	/**
	 * Returns an event name for a TaskStatusEvent instance.
	 * @param event the TaskStatusEvent instance for which an event name is queried for.
	 * @return the event name for the given TaskStatusEvent instance.
	 */
	private String getEventName(final TaskStatusEvent event) {
		String eventName = null;
		
		if (event instanceof TaskUpdateEvent) {
			eventName = "Task Status Update Event";
		} else if (event instanceof TaskCompleteEvent) {
			eventName = "Task Complete Event";
		}
		
		return eventName;
	}
		
	/**
	 * Returns a ResourceGroup for a given Token.
	 * @param token the Token for which a ResourceGroup needs to be returned.
	 * @return ResourceGroupContainer instance that represents the ResourceGroup for the given token. 
	 * Returns null if there is no such ResourceGroup.
	 */
	private ResourceGroupContainer getResourceGroupForToken(final Token token) {
        // Delegates to the context, which goes through queuedTokenLookup, so only tokens recorded
        // there resolve to a group.
        return this.context.getResourceGroupForToken(token);
    }
}
