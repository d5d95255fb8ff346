/*
 * Turns one plug-in extension into a ResourceTypeDescriptor. It first copies the declaring plug-in
 * id, the extension id and the class loader, then reads the top-level parameters, the optional
 * management and adaptor blocks, and every repeated message parameter. Each string goes through
 * value, so a field that is absent or blank ends up null rather than empty. properties gathers
 * "property" children into a map. A createDate that cannot be parsed is logged and not set, and
 * the rest of the descriptor is still returned. ResourceGroupExtensionParser and
 * ResourceGroupPluginValidator reuse value.
 */
package com.sysavio.workflow.pluginmanager.util;

import com.sysavio.workflow.pluginmanager.entities.AdaptorDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ManagementDescriptor;
import com.sysavio.workflow.pluginmanager.entities.MessageDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.registry.Extension;

/**
 * Reads a "resourcetype" extension of a plug-in descriptor into a ResourceTypeDescriptor.
 * Parameters: systemId, name, createDate (yyyy-MM-dd), management (connectionType,
 * heartbeatConnectionType, heartbeatStrategy and initializationStrategy, each a class name with
 * "property" (name, value) sub-parameters), adaptor (class, default, messageIdentifierClass,
 * property) and any number of message (uid, name).
 */
public final class ExtensionParser
{
	private static final Logger logger = Logger.getLogger( ExtensionParser.class );

	/**
	 * Package-visible so that other code in this package can format or parse with the same
	 * pattern.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd";

	private ExtensionParser()
	{
	}

	public static ResourceTypeDescriptor parseResourceTypeExtension( Extension extension, ClassLoader loader )
	{
		ResourceTypeDescriptor descriptor = new ResourceTypeDescriptor();
		descriptor.setPluginId( extension.getDeclaringPluginDescriptor().getId() );
		descriptor.setExtensionId( extension.getId() );
		descriptor.setClassLoader( loader );
		descriptor.setSystemId( value( extension.getParameter( "systemId" ) ) );
		descriptor.setName( value( extension.getParameter( "name" ) ) );
		String date = value( extension.getParameter( "createDate" ) );
		// date is null when createDate is absent or blank, so no parse is tried and no warning is
		// logged.
		if( date != null )
		{
			try
			{
				// A new formatter is built for each parse, so no SimpleDateFormat instance is
				// shared between calls. The default formatter is lenient: an out-of-range day or
				// month rolls over into the next month or year instead of throwing.
				descriptor.setCreateDate( new SimpleDateFormat( DATE_FORMAT ).parse( date ) );
			}
			catch( ParseException e )
			{
				logger.warn( "Bad createDate " + date + " in extension " + extension.getUniqueId() );
			}
		}

		Extension.Parameter mgmt = extension.getParameter( "management" );
		// Without a management block the descriptor keeps no management at all.
		// ResourceTypeDescriptorValidator then reports the connection type as missing.
		if( mgmt != null )
		{
			ManagementDescriptor management = new ManagementDescriptor();
			// getByDisplayName compares, ignoring case, against the display name or the constant
			// name. Both "ip:port" and "IP_PORT" give IP_PORT. Any other text, or a null value,
			// gives null.
			management.setConnectionType( ResourceConnectionType.getByDisplayName( value( mgmt.getSubParameter( "connectionType" ) ) ) );
			management.setHeartbeatConnectionType( ResourceConnectionType.getByDisplayName( value( mgmt.getSubParameter( "heartbeatConnectionType" ) ) ) );
			Extension.Parameter hb = mgmt.getSubParameter( "heartbeatStrategy" );
			// value(hb) is the strategy parameter's own text, the class name. Its properties come
			// from its "property" children.
			if( hb != null )
			{
				management.setHeartbeatStrategyClass( value( hb ) );
				management.setHeartbeatProperties( properties( hb ) );
			}
			Extension.Parameter init = mgmt.getSubParameter( "initializationStrategy" );
			if( init != null )
			{
				management.setInitializationStrategyClass( value( init ) );
				management.setInitializationProperties( properties( init ) );
			}
			descriptor.setManagement( management );
		}

		Extension.Parameter adaptorParam = extension.getParameter( "adaptor" );
		if( adaptorParam != null )
		{
			AdaptorDescriptor adaptor = new AdaptorDescriptor();
			adaptor.setAdaptorClass( value( adaptorParam.getSubParameter( "class" ) ) );
			String isDefault = value( adaptorParam.getSubParameter( "default" ) );
			// When "default" is absent or blank, the adaptor is the default only if no class is
			// given. For example, class set and default absent gives false. Otherwise parseBoolean
			// applies, so "yes" or "1" count as false.
			adaptor.setDefault( isDefault == null ? adaptor.getAdaptorClass() == null : Boolean.parseBoolean( isDefault ) );
			adaptor.setMessageIdentifierClass( value( adaptorParam.getSubParameter( "messageIdentifierClass" ) ) );
			adaptor.setProperties( properties( adaptorParam ) );
			descriptor.setAdaptor( adaptor );
		}

		// getParameters yields untyped elements, hence the cast. With no message parameters, no
		// messages are added. A uid or name may be null.
		for( Object o : extension.getParameters( "message" ) )
		{
			Extension.Parameter message = ( Extension.Parameter ) o;
			descriptor.addMessage( new MessageDescriptor( value( message.getSubParameter( "uid" ) ),
				value( message.getSubParameter( "name" ) ) ) );
		}
		return descriptor;
	}

	/** @return the trimmed string value of the parameter, null when absent or empty */
	static String value( Extension.Parameter parameter )
	{
		// For example, "  abc " gives "abc", and "   " gives null. Callers can therefore test for
		// null alone.
		if( parameter == null || parameter.rawValue() == null )
		{
			return null;
		}
		String value = parameter.rawValue().trim();
		return value.length() == 0 ? null : value;
	}

	/** @return the "property" (name, value) sub-parameters of the parameter */
	static Map<String, String> properties( Extension.Parameter parameter )
	{
		// Precondition: parameter is non-null. Every caller checks this before the call.
		Map<String, String> result = new HashMap<String, String>();
		for( Object o : parameter.getSubParameters( "property" ) )
		{
			Extension.Parameter property = ( Extension.Parameter ) o;
			String name = value( property.getSubParameter( "name" ) );
			// A property without a name is skipped, and a missing value is stored as "". With
			// duplicate names, the later one in iteration order overwrites the earlier.
			if( name != null )
			{
				String v = value( property.getSubParameter( "value" ) );
				result.put( name, v == null ? "" : v );
			}
		}
		return result;
	}
}
