package com.sysavio.workflow.pluginmanager.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * The adaptor of a resource type: either the default adaptor, extended by a message identifier
 * class and the message configurations of the plug-in, or a custom adaptor class with its
 * properties.
 */
public class AdaptorDescriptor implements Cloneable
{
	private String adaptorClass;
	private boolean defaultAdaptor = true;
	private String messageIdentifierClass;
	private Map<String, String> properties = new HashMap<String, String>();

	public String getAdaptorClass()
	{
		return adaptorClass;
	}

	public void setAdaptorClass( String adaptorClass )
	{
		this.adaptorClass = adaptorClass;
	}

	public boolean isDefault()
	{
		return defaultAdaptor;
	}

	public void setDefault( boolean defaultAdaptor )
	{
		this.defaultAdaptor = defaultAdaptor;
	}

	public String getMessageIdentifierClass()
	{
		return messageIdentifierClass;
	}

	public void setMessageIdentifierClass( String messageIdentifierClass )
	{
		this.messageIdentifierClass = messageIdentifierClass;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	public void setProperties( Map<String, String> properties )
	{
		this.properties = properties;
	}

	@Override
	public Object clone()
	{
		try
		{
			AdaptorDescriptor clone = ( AdaptorDescriptor ) super.clone();
			clone.properties = new HashMap<String, String>( properties );
			return clone;
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		return ( defaultAdaptor ? "default adaptor" : adaptorClass ) + " " + properties;
	}
}
