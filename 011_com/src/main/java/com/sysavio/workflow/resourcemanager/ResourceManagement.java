package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.exe.ActionException;

import com.sysavio.workflow.core.health.IHealthAware;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.List;

/**
 * Management interface for ResourceManager service
 *
 */

public interface ResourceManagement extends IHealthAware, Service {

    /**
     * System id of human resource types; compared against a resource type's system id.
     */
    public static final String HUMAN_RESOURCE_SYSTEM_ID = "04";
    /**
     * System id used for resource types of this kind.
     */
    public static final String PMM_RESOURCE_SYSTEM_ID = "PM";

    /**
     * Get All Resource Types
     *
     * @return Collection of <code>ResourceType</code> objects
     */
    public List<ResourceType> getAllResourceTypes();

    /**
     *
     * @param resourceTypeId_a
     *
     * @return the <code>ResourceType</code> object associated to the passed in id
     */
    public ResourceType getResourceType(long resourceTypeId_a) throws FinderException;

    /**
     *
     * @return List of <code>ResourceGroup</code> objects
     */
    public List<ResourceGroup> getAllResourceGroups();

    /**
     *
     * @param resourceGroupId_a
     * @return the <code>ResourceGroup</code> matching the passed in value
     */
    public ResourceGroup getResourceGroup(long resourceGroupId_a) throws FinderException;

    /**
     *
     * @param resourceTypeId_a
     * @return The list of <code>ResourceGroup</code> objects matching the passed in resource type id
     */
    public List<ResourceGroup> getResourceGroupsByResourceType(long resourceTypeId_a);

    /**
     *
     * @param resourceId_a
     * @return A list of <code>ResourceGroup</code> objects containing the passed in resource
     */
    public List<ResourceGroup> getResourceGroupsByResource(long resourceId_a);

    /**
     *
     * @param token_a
     * @return The ResourceGroup with the passed in token
     *
     * The token is used for a reference back to the external system
     */
    public ResourceGroup getResourceGroupByToken(long token_a);

    /**
     *
     * @return List of <code>Resource</code> objects
     */
    public List<Resource> getAllResources();

    /**
     *
     * @param searchCriteria_a
     * @return List of <code>Resource</code> objects that match the given search criteria
     * @throws DataOperationException
     */
    public List<Resource> getResourcesBySearchCriteria(SearchCriteria searchCriteria_a) throws DataOperationException;

    /**
     * @returns number of Active Resources
     */
    public int getActiveResourcesCount();

    /**
     *
     * @param resourceId_a
     * @return <code>Resource</code> object by given id
     * @throws FinderException
     * @throws DataOperationException
     */
    public Resource getResource(long resourceId_a) throws FinderException, DataOperationException;

    /**
     *
     * @param resourceTypeId_a
     * @return List of <code>Resource</code> objects with the given resource type
     */
    public List<Resource> getResourcesByResourceType(long resourceTypeId_a);

    /**
     *
     * @param systemId_a
     * @return List of <code>Resource</code> objects with the given system id
     */
    public List<Resource> getResourcesBySystemId(String systemId_a);

    /**
     *
     * @param resourceGroupId_a
     * @return List of <code>Resource</code> objects represent resources assigned to given resource group
     */
    public List<Resource> getResourcesByGroup(long resourceGroupId_a);

    /**
     *
     * @param token_a
     * @return the <code>Resource</code> with the passed in token
     *
     * The token is used for reference back to the external system
     */
    public Resource getResourceByToken(long token_a);

    /**
     *
     * @param username_a
     * @return the <code>Resource</code> associated to the passed in user
     */
    public Resource getResourceByUser(String username_a);

    /**
     *
     * @param connectionString_a
     * @return Resource object that has a matching connection string
     */
    public Resource getResourceByConnectionString(String connectionString_a);

    /**
     *
     * @param connectionString_a
     * @param resourceId_a
     * 
     * @return Resource object with matching connection string that does not
     * include the resource with resourceId_a
     */
    public Resource getResourceByConnectionString(String connectionString_a,
                                                  long resourceId_a);

    /**
     * Set a <code>Resource</code> object online. This method will execute the resource
     * initialization within the thread which calls this method if the resource
     * initialization strategy is not on a time trigger.
     * However, if the initialization stratefy is time triggered, the setting online
     * will be performed in a worker thread.
     *
     * @param resourceId_a
     *
     * @return the <code>Resource</code> object with state changed to online
     * @throws FinderException
     * @throws DataOperationException
     */
    public Resource setResourceOnline(long resourceId_a) throws FinderException, DataOperationException, ValidationException;

    /**
     * Force the setting resource offline
     * @param resourceId_a
     * @return the <code>Resource</code> object with state changed to offline
     * @throws FinderException
     * @throws DataOperationException
     */
    public Resource setResourceOffline(long resourceId_a) throws FinderException, DataOperationException;

    /**
     * Create a new <code>Resource</code> object with the given properties
     * @param resource_a <code>Resource</code> object with configured property values.
     * 
     * @return persisted <code>Resource</code>
     * @throws ValidationException
     * @throws DataOperationException
     * @throws FinderException
     */
    public Resource createResource(Resource resource_a) throws ValidationException, DataOperationException, FinderException;

    /**
     * Update the given <code>Resource</code> object
     *
     * @param resource_a the <code>Resource</code> object to be updated
     *
     * @return the updated <code>Resource</code> object
     *
     * @throws ValidationException
     * @throws ActionException
     * @throws FinderException
     * @throws DataOperationException
     */
    public Resource updateResource(Resource resource_a) throws ValidationException, ActionException, FinderException, DataOperationException;

    /**
     * Delete the <code>Resource</code> object with the passed in resourceId.
     *
     * @param resourceId_a
     *
     * @return true if successfully deleted <code>Resource</code>
     *
     * @throws ActionException
     * @throws FinderException
     * @throws DataOperationException
     */
    public boolean deleteResource(long resourceId_a) throws ActionException, FinderException, DataOperationException;

    /**
     *
     * @param resourceId_a
     * @return true if the resource is online and not being used
     */
    public boolean isResourceAvailable(long resourceId_a);

    /**
     * This method will move an item to the top of the queue - in the first position.
     *
     * @param resourceGroupId_a
     * @param queueItemId_a
     * @return resource group where the queue item is located
     * @throws ActionException
     * @throws FinderException
     */
    public ResourceGroup moveQueueItemToTop(long resourceGroupId_a, long queueItemId_a ) throws ActionException, FinderException;

    /**
     * This method will move an item to the bottom of the queue - in the last position.
     *
     * @param resourceGroupId_a
     * @param queueItemId_a
     * @return resource group where the queue item is located
     * @throws ActionException
     * @throws FinderException
     */
    public ResourceGroup moveQueueItemToBottom(long resourceGroupId_a, long queueItemId_a ) throws ActionException, FinderException;

   /**
     * This method will move an item up in the queue by the given number of positions.
     *
     * @param resourceGroupId_a
     * @param queueItemId_a   
     * @param count_a   
     * @return resource group where the queue item is located
     * @throws ActionException
     * @throws FinderException
     */
    public ResourceGroup moveQueueItemUp(long resourceGroupId_a, long queueItemId_a, long count_a) throws ActionException, FinderException;

    /**
     * This method will move an item down in the queue by the given number of positions.
     *
     * @param resourceGroupId_a
     * @param queueItemId_a   
     * @param count_a   
     * @return resource group where the queue item is located
     * @throws ActionException
     * @throws FinderException
     */
    public ResourceGroup moveQueueItemDown(long resourceGroupId_a, long queueItemId_a, long count_a) throws ActionException, FinderException;

    /**
     *
     * @param resourceGroupId_a
     * @param shouldBeHidden_a
     *
     * This method will set the UI Visibility on the resource group - ie if the resource group shows up
     * in the queue list.
     */
    public void setResourceGroupQueueUIVisibility(long resourceGroupId_a, boolean shouldBeHidden_a) throws FinderException, DataOperationException;

    /**
     * Gives the service used to build and compare allocation keys for resources.
     */
    public IAllocationKeyService getAllocationKeyService();

}
