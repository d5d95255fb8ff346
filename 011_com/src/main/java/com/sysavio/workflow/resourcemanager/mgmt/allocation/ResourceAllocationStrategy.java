package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

/**
 * Chooses which resource of a group the next queued token gets.
 */
public interface ResourceAllocationStrategy {

    /**
     * @return an available resource of the group, or null when none is free now
     */
    Resource allocateResource(ResourceGroup resourceGroup);
}
