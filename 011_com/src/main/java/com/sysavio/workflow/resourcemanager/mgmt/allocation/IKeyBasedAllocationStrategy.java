package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

/**
 * An allocation strategy that can give the token the resource its allocation key names.
 */
public interface IKeyBasedAllocationStrategy extends ResourceAllocationStrategy {

    Resource allocateResource(ResourceGroup resourceGroup, String allocationKey);
}
