package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;

import org.apache.log4j.Logger;

/**
 * Encapsulates Resource state management.  See ResourceState for allowable
 * Resource State transitions.
 * <br /><br />
 * Note: ResourceState transitions are only allowed through methods on this class,
 * services external to this class must not change the state of a 
 * resource directly.
 * <br /><br />
 * This class is intended primarily for use by ResourceManager.
 * 
 */
final class ResourceStateManager {
	
	private static final Logger logger = Logger.getLogger(ResourceStateManager.class);
	
	private ResourceManagerContext context;
	
	ResourceStateManager(ResourceManagerContext context) {
		this.context = context;
	}
	
	/**
	 * Bring the given Resource online (start initialization)
	 * @param container the resource container
	 * @return does this method call change the state of the
	 * resource (used to determine if dispatching of resources should be attempted).
	 */
	boolean initializeResource(ResourceContainer container) {
		// Callers use the returned flag to decide whether to try dispatching, so it is true once
		// the state moves to INITIALIZING, even if a strategy finishes later.
		boolean stateChanged = false;
		Resource resource = container.getResource();
		ResourceState opState = resource.getOperationalState();
		ResourceState adminState = resource.getAdministrationState();
		// if administratively online or there are still users then we should be online
		if(ResourceState.ONLINE == adminState || resource.getUserCount() > 0) {
			// we can only bring a resource online if it was offline or failed a heart beat
			if(ResourceState.OFFLINE == opState  || ResourceState.HEARTBEAT_ERROR == opState) {
				// The log line is written before the state is set so it can show the old state
				// next to the new one.
				logStateChange(resource, ResourceState.INITIALIZING);
				// The state is set before the strategy runs, because a strategy that reports
				// success right away needs INITIALIZING in place or completeInitialization does
				// nothing.
				resource.setOperationalState(ResourceState.INITIALIZING);
				stateChanged = true;
				// if there is an initialization strategy let it handle initialization, 
				// otherwise go ahead and make the resource online
				if(null != container.getInitializationStrategy()) {
					container.getInitializationStrategy().initializeResource();
				} else {
					// With no strategy the resource goes straight from INITIALIZING to ONLINE in
					// this same call.
					completeInitialization(container);
				}
			}
		}
		return stateChanged;
	}
	
	/**
	 * Helper method that brings a resource online, can only be called if the resource
	 * is in an initializing state
	 * @param container the container of the resource to bring online
	 * @return did this call bring the resource online
	 */
	private boolean completeInitialization(ResourceContainer container) {
		boolean stateChanged = false;
		Resource resource = container.getResource();
		// if there is an initialization strategy it needs to be cancelled if it isn't
		if(null != container.getInitializationStrategy()) {
			// The strategy is stopped whether or not it is still running, so a strategy that
			// reports success is also shut down.
			container.getInitializationStrategy().stopInitializingResource();
		}
		
		// Success only counts from INITIALIZING; a late success after the resource went offline or
		// failed leaves the state unchanged.
		if (ResourceState.INITIALIZING == resource.getOperationalState()) {
			logStateChange(resource, ResourceState.ONLINE);
			resource.setOperationalState(ResourceState.ONLINE);
			stateChanged = true;
			// start background heart beat polling
			if(null != container.getHeartBeatStrategy()) {
				container.getHeartBeatStrategy().startHeartBeatMonitor();
			}
			// notify background queue processing
			context.queueManager.notifyQueuesByResource(resource.getId());
		}
		return stateChanged;
	}
	
	/**
	 * If no checked out resources or next in line exists (reserves), take
	 * our resouece offline.
	 * @return did this call take the resource offline.
	 */
	boolean tryTakeResourceOffline(ResourceContainer container) {
		boolean stateChanged = false;
		Resource resource = container.getResource();
		// The operational state is changed only when the admin state is OFFLINE and the resource
		// is not already OFFLINE, INACTIVE or INVALID.
		if (ResourceState.OFFLINE == resource.getAdministrationState()
			&& ResourceState.OFFLINE != resource.getOperationalState()
				&& ResourceState.INACTIVE != resource.getOperationalState()
					&& ResourceState.INVALID != resource.getOperationalState()) {
			// A resource with users still holding it stays up until the count reaches zero; a
			// later call must retry.
			if(resource.getUserCount() == 0) {
				stateChanged = takeResourceOffline(container);
			}
		}
		return stateChanged;
	}
	
	/**
	 * Take a resource offline
	 * @return <code>true</code> if this call takes the resource offline
	 */
	boolean takeResourceOffline(ResourceContainer container) {
		// This always sets OFFLINE and returns true, whatever the current state or user count;
		// tryTakeResourceOffline holds the guards.
		Resource resource = container.getResource();
		// if this Resource has an initialization strategy that is currently initializing,
		// we must stop it from initializing
		if((null != container.getInitializationStrategy()) && (container.getInitializationStrategy().isInitializing())) {
			container.getInitializationStrategy().stopInitializingResource();
		}
		// Heart beat monitoring is stopped so that a late failure cannot move an offline resource
		// to HEARTBEAT_ERROR.
		if(null != container.getHeartBeatStrategy()) {
			if(container.getHeartBeatStrategy().isMonitoringHeartBeats()) {
				// stop monitoring heart beats
				container.getHeartBeatStrategy().stopHeartBeatMonitor();
			}
		}
		logStateChange(resource, ResourceState.OFFLINE);
		resource.setOperationalState(ResourceState.OFFLINE);
		return true;
	}
	
	/**
	 * Signals that initialization of the given Resource has completed successfully
	 * @param container the resource container
	 * @return Did this call change the state of the resource
	 *  (used to determine if dispatching of resources should be attempted).
	 */
	boolean handleInitializationSuccess(ResourceContainer container) {
		boolean stateChanged = false;
		if(null != container) {
			stateChanged = completeInitialization(container);
		}
		return stateChanged;
	}
	
	/**
	 * Signals that initialization of the given Resource has failed for any reason
	 * @param container the resource container
	 * @return did this call change the state of the resource
	 */
	boolean handleInitializationFailure(ResourceContainer container) {
		boolean stateChanged = false;
		if(null != container) {
			// if there is an initialization strategy it needs to be cancelled if it isn't
			if(null != container.getInitializationStrategy()) {
				container.getInitializationStrategy().stopInitializingResource();
			}
			
			// an initialization strategy may report a failure after it has already
			// completed initialization successfully, so only fail a resource that is initializing
			Resource resource = container.getResource();
	        // A success that arrived first has already moved the state to ONLINE, so a failure
	        // reported after it is ignored.
	        if (ResourceState.INITIALIZING == resource.getOperationalState()) {
	        	logStateChange(resource, ResourceState.INITIALIZATION_ERROR);
	        	resource.setOperationalState(ResourceState.INITIALIZATION_ERROR);
	        	stateChanged = true;
	        }
		}
        return stateChanged;
	}
	
	/**
	 * Signal that we got a successfull heart beat from a resource that was not
	 * responding to heart beats previously
	 * @param container the container of the resource that is alive again
	 * @return did this call change the state of the resource
	 */
	boolean handleHeartBeatSuccess(ResourceContainer container) {
		boolean stateChanged = false;
		if(null != container) {
			Resource resource = container.getResource();
			// Only a resource in HEARTBEAT_ERROR is reinitialized; in any other state a success
			// changes nothing.
			if (ResourceState.HEARTBEAT_ERROR == resource.getOperationalState()) {
				if (null != container.getHeartBeatStrategy()) {
					if (container.getHeartBeatStrategy().isMonitoringHeartBeats()) {
						// stop heart beats while we initialize
						container.getHeartBeatStrategy().stopHeartBeatMonitor();
					}
				}
				// initializeResource starts the monitor again through completeInitialization once
				// the resource is ONLINE.
				stateChanged = initializeResource(container);
			}
		}
		return stateChanged;
	}
	
	/**
	 * Signal that we could not get a successful heartbeat from a resource.  This method
	 * will mark the resource as not available by setting its state to HEARTBEAT_ERROR.
	 * @param container the container of the resource that didn't respond to a heart beat
	 * @return did this call change the state of the resource
	 */
	boolean handleHeartBeatFailure(ResourceContainer container) {
		boolean stateChanged = false;
		if(null != container) {
			Resource resource = container.getResource();
			// to change state due to a heart beat failure we must be online, any other state 
			// and the state change is invalid (we don't care that a resource didn't respond to 
			// a heart beat if we are initializing the resource currently, or some other state)
			if (ResourceState.ONLINE == resource.getOperationalState()) {
				logStateChange(resource, ResourceState.HEARTBEAT_ERROR);
				resource.setOperationalState(ResourceState.HEARTBEAT_ERROR);
				stateChanged = true;
			}
		}
		return stateChanged;
	}
	
	/**
	 * Fail this Resource manually.
	 * @return true if the resource failed, false if the resource is offline
	 */
	boolean failResource(ResourceContainer container) {
		boolean stateChanged = false;
		if(null != container) {
			Resource resource = container.getResource();
	        // Any state except OFFLINE, including ERROR itself, is moved to ERROR, and the flag is
	        // true even when the state was already ERROR.
	        if (resource.getOperationalState() != ResourceState.OFFLINE) {
	        	logStateChange(resource, ResourceState.ERROR);
	        	resource.setOperationalState(ResourceState.ERROR);
	        	stateChanged = true;
	        }
		}
        return stateChanged;
	}
	
	/**
	 * Log a change in resource state
	 * @param newState the new state
	 */
	private void logStateChange(Resource resource, ResourceState newState) {
		// A state set again to the same value is not logged.
		if (resource.getOperationalState() == newState) {
			return;	// Not really changing
		}
		logger.info("Resource " + resource + ": " + resource.getOperationalState().getStateName()
						+ " -> " + newState.getStateName());
	}
}
