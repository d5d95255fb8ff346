/*
 * Keeps an in-memory cache of resource types, resources and resource groups in a shared
 * ResourceManagerContext, and answers queries and administrative changes against that cache.
 * Changes are written to the database through DAO objects inside Hibernate transactions, and the
 * cache is updated only after a commit succeeds. Reads return copies made by cloneResource and
 * cloneResourceGroup, so callers never hold the cached objects; each copy keeps one level of
 * cross-links and empties the links that point back. Public methods are synchronized on the
 * manager. Workflow events, initialization callbacks and heartbeat callbacks are first queued on a
 * scheduler and later run in synchronized handlers, which delegate to the context's event handler,
 * state manager or queue manager. start runs initialize, which starts the scheduler before the
 * life cycle manager; stop undoes both.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.exe.ActionException;

import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.health.ComponentHealthStatus;
import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.driver.event.NodeTimeoutEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.event.message.TaskStatusEvent;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceGroupDAI;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;
import com.sysavio.workflow.resourcemanager.event.AcquireResourceEvent;
import com.sysavio.workflow.resourcemanager.event.ReleaseResourceEvent;
import com.sysavio.workflow.resourcemanager.event.ResourceFailedEvent;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * The <code>ResourceManager</code> is the main access point to the Resource Manager service. It is
 * responsible for creation, access and management of resources and resource groups.
 * <p>
 * The query and management methods are synchronized so that consistent queries can be performed.
 * In order to avoid deadlock conditions, all incoming events are processed on a separate
 * single-threaded scheduler (i.e. they are never processed in the caller's thread).
 * </p>
 */
public class ResourceManager implements ResourceManagement, IColleague {

    private static Logger logger = Logger.getLogger(ResourceManager.class);
    /**
     * Returned by getColleagueName when this manager identifies itself as a mediator colleague.
     */
    private static final String COLLEAGUE_NAME = "ResourceManager";
    /**
     * Holds every cache and collaborator this class uses: the maps, DAO factory, validator, state,
     * queue and life cycle managers, and the mediator. It is set once, by the public constructor.
     */
    private ResourceManagerContext context;

    /**
     * Created with a field initializer, so every instance gets its own scheduler. It is started in
     * initialize and stopped in shutdown. The event, initialization and heartbeat entry points all
     * queue their work here instead of running it on the caller's thread.
     */
    private ISchedulerService<Void> eventHandlerPool = new Scheduler<Void>("resource-events", 1, 1);

    /**
     * Runs only through this() in the public constructor. Outside code cannot build a manager
     * without a context.
     */
    private ResourceManager() {}

    /**
     * Creates the Resource Manager for the given context and registers itself as the context's
     * manager.
     *
     * @param context The Resource Manager context
     */
    public ResourceManager(ResourceManagerContext context) {
        this();
        this.context = context;
        // Stores this manager on the shared context, so objects that hold the context can reach
        // the manager that owns it.
        this.context.manager = this;
    }

    /**
     * Returns the programmatic name of the service.
     *
     * @return The programmatic name of the Resource Manager
     */
    @Override
    public String getServiceName() {
        // Same text as COLLEAGUE_NAME, but written as a separate literal, so changing one does not
        // change the other.
        return "ResourceManager";
    }

    @Override
    public void start() {
        try {
            // initialize can throw the checked InvalidLicenseException, which start's signature
            // does not allow. The cause is therefore wrapped in an unchecked exception, and a
            // failed start reaches the caller.
            initialize();
        } catch (Exception e) {
            throw new RuntimeException("Resource manager failed to start", e);
        }
    }

    @Override
    public void stop() {
        // Unlike initialize, shutdown is not synchronized, so stop does not wait for the manager's
        // lock before it begins.
        shutdown();
    }

    @Override
    public synchronized List<ResourceType> getAllResourceTypes() {
        List<ResourceType> resourceTypeList = new ArrayList<ResourceType>();
        // Only the active type map is read here, so inactive types are left out of the list.
        // getResourceType does consult the inactive map.
        for (ResourceType resType : context.resourceTypes.values()) {
            // Each type is cloned so that callers cannot change the cached instance.
            ResourceType clone = (ResourceType) resType.clone();
            resourceTypeList.add(clone);
        }
        return resourceTypeList;
    }

    @Override
    public synchronized ResourceType getResourceType(long resourceTypeId) throws FinderException {
        ResourceType result = null;
        ResourceType resourceType = null;
        // Looks in the active map first and falls back to the inactive map. If an id is in neither
        // map, resourceType stays null and the lookup ends in a FinderException.
        if (context.resourceTypes.containsKey(resourceTypeId)) {
            resourceType = context.resourceTypes.get(resourceTypeId);
        } else {
            resourceType = context.inactiveResourceTypes.get(resourceTypeId);
        }

        if (resourceType != null) {
            // A copy is returned so that changes made by the caller never reach the cache.
            result = (ResourceType) resourceType.clone();
        } else {
            String msg = "Could not find Resource Type with Id: " + resourceTypeId;
            throw new FinderException(msg);
        }
        return result;

    }

    @Override
    public synchronized List<ResourceGroup> getAllResourceGroups() {
        List<ResourceGroup> resourceGroupList = new ArrayList<ResourceGroup>();
        for (ResourceGroupContainer rgContainer : context.resourceGroups.values()) {
            // cloneResourceGroup copies the group with its member resources, and empties the group
            // set of each copied member.
            ResourceGroup clone = this.cloneResourceGroup(rgContainer.getResourceGroup());
            resourceGroupList.add(clone);
        }
        return resourceGroupList;
    }

    @Override
    public synchronized ResourceGroup getResourceGroup(long resourceGroupId) throws FinderException {
        ResourceGroup result = null;
        ResourceGroupContainer rgContainer = context.resourceGroups.get(resourceGroupId);
        if (rgContainer != null) {
            result = this.cloneResourceGroup(rgContainer.getResourceGroup());
        } else {
            String msg = "Could not find Resource Group with Id: " + resourceGroupId;
            throw new FinderException(msg);
        }
        return result;
    }

    @Override
    public synchronized List<ResourceGroup> getResourceGroupsByResourceType(long resourceTypeId) {
        List<ResourceGroup> resourceGroupList = new ArrayList<ResourceGroup>();
        for (ResourceGroupContainer rgContainer : context.resourceGroups.values()) {
            // Matches on the id of the group's resource type. Groups of any other type are
            // skipped.
            if (rgContainer.getResourceGroup().getResourceType().getId() == resourceTypeId) {
                ResourceGroup clone = this.cloneResourceGroup(rgContainer.getResourceGroup());
                resourceGroupList.add(clone);
            }
        }
        return resourceGroupList;
    }

    /**
     * Returns all the resource groups that a given resource belongs to.
     * 
     * @param resourceId The resource id
     * @return A <code>List</code> of the resource groups that the given resource belongs to.
     */
    @Override
    public synchronized List<ResourceGroup> getResourceGroupsByResource(long resourceId) {
        List<ResourceGroup> resourceGroupList = new ArrayList<ResourceGroup>();
        ResourceContainer container = context.resources.get(resourceId);
        // An id that is not in the cache returns an empty list, not a FinderException. Deleted
        // resources therefore report no groups.
        if (container == null) {
            return resourceGroupList;
        }
        Resource resource = container.getResource();
        for (ResourceGroup group : resource.getResourceGroups()) {
            // Uses the cached group container, not the group object held on the resource, so the
            // copy shows the group's current membership.
            ResourceGroupContainer rgContainer = context.resourceGroups.get(group.getId());
            ResourceGroup clone = this.cloneResourceGroup(rgContainer.getResourceGroup());
            resourceGroupList.add(clone);
        }
        return resourceGroupList;
    }

    @Override
    public synchronized ResourceGroup getResourceGroupByToken(long tokenId) {
        ResourceGroup match = null;
        // queuedTokenLookup maps a token id to the id of the group whose queue holds the token. If
        // the id is missing, or the group is no longer cached, match stays null and
        // cloneResourceGroup turns it into a null result.
        Long resourceGroupId = context.queuedTokenLookup.get(tokenId);
        if (resourceGroupId != null && context.resourceGroups.containsKey(resourceGroupId)) {
            match = context.resourceGroups.get(resourceGroupId).getResourceGroup();
        }
        return this.cloneResourceGroup(match);
    }

    @Override
    public synchronized List<Resource> getAllResources() {
        List<Resource> resourceList = new ArrayList<Resource>();
        for (ResourceContainer resContainer : context.resources.values()) {
            Resource clone = this.cloneResource(resContainer.getResource());
            resourceList.add(clone);
        }
        return resourceList;
    }

    @Override
    public synchronized List<Resource> getResourcesBySearchCriteria(SearchCriteria searchCriteria)
        throws DataOperationException {
        List<Resource> resourceList = null;
        // The search runs against the database, not the cache, so it can also return resources
        // that are no longer cached, such as deactivated ones.
        Session currentSession = context.getCurrentSession();
        ResourceDAI resDAI = context.daoFactory.getResourceDAO();
        try {
            currentSession.beginTransaction();
            resourceList = resDAI.findBySearchCriteria(searchCriteria);
            currentSession.getTransaction().commit();
        } catch (RuntimeException ex) {
            // The transaction is rolled back before the failure is wrapped, so the session is not
            // left with an open transaction.
            context.rollbackTransaction(currentSession.getTransaction());
            throw new DataOperationException("Failed to get the list of Resources from the Database.", ex);
        }
        List<Resource> clonedList = new ArrayList<Resource>();
        for (Resource resource : resourceList) {
            // A database row that is also in the cache is replaced by the cached object, which
            // carries current runtime state. For example, if the search returns ids 5 and 9 and
            // only 5 is cached, the copy of 5 comes from the cache and the copy of 9 comes from
            // the row just read.
            if (context.resources.containsKey(resource.getId())) {
                ResourceContainer resContainer = context.resources.get(resource.getId());
                Resource cachedResource = resContainer.getResource();
                clonedList.add(this.cloneResource(cachedResource));
            } else {
                clonedList.add(this.cloneResource(resource));
            }
        }
        return clonedList;
    }

    @Override
    public synchronized int getActiveResourcesCount() {
        // Counts only cached resources. Deleted resources are removed from this map, so they are
        // not counted.
        return context.resources.size();
    }

    @Override
    public synchronized Resource getResource(long resourceId) throws FinderException, DataOperationException {
        Resource result = null;
        // Serves from the cache when it can. For any other id, the resource is read from the
        // database in a short transaction of its own, so a resource deleted by deleteResource,
        // which stays in the table with active set to false, can still be returned.
        if (context.resources.containsKey(resourceId)) {
            ResourceContainer container = context.resources.get(resourceId);
            result = this.cloneResource(container.getResource());
        } else {
            Session currentSession = context.getCurrentSession();
            ResourceDAI resDAI = context.daoFactory.getResourceDAO();
            try {
                currentSession.beginTransaction();
                Resource resource = resDAI.findByKey(resourceId);
                result = this.cloneResource(resource);
                currentSession.getTransaction().commit();
            } catch (RuntimeException ex) {
                // The same rollback-then-wrap pattern as the search method. The id is put in the
                // message to help with diagnosis.
                context.rollbackTransaction(currentSession.getTransaction());
                throw new DataOperationException("Failed to get the Resource[" + resourceId + "] from the Database.", ex);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Resource> getResourcesByGroup(long resourceGroupId) {
        List<Resource> resourceList = new ArrayList<Resource>();
        ResourceGroupContainer rgContainer = context.resourceGroups.get(resourceGroupId);
        // An unknown group id gives an empty list, not an exception.
        if (rgContainer == null) {
            return resourceList;
        }
        ResourceGroup group = rgContainer.getResourceGroup();
        for (Resource resource : group.getResources()) {
            // Each member is looked up again in the resource cache, so the copy shows the cached
            // state, not the member object stored in the group.
            ResourceContainer container = context.resources.get(resource.getId());
            Resource clone = this.cloneResource(container.getResource());
            resourceList.add(clone);
        }
        return resourceList;
    }

    @Override
    public synchronized List<Resource> getResourcesByResourceType(long resourceTypeId) {
        List<Resource> resourceList = new ArrayList<Resource>();
        for (ResourceContainer resContainer : context.resources.values()) {
            if (resContainer.getResource().getResourceType().getId() == resourceTypeId) {
                Resource clone = this.cloneResource(resContainer.getResource());
                resourceList.add(clone);
            }
        }
        return resourceList;
    }

    @Override
    public synchronized List<Resource> getResourcesBySystemId(String systemId) {
        List<Resource> resourceList = new ArrayList<Resource>();
        for (ResourceContainer resContainer : context.resources.values()) {
            // Compares the system id of the resource's type with the argument, using the type's
            // value as the receiver of equals.
            if (resContainer.getResource().getResourceType().getSystemId().equals(systemId)) {
                Resource clone = this.cloneResource(resContainer.getResource());
                resourceList.add(clone);
            }
        }
        return resourceList;
    }

    @Override
    public synchronized Resource getResourceByToken(long tokenId) {
        // The search by token is delegated to the context. If no resource is found, null goes
        // through cloneResource, which returns null.
        ResourceContainer container = context.findResourceByToken(tokenId);
        Resource resource = container != null ? container.getResource() : null;
        return this.cloneResource(resource);
    }

    @Override
    public synchronized Resource getResourceByUser(String user) {
        ResourceContainer match = null;
        // Stops at the first resource whose user name matches. If several share a name, which one
        // is returned depends on the map's iteration order. If none match, the result is null.
        for (ResourceContainer container : context.resources.values()) {
            Resource resource = container.getResource();
            if (resource.getUserName() != null && resource.getUserName().equals(user)) {
                match = container;
                break;
            }
        }

        Resource resource = match != null ? match.getResource() : null;
        return this.cloneResource(resource);
    }

    @Override
    public synchronized Resource getResourceByConnectionString(String connectionString) {
        ResourceContainer match = null;
        for (ResourceContainer container : context.resources.values()) {
            Resource resource = container.getResource();
            // Resources with no connection string are skipped, so a null argument never matches
            // and the method returns null.
            if (resource.getConnectionString() != null
                && resource.getConnectionString().equals(connectionString)) {
                match = container;
                break;
            }

        }
        Resource resource = match != null ? match.getResource() : null;

        return this.cloneResource(resource);
    }

    @Override
    public synchronized Resource getResourceByConnectionString(String connectionString, long resourceGroupId) {
        // A null connection string is rejected up front, because the search below calls equals on
        // the argument.
        if (connectionString == null) {
            return null;
        }
        ResourceGroupContainer rgContainer = context.resourceGroups.get(resourceGroupId);
        if (rgContainer == null) {
            return null;
        }
        // Only members of the given group are searched. The copy is taken from the resource cache,
        // not from the group's member object.
        for (Resource resource : rgContainer.getResourceGroup().getResources()) {
            if (connectionString.equals(resource.getConnectionString())) {
                return this.cloneResource(context.resources.get(resource.getId()).getResource());
            }
        }
        return null;
    }

    @Override
    public synchronized Resource setResourceOnline(long resourceId) throws FinderException, DataOperationException,
        ValidationException {
        // Only cached resources can be switched; an unknown id gives a FinderException.
        ResourceContainer container = context.resources.get(resourceId);
        if (container == null) {
            String msg = "Could not set Resource with id=" + resourceId + "Online, no such Resource exists.";
            throw new FinderException(msg);
        }
        // If the resource is already ONLINE, nothing is written or reinitialized; only a debug
        // line is logged.
        if (ResourceState.ONLINE != container.getResource().getAdministrationState()) {
            // The change is made on a copy. If the database update fails, the cached resource
            // keeps its old administration state.
            Resource clone = (Resource) container.getResource().clone();
            clone.setAdministrationState(ResourceState.ONLINE);
            try {
                Resource updatedResource = updateResourceInTransaction(clone);
                // The cached entry is replaced with the instance returned by the DAO update. This
                // happens only after the commit.
                container.setResource(updatedResource);
            } catch (RuntimeException ex) {
                throw new DataOperationException("Failed to update the Resource Administration Status to Online in the Database.", ex);
            }
            logger.info("Resource[" + resourceId + "]: " + container.getResource().getName()
                + " is scheduled to go Online.");
            // Kick start the initialization of the Resource.
            context.stateManager.initializeResource(container);
            // Runs after initializeResource so that the stored data includes whatever the state
            // manager changed.
            context.storeResource(resourceId);
        } else {
            logger.debug("Resource: [" + resourceId + "]: " + container.getResource().getName()
                + " is already set Online.");
        }
        return this.cloneResource(container.getResource());
    }

    @Override
    public synchronized Resource setResourceOffline(long resourceId) throws FinderException,
        DataOperationException {
        ResourceContainer container = context.resources.get(resourceId);
        if (container == null) {
            String msg = "Could not set Resource with id=" + resourceId + "Offline, no such Resource exists.";
            throw new FinderException(msg);
        }
        // Follows the same steps as setResourceOnline, except that the state manager is asked to
        // try to take the resource offline instead of initializing it.
        if (ResourceState.OFFLINE != container.getResource().getAdministrationState()) {
            Resource clone = (Resource) container.getResource().clone();
            clone.setAdministrationState(ResourceState.OFFLINE);
            try {
                Resource updatedResource = updateResourceInTransaction(clone);
                // The cache is updated only when the database write commits. On failure, the
                // exception is wrapped and the cache is left as it was.
                container.setResource(updatedResource);
            } catch (RuntimeException ex) {
                throw new DataOperationException("Failed to update Resource[" + resourceId + "] Administration Status to Offline in the Database.", ex);
            }
            logger.info("Resource[" + resourceId + "]: " + container.getResource().getName()
                + " is scheduled to go Offline.");
            context.stateManager.tryTakeResourceOffline(container);
            context.storeResource(resourceId);
        } else {
            logger.debug("Resource: [" + resourceId + "]: " + container.getResource().getName()
                + " is already set Offline.");
        }
        return this.cloneResource(container.getResource());
    }

    @Override
    public synchronized Resource createResource(Resource resource) throws ValidationException,
        DataOperationException, FinderException {
        // Runs the license and property checks before the id check, so a resource that fails both
        // is reported for the first failure.
        context.validator.checkLicense(resource);
        context.validator.validateResourceProperties(resource);
        // A new resource must still carry the id -1. Any other id is rejected with error code
        // VR-203 before anything is written.
        if (resource.getId() != -1) {
            ValidationException ve = new ValidationException();
            ve.addErrorCode("VR-203");
            throw ve;
        }

        // Get the initial service state for the resource and persist it.
        // Do this before attempting to initialize the resource
        resource.setOperationalState(ResourceState.OFFLINE);
        // Marks the resource active before the first insert, so the new row is stored as active.
        resource.setActive(true);
        Session currentSession = context.getCurrentSession();
        ResourceDAI resDAI = context.daoFactory.getResourceDAO();
        Resource savedResource = null;
        try {
            currentSession.beginTransaction();
            // create returns the persisted instance. The cache is keyed by that instance's id, not
            // by the -1 on the argument.
            savedResource = resDAI.create(resource);
            currentSession.getTransaction().commit();
        } catch (RuntimeException ex) {
            context.rollbackTransaction(currentSession.getTransaction());
            throw new DataOperationException("Failed to create the Resource in the Database.", ex);
        }

        // Builds the runtime wrapper around the saved copy, passing this manager into the wrapper.
        ResourceContainer container = new ResourceContainer(savedResource, this);

        context.resources.put(savedResource.getId(), container);

        // Update the Number of Active System/Human Resources
        String systemId = resource.getResourceType().getSystemId();
        // Updates the context's counters: system id "04" adds one to the human-resource count,
        // "PM" adds to neither count, and any other id adds to the system-resource count.
        // deleteResource applies the same rule in reverse.
        if (systemId.equals("04")) {
            context.setNumOfActiveHumanResources(context.getNumOfActiveHumanResources() + 1);
        } else if (!systemId.equals("PM")) {
            context.setNumOfActiveSystemResources(context.getNumOfActiveSystemResources() + 1);
        }

        // Add the resource to the new resource groups.
        // The resource and resource groups have been validated in the above validation.
        for (ResourceGroup group : resource.getResourceGroups()) {
            // Each listed group is assumed to be cached; the validation step above is relied on
            // for that.
            ResourceGroupContainer rgContainer = context.resourceGroups.get(group.getId());
            rgContainer.getResourceGroup().addResource(resource);
        }

        // The resource is initialized only after it is in the cache. The initialization callbacks
        // look the id up in the cache and quietly return when it is missing.
        context.stateManager.initializeResource(container);
        context.storeResource(savedResource.getId());
        return this.cloneResource(container.getResource());
    }

    @Override
    public synchronized Resource updateResource(Resource resource) throws ValidationException, ActionException,
        FinderException, DataOperationException {
        // Validate current resource.
        context.validator.validateResourceForModification(resource.getId(), true);
        // Validation runs first. The container lookup below relies on it to confirm that the
        // resource exists and may be modified.
        context.validator.validateResourceProperties(resource);
        ResourceContainer container = context.resources.get(resource.getId());

        // Get the original resource
        Resource origResource = container.getResource();

        // Note: the group assignments are performed after the resource is saved to the database.

        // Get a list of the groups that the resource has been added to and removed from
        List<Long> addedGroups = new ArrayList<Long>();
        // Group changes are computed by comparing the incoming group set with the cached one,
        // using the groups' equals. For example, cached {A, B} and incoming {B, C} give added [C]
        // and removed [A].
        List<Long> removedGroups = new ArrayList<Long>();
        for (ResourceGroup group : resource.getResourceGroups()) {
            if (!origResource.getResourceGroups().contains(group)) {
                addedGroups.add(group.getId());
            }
        }
        for (ResourceGroup group : origResource.getResourceGroups()) {
            if (!resource.getResourceGroups().contains(group)) {
                removedGroups.add(group.getId());
            }
        }

        // Make sure that updating the resource does not change its state, the original state
        // needs to be preserved when updating the resource in the database.
        resource.setOperationalState(origResource.getOperationalState());
        // The incoming object's operational state is overwritten with the cached value, so an
        // update cannot change runtime state. Its user set is replaced with an empty set before
        // the save.
        resource.setUsers(new HashSet<ResourceUser>());

        // A modified Resource stays Active.
        resource.setActive(true);

        // Save the resource.
        Resource savedResource = null;
        try {
            // The cache is replaced only when the update commits, so a failed save leaves the
            // cached resource and its group links as they were.
            savedResource = updateResourceInTransaction(resource);
            container.setResource(savedResource);
        } catch (RuntimeException ex) {
            throw new DataOperationException("Failed to update the Resource in the Database.", ex);
        }

        // Add and remove resource from groups.
        // The resource and resource groups have been validated in the above validation.
        for (Long groupId : addedGroups) {
            // Membership in the cached groups is changed after the save, using the saved instance.
            // This follows the added and removed lists computed before the save.
            ResourceGroupContainer rgContainer = context.resourceGroups.get(groupId);
            rgContainer.getResourceGroup().addResource(savedResource);
        }
        for (Long groupId : removedGroups) {
            ResourceGroupContainer rgContainer = context.resourceGroups.get(groupId);
            rgContainer.getResourceGroup().removeResource(savedResource);
        }
        // Reinitializes the resource after every update, even when only its properties changed,
        // and then stores it.
        context.stateManager.initializeResource(container);
        context.storeResource(resource.getId());
        return this.cloneResource(container.getResource());
    }

    @Override
    public synchronized boolean deleteResource(long resourceId) throws ActionException, FinderException, DataOperationException {
        // Validate the resource can be deleted.
        context.validator.validateResourceForModification(resourceId, false);
        // The container is taken from the cache after validateResourceForModification has run.
        ResourceContainer container = context.resources.get(resourceId);
        Resource resource = container.getResource();

        // The update is done against a copy of the resource in case the commit
        // fails. If that's the case, we do not want to instantly remove the references to
        // the group.

        // Clear the resource groups and set Active to false only in the clone.
        // In case the transaction cannot be committed, the object is returned to its
        // previous state.
        Resource clone = (Resource) resource.clone();
        clone.removeAllResourceGroups();
        clone.setActive(false);
        clone.setUserName(null);
        try {
            // Deletion is a soft delete: the row stays in the database with active false, no
            // groups and no user name. getResource can still read it from the database.
            updateResourceInTransaction(clone);
        } catch (RuntimeException ex) {
            throw new DataOperationException("Failed to delete Resource[" + resourceId + "] from the Database.", ex);
        }

        // Delete the resource from its groups.
        // The resource and resource groups have been validated in the above validation.
        for (ResourceGroup group : resource.getResourceGroups()) {
            ResourceGroupContainer rgContainer = context.resourceGroups.get(group.getId());
            rgContainer.getResourceGroup().removeResource(resource);
        }

        // Delete the resource from the active resources map.
        resource.removeAllResourceGroups();
        context.resources.remove(resourceId);
        // Reverses the counting done in createResource, but only when the resource is not INVALID
        // or INACTIVE. For example, deleting an INVALID resource with system id "04" leaves the
        // human-resource count unchanged.
        if (resource.getOperationalState() != ResourceState.INVALID
            && resource.getOperationalState() != ResourceState.INACTIVE) {
            String systemId = resource.getResourceType().getSystemId();
            if (systemId.equals("04")) {
                int actHumRes = context.getNumOfActiveHumanResources() - 1;
                context.setNumOfActiveHumanResources(actHumRes);
            } else if (!systemId.equals("PM")) {
                int actSysRes = context.getNumOfActiveSystemResources() - 1;
                context.setNumOfActiveSystemResources(actSysRes);
            }
        }
        return true;
    }

    @Override
    public synchronized boolean isResourceAvailable(long resourceId) {
        // Availability is decided by the queue manager, not by the cached state of the resource.
        return context.queueManager.isResourceAvailableForAllocation(resourceId);
    }

    @Override
    public synchronized ResourceGroup moveQueueItemToTop(long resourceGroupId, long queueItemId)
        throws ActionException, FinderException {
        // Checks that the group exists before the queue is touched. An unknown group gives a
        // FinderException, while an item that is no longer queued gives an ActionException from
        // handleQueueOperationResult.
        ResourceGroupContainer container = findResourceGroupContainer(resourceGroupId);
        boolean result = context.queueManager.moveQueueItemToTop(resourceGroupId, queueItemId);
        handleQueueOperationResult(result);
        // Returns a fresh copy of the group after the move has been made.
        return this.cloneResourceGroup(container.getResourceGroup());
    }

    @Override
    public synchronized ResourceGroup moveQueueItemToBottom(long resourceGroupId, long queueItemId)
        throws ActionException, FinderException {
        ResourceGroupContainer container = findResourceGroupContainer(resourceGroupId);
        boolean result = context.queueManager.moveQueueItemToBottom(resourceGroupId, queueItemId);
        handleQueueOperationResult(result);
        return this.cloneResourceGroup(container.getResourceGroup());
    }

    @Override
    public synchronized ResourceGroup moveQueueItemUp(long resourceGroupId, long queueItemId,
        long neighborQueueItemId) throws ActionException, FinderException {
        ResourceGroupContainer container = findResourceGroupContainer(resourceGroupId);

        // The neighbour id is passed through to the queue manager, which does the reordering.
        boolean result = context.queueManager.moveQueueItemUp(resourceGroupId, queueItemId,
            neighborQueueItemId);
        handleQueueOperationResult(result);
        return this.cloneResourceGroup(container.getResourceGroup());
    }

    @Override
    public synchronized ResourceGroup moveQueueItemDown(long resourceGroupId, long queueItemId,
        long neighborQueueItemId) throws ActionException, FinderException {
        ResourceGroupContainer container = findResourceGroupContainer(resourceGroupId);

        // Mirrors moveQueueItemUp: the group check, then the queue manager's result, then a copy
        // of the group.
        boolean result = context.queueManager.moveQueueItemDown(resourceGroupId, queueItemId,
            neighborQueueItemId);
        handleQueueOperationResult(result);
        return this.cloneResourceGroup(container.getResourceGroup());
    }

    @Override
    public synchronized void setResourceGroupQueueUIVisibility(long resourceGroupID, boolean visible)
        throws FinderException, DataOperationException {
        logger.debug("Requested Resource Group Queue UI Visibility: " + visible);
        // Unlike the other lookups here, the message names the group id in a visibility-specific
        // wording.
        ResourceGroupContainer rgContainer = context.resourceGroups.get(resourceGroupID);
        if (rgContainer == null) {
            String message = "No Resource Group exists for ID: " + resourceGroupID;
            throw new FinderException(message);
        }

        // no database call needed
        if (rgContainer.getResourceGroup().isVisible() == visible) {
            return;
        }

        // The flag is changed on a copy, and the cached group is replaced only after
        // updateResourceGroup commits.
        ResourceGroup clonedResourceGroup = (ResourceGroup) rgContainer.getResourceGroup().clone();
        clonedResourceGroup.setVisible(visible);

        ResourceGroup updatedResourceGroup = updateResourceGroup(clonedResourceGroup);
        rgContainer.setResourceGroup(updatedResourceGroup);
    }

    /**
     * Updates the given resource group in the database.
     * 
     * @param resourceGroup the <code>ResourceGroup</code> pojo to persist
     * @return The <code>ResourceGroup</code> as it is reflected the database.
     * @throws DataOperationException If an error occurs during updating the resource group in the
     *         database
     */
    private ResourceGroup updateResourceGroup(ResourceGroup resourceGroup) throws DataOperationException {
        ResourceGroup updatedResourceGroup = null;

        Session currentSession = context.getCurrentSession();
        ResourceGroupDAI resGroupDAI = context.daoFactory.getResourceGroupDAO();
        try {
            // write the update to the database
            currentSession.beginTransaction();
            // The DAO's returned instance becomes the cached one in
            // setResourceGroupQueueUIVisibility.
            updatedResourceGroup = resGroupDAI.update(resourceGroup);
            currentSession.getTransaction().commit();
            return updatedResourceGroup;
        } catch (RuntimeException ex) {
            // The transaction is rolled back, then the exception is wrapped in a checked
            // DataOperationException that names the group id. updateResourceInTransaction instead
            // rethrows the raw exception.
            context.rollbackTransaction(currentSession.getTransaction());
            throw new DataOperationException("Failed to update Resource Group [" + resourceGroup.getId() + "] in Database", ex);
        }
    }

    /**
     * Provides access to the resource group container for a given resource group id.
     * <p>
     * This method will <b>NOT</b> query the database.
     * </p>
     * 
     * @param resourceGroupId The resource group id
     * @return The cached <code>ResourceGroupContainer</code>
     * @throws FinderException the resource group cannot be found
     */
    private ResourceGroupContainer findResourceGroupContainer(long resourceGroupId)
        throws FinderException {
        // Validate resource group exists in active resource groups map.
        ResourceGroupContainer container = context.resourceGroups.get(resourceGroupId);
        if (container == null) {
            String msg = "Could not move Queue Item for Resource Group with id=" + resourceGroupId
                + ", no such Resource Group exists.";
            throw new FinderException(msg);
        }
        return container;
    }


    private void handleQueueOperationResult(boolean result) throws ActionException {
        // A false result from the queue manager means the move did not happen. It becomes an
        // ActionException with code QE-100.
        if (!result) {
            String message = "The workorder selected to move is not in the queue any longer.";
            throw new ActionException(message, "QE-100");
        }
    }

    @Override
    public IAllocationKeyService getAllocationKeyService() {
        // Returns the context's shared instance itself, not a copy.
        return context.allocationKeyService;
    }

    /*------------------------------------------------------------------------
     *  Internal API
     *------------------------------------------------------------------------*/

    /**
     * Starts the event handler pool and initializes the life cycle manager.
     * 
     * @throws InvalidLicenseException If the Resource Manager could not start because an invalid
     *             product license was provided.
     */
    synchronized void initialize() throws InvalidLicenseException {
        // The scheduler is started first, so events and callbacks queued while the life cycle
        // manager initializes have a thread to run on.
        eventHandlerPool.start();
        // STARTING is sent through the DefaultMediator singleton, while STARTED and the stop
        // events go through the context's mediator.
        DefaultMediator.getInstance().sendAsync(new ServiceEvent(this, ServiceEvents.STARTING));
        // If this throws InvalidLicenseException, STARTED is never sent and the scheduler stays
        // started.
        context.lifeCycleManager.initialize();
        context.mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STARTED));
    }

    /**
     * Shuts down the Resource Manager.
     */
    void shutdown() {
        // When the context has no mediator, the stop events and the life cycle shutdown are
        // skipped, but the scheduler is still stopped.
        if (context.mediator != null) {
            context.mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STOPPING));
            context.lifeCycleManager.shutdown();
            context.mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STOPPED));
        }
        // The scheduler is stopped last, after the life cycle manager has shut down.
        eventHandlerPool.stop();
    }

    @Override
    public synchronized ComponentHealthStatus getHealthStatus() {
        // OK is the default, so an empty cache also reports OK.
        ComponentHealthStatus status = ComponentHealthStatus.OK;

        // Iterate through the resources to determine the health status.
        for (ResourceContainer container : context.resources.values()) {
            Resource resource = container.getResource();
            // A single resource whose operational state is an error state makes the whole
            // component ERROR. The loop stops at the first one.
            if (resource.getOperationalState().isError()) {
                status = ComponentHealthStatus.ERROR;
                break;
            }
        }
        return status;
    }

    public String getColleagueName() {
        return COLLEAGUE_NAME;
    }

    public ColleaguePriority getColleaguePriority() {
        return ColleaguePriority.NORMAL;
    }

    /**
     * Events are only queued here, so the mediator's calling thread never waits for the manager's
     * lock. The synchronized handler runs later on the scheduler thread.
     */
    public void receive(final WorkflowEvent event) {
        eventHandlerPool.schedule(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    if (event instanceof AcquireResourceEvent) {
                        handleAcquireResourceEvent((AcquireResourceEvent) event);
                    } else if (event instanceof ReleaseResourceEvent) {
                        handleReleaseResourceEvent((ReleaseResourceEvent) event);
                    } else if (event instanceof WorkflowProcessEvent) {
                        WorkflowProcessEvent processEvent = (WorkflowProcessEvent) event;
                        WorkflowProcessEventType processEventType = processEvent.getType();

                        // Only PAUSED, CANCELLED, PRIORITY_CHANGED, FAILED and TIMEOUT are
                        // handled. Other process event types, and event classes not listed above,
                        // are ignored.
                        switch (processEventType) {
                        case PAUSED:
                            handlePauseWorkOrderEvent(processEvent);
                            break;
                        case CANCELLED:
                            handleCancelWorkOrderEvent(processEvent);
                            break;
                        case PRIORITY_CHANGED:
                            handlePriorityChangedEvent(processEvent);
                            break;
                        case FAILED:
                            handleTokenFailedEvent(processEvent);
                            break;
                        case TIMEOUT:
                            // A TIMEOUT event is expected to be a NodeTimeoutEvent. If the cast
                            // fails, the catch below logs the error.
                            handleNodeTimeoutEvent((NodeTimeoutEvent) processEvent);
                            break;
                        default:
                            break;
                        }
                    } else if (event instanceof TaskStatusEvent) {
                        handleTaskStatusEvent((TaskStatusEvent) event);
                    } else if (event instanceof ServiceEvent) {
                        handleServiceEvent((ServiceEvent) event);
                    }

                } catch (Exception e) {
                    logger.error("Error while handling event " + event.getClass().getSimpleName() + " in the Resource Manager.", e);
                }
                return null;
            }
        });
    }

    /**
     * Each handler takes the manager's lock and then delegates to the context's event handler, so
     * event handling is serialized with the public query and management methods.
     */
    private synchronized void handleAcquireResourceEvent(AcquireResourceEvent event) {
        context.eventHandler.handleAcquireResourceEvent(event);
    }

    private synchronized void handleReleaseResourceEvent(ReleaseResourceEvent event) {
        context.eventHandler.handleReleaseResourceEvent(event);
    }

    private synchronized void handlePauseWorkOrderEvent(WorkflowProcessEvent event) {
        context.eventHandler.handlePauseWorkOrderEvent(event);
    }

    private synchronized void handleCancelWorkOrderEvent(WorkflowProcessEvent event) {
        context.eventHandler.handleCancelWorkOrderEvent(event);
    }

    private synchronized void handleTokenFailedEvent(WorkflowProcessEvent event) {
        context.eventHandler.handleTokenFailedEvent(event);
    }

    private synchronized void handlePriorityChangedEvent(WorkflowProcessEvent event) {
        context.eventHandler.handlePriorityChangedEvent(event);
    }

    private synchronized void handleNodeTimeoutEvent(NodeTimeoutEvent event) {
        context.eventHandler.handleNodeTimeoutEvent(event);
    }

    private synchronized void handleTaskStatusEvent(TaskStatusEvent event) {
        context.eventHandler.handleTaskStatusEvent(event);
    }

    private synchronized void handleServiceEvent(ServiceEvent event) {
        context.eventHandler.handleServiceEvent(event);
    }

    /**
     * Runs the queue manager's allocation attempt for one group while holding the manager's lock.
     */
    synchronized boolean tryToAllocate(long resourceGroupId) {
        return context.queueManager.tryToAllocate(resourceGroupId);
    }

    /**
     * Handler for initialization success events coming from the base System Resource.
     * 
     * @param resourceId The id of the resource that completed the initialization
     */
    void handleInitializationSuccess(final long resourceId) {
        // The callback is queued, not run inline. The calling thread returns at once, and the
        // state change happens later under the manager's lock.
        eventHandlerPool.schedule(new Callable<Void>() {
            @Override
            public Void call() {
                internallyHandleInitializationSuccess(resourceId);
                return null;
            }
        });
    }

    /**
     * Handler for initialization failure events coming from the base System Resource.
     * 
     * @param resourceId The id of the resource that completed the initialization with an error
     */
    void handleInitializationFailure(final long resourceId) {
        // Failure callbacks are queued on the same scheduler as success callbacks and workflow
        // events.
        eventHandlerPool.schedule(new Callable<Void>() {
            @Override
            public Void call() {
                internallyHandleInitializationFailure(resourceId);
                return null;
            }
        });
    }

    private synchronized void internallyHandleInitializationSuccess(long resourceId) {
        ResourceContainer container = context.resources.get(resourceId);
        // Checks the cache before the resource is touched.
        if (container == null) {
            // If the container is not cached it must have been deleted, don't do anything.
            return;
        }

        // Unlike the failure handler, the resource is stored after every success, without checking
        // for a state change.
        context.stateManager.handleInitializationSuccess(container);
        context.storeResource(resourceId);
    }

    private synchronized void internallyHandleInitializationFailure(long resourceId) {
        ResourceContainer container = context.resources.get(resourceId);
        if (container == null) {
            return;
        }

        // The state manager reports whether the state changed. The resource is written only when
        // it did.
        boolean stateChanged = context.stateManager.handleInitializationFailure(container);
        if (stateChanged) {
            context.storeResource(resourceId);
        }
    }

    /**
     * Handles heartbeat success events coming from the system resource
     * 
     * @param resourceId The id of the resource that sent a heartbeat success event
     */
    void handleHeartBeatSuccess(final long resourceId) {
        // Heartbeat results are queued in the same way as the initialization callbacks.
        eventHandlerPool.schedule(new Callable<Void>() {
            @Override
            public Void call() {
                internallyHandleHeartBeatSuccess(resourceId);
                return null;
            }
        });
    }

    /**
     * Handles heartbeat failure events coming from the system resource.
     * 
     * @param resourceId The id of the resource that sent a heartbeat failure
     */
    void handleHeartBeatFailure(final long resourceId) {
        eventHandlerPool.schedule(new Callable<Void>() {
            @Override
            public Void call() {
                internallyHandleHeartBeatFailure(resourceId);
                return null;
            }
        });
    }

    private synchronized void internallyHandleHeartBeatSuccess(long resourceId) {
        ResourceContainer container = context.resources.get(resourceId);
        if (container == null) {
            return;
        }
        // A heartbeat success that leaves the state unchanged causes no store.
        boolean stateChanged = context.stateManager.handleHeartBeatSuccess(container);

        if (stateChanged) {
            context.storeResource(resourceId);
        }
    }

    private synchronized void internallyHandleHeartBeatFailure(long resourceId) {
        ResourceContainer container = context.resources.get(resourceId);
        if (container == null) {
            return;
        }
        // Stores the resource only if the state manager changed its state. User notification below
        // happens either way.
        boolean stateChanged = context.stateManager.handleHeartBeatFailure(container);
        if (stateChanged) {
            context.storeResource(resourceId);
        }

        // Users are notified only when the resource currently has users. Each one gets a
        // ResourceFailedEvent for the token that is using it.
        if (container.getResource().getUserCount() > 0) {
            // If this resource has users, notify all current users that this resource
            // has failed.
            Resource resource = container.getResource();
            // One copy of the resource is made and shared by all the events sent in this loop.
            Resource clone = this.cloneResource(resource);
            for (ResourceUser user : resource.getUsers()) {
                // Starts at -1 so that the error log shows -1 if reading the user's id fails.
                long tokenId = -1;
                try {
                    tokenId = user.getId();
                    logger.debug("Token [" + tokenId + "] currently using Resource[" + resource.getId()
                        + "]: " + resource.getName()
                        + " is being notified about a received heartbeat failure.");
                    // Each user's token and node are looked up through the persistence service
                    // found in the default service registry.
                    IPersistenceService service = ServiceRegistry.getDefault().lookup(IPersistenceService.class);
                    Token token = service.getToken(tokenId);
                    Node node = token.getNode();
                    WorkflowEvent event = new ResourceFailedEvent(this, token, node, clone);
                    context.mediator.sendAsync(event);
                } catch (Exception ex) {
                    logger.error("Failed to notify Token [" + tokenId + "] using Resource[" + resource.getId()
                        + "]: " + resource.getName() + " about a received heartbeat failure.", ex);
                }
            }
        }
    }

    /*------------------------------------------------------------------------
     *  Private/Package-level Methods
     *------------------------------------------------------------------------*/

    /**
     * Updates the given resource in the database.
     * 
     * @param resource The <code>Resource</code> pojo to persist
     * @return The <code>Resource</code> as it is reflected the database.
     */
    private Resource updateResourceInTransaction(Resource resource) {
        Resource updatedResource = null;

        Session currentSession = context.getCurrentSession();
        ResourceDAI resDAI = context.daoFactory.getResourceDAO();
        try {
            // write the update to the database
            currentSession.beginTransaction();
            // update's return value is what callers put in the cache in place of the object they
            // passed.
            updatedResource = resDAI.update(resource);
            currentSession.getTransaction().commit();
            return updatedResource;
        } catch (RuntimeException ex) {
            context.rollbackTransaction(currentSession.getTransaction());
            // The raw RuntimeException is rethrown after rollback. Each caller wraps it in its own
            // DataOperationException message.
            throw ex;
        }
    }

    /**
     * Returns null for a null input, which the token and user lookups rely on to return null when
     * nothing matches.
     */
    Resource cloneResource(Resource resource) {
        if (resource == null) {
            return null;
        }
        Resource clone = (Resource) resource.clone();
        Set<ResourceGroup> resourceGroupSet = new HashSet<ResourceGroup>();

        for (ResourceGroup group : clone.getResourceGroups()) {
            // Group copies come from the cache, not from the resource's own group objects. For
            // example, a resource in G1 and G2 becomes a copy linked to fresh copies of the cached
            // G1 and G2, and each of those copies has an empty resource set.
            ResourceGroupContainer container = context.resourceGroups.get(group.getId());
            // A resource is NEVER allowed to exist without
            // knowledge of all the management objects it belongs to.
            ResourceGroup childClone = (ResourceGroup) container.getResourceGroup().clone();
            // However, a childClone IS allowed to exist without
            // all the resources that belong to it.
            childClone.setResources(new HashSet<Resource>());
            resourceGroupSet.add(childClone);
        }

        clone.setResourceGroups(resourceGroupSet);
        return clone;
    }

    /**
     * Mirror of cloneResource: the group is copied, each member is taken from the resource cache
     * and copied, and each member copy gets an empty group set, so the copies never link back in a
     * cycle.
     */
    ResourceGroup cloneResourceGroup(ResourceGroup group) {
        if (group == null) {
            return null;
        }
        ResourceGroup clone = (ResourceGroup) group.clone();
        Set<Resource> resourceSet = new HashSet<Resource>();

        for (Resource resource : clone.getResources()) {
            ResourceContainer container = context.resources.get(resource.getId());
            // A resource group is NEVER allowed to exist without
            // knowledge of all the resources that belong to it.
            Resource childClone = (Resource) container.getResource().clone();
            // However, a childClone IS allowed to exist without
            // all the groups that it belongs to.
            childClone.setResourceGroups(new HashSet<ResourceGroup>());
            resourceSet.add(childClone);
        }
        clone.setResources(resourceSet);
        return clone;
    }
}
