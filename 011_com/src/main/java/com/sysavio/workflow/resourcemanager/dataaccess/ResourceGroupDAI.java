package com.sysavio.workflow.resourcemanager.dataaccess;

import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.List;

/**
 * Data access for resource groups; runs in the caller's transaction.
 */
public interface ResourceGroupDAI
{
	ResourceGroup create( ResourceGroup resourceGroup );

	/** @return the stored state of the group */
	ResourceGroup update( ResourceGroup resourceGroup );

	List<ResourceGroup> findAll();
}
