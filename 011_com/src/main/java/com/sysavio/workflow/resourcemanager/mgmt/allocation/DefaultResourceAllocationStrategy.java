package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

/**
 * Gives the available resource of the group with the fewest users (the lowest id on a tie).
 */
public class DefaultResourceAllocationStrategy implements ResourceAllocationStrategy {

    public Resource allocateResource(ResourceGroup resourceGroup) {
        Resource best = null;
        for (Resource resource : resourceGroup.getResources()) {
            if (!AllocationUtility.isResourceAvailable(resource)) {
                continue;
            }
            if (best == null || resource.getUserCount() < best.getUserCount()
                || (resource.getUserCount() == best.getUserCount() && resource.getId() < best.getId())) {
                best = resource;
            }
        }
        return best;
    }
}
