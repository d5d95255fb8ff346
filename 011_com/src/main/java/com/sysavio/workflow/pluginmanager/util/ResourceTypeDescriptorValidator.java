/*
 * Checks a parsed resource-type descriptor and returns every problem as a message; an empty list
 * means valid. It requires a system id, a name and a recognised connection type. Each class the
 * descriptor names must be loadable by the plug-in's class loader.
 */
package com.sysavio.workflow.pluginmanager.util;

import com.sysavio.workflow.pluginmanager.entities.AdaptorDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a parsed resource-type descriptor: system id, name and connection type are set, and the
 * classes it names can be loaded by the plug-in's class loader.
 */
public final class ResourceTypeDescriptorValidator
{
	private ResourceTypeDescriptorValidator()
	{
	}

	/**
	 * @return the problems found; empty when the descriptor is valid
	 */
	public static List<String> validate( ResourceTypeDescriptor descriptor )
	{
		List<String> messages = new ArrayList<String>();
		if( descriptor.getSystemId() == null )
		{
			messages.add( "The System Id is not specified." );
		}
		if( descriptor.getName() == null )
		{
			messages.add( "The Name is not specified." );
		}
		// Covers three cases: management is absent, the connection type is missing, or its text
		// matched no ResourceConnectionType. In these cases the strategy classes are not checked
		// at all.
		if( descriptor.getManagement() == null || descriptor.getManagement().getConnectionType() == null )
		{
			messages.add( "The Connection Type is missing or is not one of URL, IP:Port, Email." );
		}
		else
		{
			checkClass( descriptor, descriptor.getManagement().getHeartbeatStrategyClass(), messages );
			checkClass( descriptor, descriptor.getManagement().getInitializationStrategyClass(), messages );
		}
		AdaptorDescriptor adaptor = descriptor.getAdaptor();
		if( adaptor != null )
		{
			// A default adaptor needs no class. A custom one without a class is reported here, and
			// then the class check below skips the null.
			if( !adaptor.isDefault() && adaptor.getAdaptorClass() == null )
			{
				messages.add( "The custom adaptor class is not specified." );
			}
			// A default adaptor's class is not loaded even when one is named.
			checkClass( descriptor, adaptor.isDefault() ? null : adaptor.getAdaptorClass(), messages );
			checkClass( descriptor, adaptor.getMessageIdentifierClass(), messages );
		}
		return messages;
	}

	private static void checkClass( ResourceTypeDescriptor descriptor, String className, List<String> messages )
	{
		if( className == null )
		{
			return;
		}
		try
		{
			// Falls back to this class's own loader when the descriptor carries none.
			ClassLoader loader = descriptor.getClassLoader() != null ? descriptor.getClassLoader()
				: ResourceTypeDescriptorValidator.class.getClassLoader();
			// ClassLoader.loadClass finds and loads the class without initializing it, so static
			// initializers do not run here.
			loader.loadClass( className );
		}
		catch( ClassNotFoundException e )
		{
			messages.add( "The class " + className + " cannot be loaded." );
		}
		catch( LinkageError e )
		{
			messages.add( "The class " + className + " cannot be loaded: " + e );
		}
	}
}
