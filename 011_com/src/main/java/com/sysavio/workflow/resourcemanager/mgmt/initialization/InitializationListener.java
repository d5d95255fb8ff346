package com.sysavio.workflow.resourcemanager.mgmt.initialization;

/**
 * Told of the outcome of the initialisation of the resource an initialisation strategy handles.
 */
public interface InitializationListener
{
	void initializationSuccess( ResourceInitializationEvent event );

	void initializationFailure( ResourceInitializationEvent event );
}
