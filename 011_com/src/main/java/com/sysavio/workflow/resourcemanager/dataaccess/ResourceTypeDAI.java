package com.sysavio.workflow.resourcemanager.dataaccess;

import com.sysavio.workflow.resourcemanager.entities.ResourceType;

import java.util.List;

/**
 * Data access for resource types; runs in the caller's transaction.
 */
public interface ResourceTypeDAI
{
	ResourceType create( ResourceType resourceType );

	/** @return the stored state of the type */
	ResourceType update( ResourceType resourceType );

	List<ResourceType> findAll();
}
