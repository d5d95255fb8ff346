package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.IAllocationKeyService;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

/**
 * A Key-Based Allocation Strategy that is used for exclusive resource selection.  Within the given
 * Resource Group, the specific resource is chosen that the allocation key service matches
 * against the allocation key.
 */
public class DefaultKeyBasedAllocationStrategy extends DefaultResourceAllocationStrategy implements IKeyBasedAllocationStrategy {

    /**
     * Picks the resource in the group that matches the key, or returns null when that resource is
     * busy; a null or blank key falls back to the parent's non-keyed allocation.
     */
    @Override
    public Resource allocateResource(ResourceGroup resourceGroup, String allocationKey) {

        if (allocationKey == null || allocationKey.trim().length() == 0) {
            return allocateResource(resourceGroup);
        }

        Resource resource = getMatchingResource(resourceGroup, allocationKey);

        // A key that matches no resource is a configuration error and fails outright, unlike a
        // matched but busy resource, which only returns null so the caller can retry.
        if (resource == null) {
            String msg = "ResourceGroup[id=" + resourceGroup.getId() + "] does not contain " +
                         "a resource with a connection string that matches allocation key: " + allocationKey + ".";
            throw new RuntimeException(msg);
        }

        if (!AllocationUtility.isResourceAvailable(resource)) {
            resource = null;
        }

        return resource;
    }


    /**
     * Locates the first resource on the Resource Group that matches the given
     * allocation key.
     *
     * @param resourceGroup Resource group to search for the matching resource
     * @param allocationKey Identifies the resource in the group to be used for processing.
     *
     * @return resource that matches the allocation key or null
     */
    private Resource getMatchingResource(ResourceGroup resourceGroup, String allocationKey) {

        Resource match = null;

        ResourceManagement rm = ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        IAllocationKeyService service = rm.getAllocationKeyService();

        //---
        //--- Locate the matching resource
        //---
        for (Resource resource : resourceGroup.getResources()) {

            if (service.isMatch(resource, allocationKey)) {
                match = resource;
                break;
            }
        }

        return match;
    }

}
