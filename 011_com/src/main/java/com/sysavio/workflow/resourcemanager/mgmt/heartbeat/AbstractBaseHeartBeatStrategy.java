/*
 * Base for heartbeat strategies that stores the watched resource, its configuration map and a
 * listener list. Subclasses call the two fire methods to pass each outcome to every registered
 * listener.
 */
package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Holds the resource, configuration and listeners of a heartbeat strategy and fires its events.
 * @see AbstractHeartBeatStrategy
 */
public abstract class AbstractBaseHeartBeatStrategy implements HeartBeatStrategy
{
	private static final Logger logger = Logger.getLogger( AbstractBaseHeartBeatStrategy.class );

	private Resource resource;
	private Map<String, String> configuration = new HashMap<String, String>();
	/**
	 * Copy-on-write iteration walks a snapshot, so a listener can add or remove listeners while an
	 * event is being fired without a ConcurrentModificationException.
	 */
	private final List<HeartBeatListener> listeners = new CopyOnWriteArrayList<HeartBeatListener>();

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
		// Replacing null with an empty map means getConfiguration never returns null. A non-null
		// map is stored as given, not copied.
		this.configuration = ( configuration != null ) ? configuration : new HashMap<String, String>();
	}

	public void addHeartBeatListener( HeartBeatListener listener )
	{
		// Null listeners and listeners already present by equals are ignored, so each listener is
		// told at most once per event.
		if( listener != null && !listeners.contains( listener ) )
		{
			listeners.add( listener );
		}
	}

	public void removeHeartBeatListener( HeartBeatListener listener )
	{
		listeners.remove( listener );
	}

	protected void fireHeartBeatSuccessEvent( ResourceHeartBeatEvent event )
	{
		for( HeartBeatListener listener : listeners )
		{
			try
			{
				listener.heartbeatSuccess( event );
			}
			catch( RuntimeException e )
			{
				// A listener's RuntimeException is logged and the remaining listeners are still
				// called. Errors are not caught.
				logger.warn( "Heartbeat listener failed", e );
			}
		}
	}

	protected void fireHeartBeatFailureEvent( ResourceHeartBeatEvent event )
	{
		for( HeartBeatListener listener : listeners )
		{
			try
			{
				listener.heartbeatFailure( event );
			}
			catch( RuntimeException e )
			{
				logger.warn( "Heartbeat listener failed", e );
			}
		}
	}
}
