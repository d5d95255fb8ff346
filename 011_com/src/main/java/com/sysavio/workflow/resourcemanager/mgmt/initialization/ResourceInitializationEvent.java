/*
 * Immutable event describing one initialization outcome for a resource, with an optional message
 * and an optional error. Nothing in the class forces either of them to be set.
 */
package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.resourcemanager.entities.Resource;

/**
 * Outcome of one Initialization attempt on a resource: an optional message and the error, if any.
 */
public class ResourceInitializationEvent extends WorkflowEvent
{
	private static final long serialVersionUID = 1L;

	private final Resource resource;
	private final String message;
	/**
	 * Null when the event was built without an error.
	 */
	private final Throwable error;

	public ResourceInitializationEvent( Object source, Resource resource, String message )
	{
		// Delegates with a null error, so getError returns null for events created through this
		// constructor.
		this( source, resource, message, null );
	}

	public ResourceInitializationEvent( Object source, Resource resource, String message, Throwable error )
	{
		super( source );
		this.resource = resource;
		this.message = message;
		this.error = error;
	}

	public Resource getResource()
	{
		return resource;
	}

	public String getMessage()
	{
		return message;
	}

	public Throwable getError()
	{
		return error;
	}
}
