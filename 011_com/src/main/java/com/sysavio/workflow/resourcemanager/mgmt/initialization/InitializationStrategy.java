package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.Map;

/**
 * Brings a resource into service (e.g. by sending it an init message until it answers) and tells
 * its listeners of the outcome.
 */
public interface InitializationStrategy
{
	void setResource( Resource resource );

	/** The management properties of the resource type (plugin descriptor). */
	void setConfiguration( Map<String, String> configuration );

	void addInitializationListener( InitializationListener listener );

	void initializeResource();

	void stopInitializingResource();

	boolean isInitializing();
}
