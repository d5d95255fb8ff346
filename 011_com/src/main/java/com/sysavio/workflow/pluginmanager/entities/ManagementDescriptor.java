/*
 * Holds the settings for reaching and monitoring the resources of one type. These are the
 * connection types for normal traffic and for heartbeats, plus the heartbeat and initialisation
 * strategy class names, each with its own string properties. Its only behaviour of its own is
 * clone, which gives the copy independent property maps.
 */
package com.sysavio.workflow.pluginmanager.entities;

import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;

import java.util.HashMap;
import java.util.Map;

/**
 * How resources of a type are reached and watched: connection types and the heartbeat and
 * initialisation strategy classes with their properties.
 */
public class ManagementDescriptor implements Cloneable
{
	private ResourceConnectionType connectionType;
	private ResourceConnectionType heartbeatConnectionType;
	private String heartbeatStrategyClass;
	/**
	 * Both property maps start empty, so a descriptor that was never configured can still be
	 * cloned.
	 */
	private Map<String, String> heartbeatProperties = new HashMap<String, String>();
	private String initializationStrategyClass;
	private Map<String, String> initializationProperties = new HashMap<String, String>();

	public ResourceConnectionType getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType( ResourceConnectionType connectionType )
	{
		this.connectionType = connectionType;
	}

	public ResourceConnectionType getHeartbeatConnectionType()
	{
		return heartbeatConnectionType;
	}

	public void setHeartbeatConnectionType( ResourceConnectionType heartbeatConnectionType )
	{
		this.heartbeatConnectionType = heartbeatConnectionType;
	}

	public String getHeartbeatStrategyClass()
	{
		return heartbeatStrategyClass;
	}

	public void setHeartbeatStrategyClass( String heartbeatStrategyClass )
	{
		this.heartbeatStrategyClass = heartbeatStrategyClass;
	}

	public Map<String, String> getHeartbeatProperties()
	{
		return heartbeatProperties;
	}

	public void setHeartbeatProperties( Map<String, String> heartbeatProperties )
	{
		// The given map is stored as is, not copied. A null here makes clone throw
		// NullPointerException, because clone copies this map.
		this.heartbeatProperties = heartbeatProperties;
	}

	public String getInitializationStrategyClass()
	{
		return initializationStrategyClass;
	}

	public void setInitializationStrategyClass( String initializationStrategyClass )
	{
		this.initializationStrategyClass = initializationStrategyClass;
	}

	public Map<String, String> getInitializationProperties()
	{
		return initializationProperties;
	}

	public void setInitializationProperties( Map<String, String> initializationProperties )
	{
		this.initializationProperties = initializationProperties;
	}

	@Override
	public Object clone()
	{
		try
		{
			ManagementDescriptor clone = ( ManagementDescriptor ) super.clone();
			// Only the two maps are copied; the connection types and class names are shared with
			// the original as references.
			clone.heartbeatProperties = new HashMap<String, String>( heartbeatProperties );
			clone.initializationProperties = new HashMap<String, String>( initializationProperties );
			return clone;
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}
	}
}
