/*
 * Base for initialization strategies that keeps the resource, configuration and listeners.
 * Subclasses report the outcome of bringing the resource into service through the two fire
 * methods, which notify every registered listener in turn.
 */
package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Holds the resource, configuration and listeners of an initialization strategy and fires its events.
 * @see AbstractInitializationStrategy
 */
public abstract class AbstractBaseInitializationStrategy implements InitializationStrategy
{
	private static final Logger logger = Logger.getLogger( AbstractBaseInitializationStrategy.class );

	private Resource resource;
	private Map<String, String> configuration = new HashMap<String, String>();
	/**
	 * A copy-on-write list lets listeners be added or removed from other threads, or from inside a
	 * callback, while a fire loop walks its own snapshot.
	 */
	private final List<InitializationListener> listeners = new CopyOnWriteArrayList<InitializationListener>();

	public Resource getResource()
	{
		return resource;
	}

	public void setResource( Resource resource )
	{
		this.resource = resource;
	}

	public Map<String, String> getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration( Map<String, String> configuration )
	{
		// A null argument becomes an empty map, so getConfiguration is never null. Any other map
		// is kept by reference.
		this.configuration = ( configuration != null ) ? configuration : new HashMap<String, String>();
	}

	public void addInitializationListener( InitializationListener listener )
	{
		// Null and already-registered listeners (compared with equals) are skipped, so no listener
		// is told twice.
		if( listener != null && !listeners.contains( listener ) )
		{
			listeners.add( listener );
		}
	}

	public void removeInitializationListener( InitializationListener listener )
	{
		listeners.remove( listener );
	}

	protected void fireInitializationSuccessEvent( ResourceInitializationEvent event )
	{
		for( InitializationListener listener : listeners )
		{
			try
			{
				listener.initializationSuccess( event );
			}
			catch( RuntimeException e )
			{
				// A RuntimeException from one listener is logged and does not stop the others.
				// Errors propagate.
				logger.warn( "Initialization listener failed", e );
			}
		}
	}

	protected void fireInitializationFailureEvent( ResourceInitializationEvent event )
	{
		for( InitializationListener listener : listeners )
		{
			try
			{
				listener.initializationFailure( event );
			}
			catch( RuntimeException e )
			{
				logger.warn( "Initialization listener failed", e );
			}
		}
	}
}
