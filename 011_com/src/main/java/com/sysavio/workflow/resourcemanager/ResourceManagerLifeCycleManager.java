package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.auth.IAuthorizationManager;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.queue.monitor.IQueueMonitor;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.pluginmanager.PluginManagement;
import com.sysavio.workflow.pluginmanager.entities.FailureDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ManagementDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceGroupDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceTypeDAI;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueueItem;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Support class to manage lifecycle related tasks for the Resource Manager.
 */
class ResourceManagerLifeCycleManager {
	/**
	 * Logger for recording activity in this class.
	 */
	private static final Logger logger = Logger.getLogger(ResourceManagerLifeCycleManager.class);
	
	/** The amount of time to wait for a thread to terminate before a retry. */
	private static final long THREAD_SHUTDOWN_TIMEOUT = 30000l;
	
	/** The number of time to retry a request to shutdown. */
	private static final int THREAD_SHUTDOWN_RETRY = 3;
	
	/** Data attached to the Resource Manager. */
	private ResourceManagerContext context;
	
	/** State flag indicating whether or not the Resource Manager has been initialized. */
	private boolean isInitialized = false;
	
	/** System Resources Name (for license validation). */
	private static final String SYSTEM_RESOURCES = "systemResources";
	
	/** Human Resource Name (for license validation). */
	private final static String HUMAN_RESOURCE = "humanResource";
	
	/** MBean domain and type information. */
	private static final String MBEAN_NAME = "com.sysavio.watchpoint:type=Queue,name=Resource Group ";
	
	// =============== Constructor ===============
	
	/**
	 * Constructor.
	 * @param context Data attached to the Resource Manager.
	 */
	ResourceManagerLifeCycleManager(ResourceManagerContext context) {
		this.context = context;
	}
	
	// =============== Public Methods ===============
	
	/**
	 * Initialize the Resource Manager.
	 * @throws InvalidLicenseException
	 */
	public void initialize() throws InvalidLicenseException {
		// Repeated calls return early; the flag is set only at the end, so if an earlier step
		// throws, a later call starts initialization again from the beginning.
		if (isInitialized) return;
		
		logger.debug("Initializing the Resource Manager...");
		context.mediator = DefaultMediator.getInstance();
		context.pluginManager = ServiceRegistry.getDefault().lookup(PluginManagement.class);
		
		// initialize the resource / group caches
		initializeCache();
		initializeResources();
		
		// register the manager as an listener on the Mediator bus
		context.mediator.register(context.manager);
		
		isInitialized = true;
		logger.info("Successfully initialized the Resource Manager.");
	}
	
	/**
	 * Initialize the Resource / Group / Type Cache.
	 * @throws InvalidLicenseException
	 */
	private void initializeCache() throws InvalidLicenseException {
		logger.debug("Initializing the Resource Manager Cache...");
		Session currentSession = context.getCurrentSession();
		// Types, groups and resources are cached in one transaction. Types come first because
		// group creation looks them up in context.resourceTypes. A RuntimeException rolls back
		// everything and is rethrown. InvalidLicenseException is checked, so it is not caught here
		// and skips both the commit and the rollback.
		try {
			currentSession.beginTransaction();
			cacheResourceTypes();
			cacheResourceGroups();
		    cacheResources();
			currentSession.getTransaction().commit();
		} catch(RuntimeException ex) {
            context.rollbackTransaction(currentSession.getTransaction());
            throw(ex);
		}
		logger.info("Successfully initialized the Resource Manager Cache with all active Resources, Groups and Types.");
	}
	
	/**
	 * Initialize the state of all resources.
	 */
	private void initializeResources() {
		for(ResourceContainer resContainer : context.resources.values()) {
			context.stateManager.initializeResource(resContainer);
			context.storeResource(resContainer.getResource().getId());
		}
	}
	
	/**
	 * Initialize the queues for all Resource Groups.
	 */
	void initializeResourceGroups() {
		for(ResourceGroupContainer rgContainer : context.resourceGroups.values()) {
			ResourceGroup resourceGroup = rgContainer.getResourceGroup();
			
			for (ResourceGroupQueueItem queueItem : resourceGroup.getQueue()) {
				context.queuedTokenLookup.put(queueItem.getTokenId(), resourceGroup.getId());
			}
			rgContainer.start();
		}
	}
	
	/**
	 * Collect all the resource type information from the Resource Type DAO and the Plugins.
	 */
	private void cacheResourceTypes() {
		ResourceTypeDAI rtDAI = context.daoFactory.getResourceTypeDAO();
		List <ResourceType> resourceTypeList = rtDAI.findAll();
		
		// match up the activate resource types
		List<ResourceTypeDescriptor> descs = context.pluginManager.getResourceTypeDescriptors();
		// Every active descriptor is written back to the database, either created when no stored
		// type has the same systemId or updated in place. This makes the plugin the source of name
		// and connection types.
		for(ResourceTypeDescriptor desc : descs) {
			ResourceType match = null;
			for (ResourceType resourceType : resourceTypeList) {
				if (desc.getSystemId().equals(resourceType.getSystemId())) {
					match = resourceType;
					break;
				}
			}
			ResourceType resourceType = createResourceType(desc, match);
			resourceType = (match == null ? rtDAI.create(resourceType) : rtDAI.update(resourceType));
			context.resourceTypes.put(resourceType.getId(), resourceType);
		}
		
		// match up the nonlicensed resource types
		List<ResourceTypeDescriptor> nonLicDescs = context.pluginManager.getNonLicensedDescriptors();
		List<Long> nonLicensedTypeIds = new ArrayList<Long>();
		for(ResourceTypeDescriptor desc : nonLicDescs) {
			ResourceType match = null;
			for (ResourceType resourceType : resourceTypeList) {
				if (desc.getSystemId().equals(resourceType.getSystemId())) {
					match = resourceType;
					break;
				}
			}
			ResourceType resourceType = createResourceType(desc, match);
			resourceType = (match == null ? rtDAI.create(resourceType) : rtDAI.update(resourceType));
			nonLicensedTypeIds.add(resourceType.getId());
			context.inactiveResourceTypes.put(resourceType.getId(), resourceType);
		}
		
		// set up the non defined resource types
		for (ResourceType resourceType : resourceTypeList) {
			if (!context.resourceTypes.containsKey(resourceType.getId()) &&
				!nonLicensedTypeIds.contains(resourceType.getId())) {
				String msg = "The Resource Type: " + resourceType.getSystemId() + " - " + resourceType.getName() + " [" + resourceType.getId() + "] is not defined by a plugin, and is being marked inactive.";
				logger.warn(msg);
				context.pluginManager.addMissingResourceTypeDescriptor(resourceType);
				context.inactiveResourceTypes.put(resourceType.getId(), resourceType);
			}
    	}
	}
	
	/**
	 * Collect all the resource information from the Resource DAO and the Plugins.
	 * @throws InvalidLicenseException 
	 */
	private void cacheResources() throws InvalidLicenseException {
		ResourceDAI resDAI = context.daoFactory.getResourceDAO();
		
		List<Resource> resourceList = resDAI.findByActive(true);
		
		int availSystemRes = context.validator.getNumOfLicResources(SYSTEM_RESOURCES);
		int availHumanRes = context.validator.getNumOfLicResources(HUMAN_RESOURCE);

		int sysResCount = 0;
		int humanResCount = 0;
		
		// Each active resource gets a state in this order of precedence: a non-licensed type makes
		// it INVALID; a type that no plugin declares makes it INACTIVE; systemId "04" counts
		// against the human licence pool; "PM" is never counted; anything else counts against the
		// system pool. For example, with 2 licensed system resources, the first two eligible ones
		// become OFFLINE and the third becomes INVALID. Which resources get licences therefore
		// depends on the order findByActive returns them.
		for (Resource resource : resourceList) {
			String systemId = resource.getResourceType().getSystemId();
			ResourceTypeDescriptor desc = context.pluginManager.getResourceTypeDescriptor(systemId);
    		ResourceTypeDescriptor nonLicDesc = context.pluginManager.getNonLicensedDescriptor(systemId);
	   			
			ResourceState state;
			
			if (nonLicDesc != null) {
				state = ResourceState.INVALID;
    		} else if (desc == null) {
				state = ResourceState.INACTIVE;
			} else if (systemId.equals("04")) {
				if (humanResCount >= availHumanRes) {
					state = ResourceState.INVALID;
				} else {
					state = ResourceState.OFFLINE;
					humanResCount++;
				}
			} else if (systemId.equals("PM")) {
				state = ResourceState.OFFLINE;
			}else {
				if (sysResCount >= availSystemRes) {
					state = ResourceState.INVALID;
				} else {
					state = ResourceState.OFFLINE;
					sysResCount++;
				}
			}
			resource.setOperationalState(state);
			logger.debug(resource.getName() + " set to " + state.getStateName());
			// The entity returned by update is the one cached, not the instance that was loaded.
			resource = resDAI.update(resource);
	        ResourceContainer resContainer = new ResourceContainer(resource, context.manager);
	        context.resources.put(resource.getId(), resContainer);
		}
		
		// These totals count only resources that were granted a licence in the loop above.
		context.setNumOfActiveHumanResources(humanResCount);
		context.setNumOfActiveSystemResources(sysResCount);
	}
	
	/**
	 * Collect all the resource group information from the Resource Group DAO and the Plugins. 
	 */
	private void cacheResourceGroups() {
		logger.debug("ResourceManagerLifeCycleManager.cacheResourceGroups()");
		ResourceGroupDAI rgDAI = context.daoFactory.getResourceGroupDAO();
		ResourceDAI resDAI = context.daoFactory.getResourceDAO();
		
		List<ResourceGroup> resourceGroupList = rgDAI.findAll();
		
		// delete all group to resource associations that are inactive resources
		for(ResourceGroup resourceGroup : resourceGroupList) {
			// Iterates over a copy because removeResource changes the group's own collection.
			HashSet<Resource> resources = new HashSet<Resource>( resourceGroup.getResources() ); // prevent concurrent modification exception
			
			for (Resource resource : resources) {
				if (!resource.getActive()) {
					resourceGroup.removeResource(resource);
					
					// The resource is loaded again by key and all of its group links are cleared,
					// so the association is removed from both sides.
					Resource storedResource = resDAI.findByKey( resource.getId() );
					storedResource.removeAllResourceGroups();
					resDAI.update(storedResource);
				}	
			}
		}
		
		// any resource groups in the database which are not in the plugin set are flagged as missing
		for(ResourceGroup rg : resourceGroupList) {
			if (context.pluginManager.getResourceGroupDescriptor(rg.getName()) == null) {
				context.pluginManager.notifyMissingResourceGroup(rg.getName(), rg.getResourceType().getSystemId());
			}
		}
		
		List<ResourceGroupDescriptor> resourceGroupDescList = context.pluginManager.getResourceGroupDescriptors();
		
		if (resourceGroupDescList != null) {
			for (ResourceGroupDescriptor descriptor : resourceGroupDescList) {
				ResourceType resourceType = getResourceType(descriptor.getSystemId());
				
				// An unknown type is reported, but processing goes on: no new group is created for
				// it, and for an existing group validateUpdate rejects it because the type
				// differs.
				if (resourceType == null) {
					String message = "Resource Type for System ID: " + descriptor.getSystemId() + " is inactive or not found in database";
					context.pluginManager.notifyUnacceptedResourceGroupDescriptor(descriptor, message);
				}
				
				// retrieve specific resource group from list
				ResourceGroup rg = getResourceGroup(descriptor.getName(), resourceGroupList);
				
				// the group does not exist in the database so we create a new one
				if (rg == null) {
					if (resourceType != null) {					
						IAuthorizationManager auth = ServiceRegistry.getDefault().lookup(IAuthorizationManager.class);
						// The true flag is passed here and in copy, while validateUpdate passes
						// false and treats -1 as "no such key".
						int protectionKeyID = auth.getProtectionKeyIDForName(descriptor.getAccessLevel(), true);
						logger.debug("Creating resource group: " + descriptor.getName() + " in database");
						
						// Newly created groups are appended so they also get containers and MBeans
						// below.
						resourceGroupList.add(rgDAI.create(convertToResourceGroup(descriptor, resourceType, protectionKeyID)));
					} 
				} else {	
					// the group exists in the database and an update must be performed
					Collection<String> validationFailureMessages = validateUpdate(descriptor, resourceType, rg);
					if (validationFailureMessages.size() > 0) {
						context.pluginManager.notifyUnacceptedResourceGroupDescriptor(descriptor, validationFailureMessages);
					} else {
						copy(descriptor, rg);
						logger.debug("Updating resource group: " + rg.getName() + " in database");
						rgDAI.update(rg);
					}
				}
			}
		}
		
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        // Every group gets a container, including missing or rejected ones; only groups that pass
        // isValidPlugin are exposed through JMX.
        for (ResourceGroup resourceGroup : resourceGroupList) {
			ResourceGroupContainer rgContainer = new ResourceGroupContainer(resourceGroup, context.manager);
			context.resourceGroups.put(resourceGroup.getId(), rgContainer);
			
			if (isValidPlugin(resourceGroup)) {
				registerMBean(server, rgContainer);
			}
		}
	}
	
	/**
	 * Create a resource type.
	 * @param desc the resource type descriptor from plugin.
	 * @param match resource type which is currently in db. 
	 * @return ResourceType.
	 */
	private ResourceType createResourceType(ResourceTypeDescriptor desc, ResourceType match) {
		// The stored entity is changed in place when there is a match. A connection-type change
		// only logs a warning; existing connection strings are not rewritten.
		ResourceType result = match;
		if (match == null)
			result = new ResourceType();
		result.setName(desc.getName());
		result.setSystemId(desc.getSystemId());
		
		if (match != null)
		{
			ManagementDescriptor mgmt = desc.getManagement();
			
			if (mgmt.getConnectionType() != result.getConnectionType()) {
				String msg = "The Connection Type for: " + desc.getSystemId() + " - " + desc.getName() + " is being changed from " + result.getConnectionType() + " to " + mgmt.getConnectionType() + ", current resources will have invalid connection strings.";
				logger.warn(msg);
			}
			
			if (mgmt.getHeartbeatConnectionType() != result.getHeartbeatConnectionType()) {
				String msg = "The Heartbeat Connection Type for: " + desc.getSystemId() + " - " + desc.getName() + " is being changed from " + result.getHeartbeatConnectionType() + " to " + mgmt.getHeartbeatConnectionType() + ", current resources will have invalid heartbeat connection strings.";
				logger.warn(msg);
			}
		}
		
		result.setConnectionType(desc.getManagement().getConnectionType());
		result.setHeartbeatConnectionType(desc.getManagement().getHeartbeatConnectionType());
		
		return result;
	}
	
	/**
	 * Validate the update of a resource group.
	 * @param descriptor the resourcegroup proved by plugin.
	 * @param resourceType the resource type which resourcegroup is linked with.
	 * @param rg resource group which is in db.
	 * @return a collection of error messages.
	 */
	private Collection<String> validateUpdate(ResourceGroupDescriptor descriptor, ResourceType resourceType, ResourceGroup rg) {
		Collection<String> validationFailureMessages = new ArrayList<String>();
		
		// Validate access level and functional type if rg already has resources attached to it
		if (rg.getResources() != null && !rg.getResources().isEmpty()) {
			// Verify that the Access Level has not changed from creation		
			IAuthorizationManager auth = ServiceRegistry.getDefault().lookup(IAuthorizationManager.class);
			int protectionKeyID = auth.getProtectionKeyIDForName(descriptor.getAccessLevel(), false);
			if (protectionKeyID == -1 || protectionKeyID != rg.getProtectionKeyId()) {
				validationFailureMessages.add("Access Level cannot be changed | Reason: Resource Group has Resources.");
			}
			
			// Verify that the Functional Type has not changed from creation
			boolean funTypeEquality = false;
			
			// Two null functional types count as equal; exactly one null counts as changed.
			if (rg.getFunctionalType() == null && descriptor.getFunctionalType() == null) {
				funTypeEquality = true;
			} else if (rg.getFunctionalType() != null && descriptor.getFunctionalType() != null) {
				if (rg.getFunctionalType().equals(descriptor.getFunctionalType())) {
					funTypeEquality = true;
				}
			}
			
			if (!funTypeEquality) {
				validationFailureMessages.add("Functional Type cannot be changed | Reason: Resource Group has Resources.");
			}
		}
		
		// 	Validate Resource Type
		if (!rg.getResourceType().equals(resourceType)) {
			validationFailureMessages.add("Resource Type cannot be changed.");
		}
			
		return validationFailureMessages;
	}
	
	/**
	 * Search for a specific resource group in a list of resource groups by name.
	 * @param name the name of the resoucegroup.
	 * @param resourceGroupList the list of ResourceGroup.
	 * @return the ResourceGroup.
	 */
	private ResourceGroup getResourceGroup(String name, List<ResourceGroup> resourceGroupList) {
		for(ResourceGroup resourceGroup : resourceGroupList) {
			if (resourceGroup.getName() != null && resourceGroup.getName().equals(name)) 
				return resourceGroup;
		}
		return null;
	}
	
	/**
	 * Copy information from a plugin descriptor over to a database descriptor. 
	 * @param pluginsRGDesc A resource group descriptor from the plugins.
	 * @param dbRG An existing resource group found in the database.
	 */
	private void copy(ResourceGroupDescriptor pluginsRGDesc, ResourceGroup dbRG) {
		// A null internally-acquired flag or access level in the descriptor leaves the stored
		// value as it is, but the functional type is always overwritten, even with null.
		if (pluginsRGDesc.getIsInternallyAcquired() != null) {	
			dbRG.setInternallyAcquired(pluginsRGDesc.getIsInternallyAcquired());
		}
		
		if (pluginsRGDesc.getAccessLevel() != null) {		
			IAuthorizationManager auth = ServiceRegistry.getDefault().lookup(IAuthorizationManager.class);
			int protectionKeyID = auth.getProtectionKeyIDForName(pluginsRGDesc.getAccessLevel(), true);
			dbRG.setProtectionKeyId(protectionKeyID);
		}
		
		dbRG.setFunctionalType(pluginsRGDesc.getFunctionalType());
	}

	/**
	 * Validates whether the Resource Group is valid and has not declined by plugin or is missing, 
	 * thereby showing it's existence to the Workflow Server.
	 * @param group This Resource Group being cross-referenced.
	 */
	private boolean isValidPlugin(ResourceGroup group) {
		for (FailureDescriptor descriptor : context.pluginManager.getUnacceptedResourceGroupDescriptors()) {
			if (descriptor.getName().equals(group.getName())) {
				return false;
			}
		}
		
		for (FailureDescriptor descriptor : context.pluginManager.getMissingResourceGroups()) {
			if (descriptor.getName().equals(group.getName())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Get the resource type defined by the systemId.
	 * @param systemId that defines the resource type.
	 * @return the ResourceType.
	 */
	private ResourceType getResourceType(String systemId) {	
		if (context.resourceTypes != null && context.resourceTypes.values() != null) {
			for (ResourceType resourceType : context.resourceTypes.values()) {
				if (resourceType != null && resourceType.getSystemId() != null && resourceType.getSystemId().equals(systemId)) {
					return resourceType;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Convert a resource group descriptor into a resource group model.
	 * @param descriptor The plugin descriptor.
	 * @param resourceType The associated ResourceType for this group of resources.
	 * @return ResourceGroup the converted resource group.
	 */
	private ResourceGroup convertToResourceGroup(ResourceGroupDescriptor descriptor, ResourceType resourceType, int protectionKeyID){
		ResourceGroup rg = new ResourceGroup();
		rg.setName(descriptor.getName());
		rg.setResourceType(resourceType);
		rg.setFunctionalType(descriptor.getFunctionalType());
		rg.setProtectionKeyId(protectionKeyID);
		rg.setInternallyAcquired(descriptor.getIsInternallyAcquired());
		
		return rg;
	}
	
	/**
	 * Register the MBean for this group/container with the platform MBean server.
	 * @param server The MBean Server to register with.
	 * @param container This group's resource container.
	 */
	private void registerMBean(MBeanServer server, ResourceGroupContainer container) {
		IQueueMonitor monitor = new ResourceGroupQueueSampler(container);
		String name = container.getResourceGroup().getName();
		
		try {
            StandardMBean mbean = new StandardMBean(monitor, IQueueMonitor.class);
            // The object name is the fixed domain and type prefix plus the group name. A failure
            // for one group is logged and does not stop the other groups from registering.
            server.registerMBean(mbean, new ObjectName(MBEAN_NAME + name));
        } catch (JMException e) {
            //ignore this error, as long as one domain object has an issue, others in the group
        	// that don't will succeed to register
            logger.warn("MBean registration for group " + name + " failed");
        }
	}
	
	/**
	 * Unregister the MBean for this group/container with the platform MBean server.
	 * @param server The MBean server which currently has the MBean registered.
	 * @param container This group's resource container.
	 */
	private void unregisterMBean(MBeanServer server, ResourceGroupContainer container) {
		try {
            server.unregisterMBean(new ObjectName(MBEAN_NAME + container.getResourceGroup().getName()));
        } catch (JMException e) { /* dont care */ }
	}
	
	/**
	 * Shutdown resource manager.
	 */
	public void shutdown() {
		List<ResourceGroupContainer> resourceGroupList = null;
		
		// shutdown will block incoming messages altogether
		synchronized (context.manager) {
			if (!isInitialized) return;
			
			logger.debug("Shutting down the Resource Manager...");
			logger.debug("Unregistering with the Mediator.");
			context.mediator.unregister(context.manager);
			
			logger.debug("Changing the Operational State of all Resources to Offline.");
			for(ResourceContainer container : context.resources.values()) {
				ResourceState opState = container.getResource().getOperationalState();
				// do not affect inactive and invalid resources
				if (ResourceState.OFFLINE != opState &&
					ResourceState.INACTIVE != opState &&
					ResourceState.INVALID != opState) {
					context.stateManager.takeResourceOffline(container);
					context.storeResource(container.getResource().getId());
				}
			}
			
			logger.debug("Stopping all Resource Group Container Threads.");
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			for(ResourceGroupContainer rgContainer : context.resourceGroups.values()) {
				rgContainer.stop();
				// Only groups that passed isValidPlugin got an MBean registered during caching, so
				// the same test decides which ones to unregister.
				if (isValidPlugin(rgContainer.getResourceGroup())) {
					unregisterMBean(server, rgContainer);
				}
			}
			
			// take a reference to all different queue threads
			resourceGroupList = new ArrayList<ResourceGroupContainer>();
			resourceGroupList.addAll( context.resourceGroups.values() );
			
			// clear up all the cache structures
			logger.debug("Clearing all Resource Manager Cache.");
			context.resources.clear();
			context.resourceGroups.clear();
			context.resourceTypes.clear();
			isInitialized = false;
		}
		
		// wait on the threads to be shutdown
		for(ResourceGroupContainer rgContainer : resourceGroupList) {
			shutdownQueueThread(rgContainer);
		}
		
		logger.info("Finished shutting down the Resource Manager.");
	}
	
	/**
	 * Helper method to shutdown the Queue processing thread.
	 * @param container The container whose thread needs to be shutdown.
	 */
	private void shutdownQueueThread(ResourceGroupContainer container) {
		WorkerThread thread = container.getWorkerThread();
		long groupId = container.getResourceGroup().getId();
		int retryCount = 0;
		
		// Bounded wait: at most THREAD_SHUTDOWN_RETRY (3) rounds of notify-then-join at
		// THREAD_SHUTDOWN_TIMEOUT (30000 ms) each, so a stuck worker delays shutdown by up to
		// about 90 seconds per group before giving up.
		while( thread.isAlive() && (retryCount < THREAD_SHUTDOWN_RETRY) ) {
			retryCount++;
			// Wakes the worker in case it is blocked waiting on its queue, so it can see that the
			// container was stopped; without this, join could simply time out on an idle thread.
			container.notifyQueue();
			
			// join on the thread as it terminates
			try {
				// An interrupt here is logged and the loop goes on to the next attempt; the retry
				// count still limits the total number of waits.
				thread.join(THREAD_SHUTDOWN_TIMEOUT);
			} catch (InterruptedException ex) {
				String msg = "Interrupted while waiting for the Worker Thread for group: " + groupId + " to terminate.";
				logger.error(msg, ex);
			}
		}
		
		// fail quietly
		if (thread.isAlive()) {
			logger.error("Failed to shutdown the Queue Processing Thread for Resource Group #" + groupId);
		}
	}
	
}
