/*
 * Turns a "resourcegroup" extension into a ResourceGroupDescriptor. It copies the plug-in id,
 * extension id and loader, then reads each string parameter through ExtensionParser.value, so
 * absent or blank ones become null. No check happens here; ResourceGroupPluginValidator does that
 * before and after.
 */
package com.sysavio.workflow.pluginmanager.util;

import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;

import org.java.plugin.registry.Extension;

/**
 * Reads a "resourcegroup" extension of a plug-in descriptor into a ResourceGroupDescriptor.
 * Parameters: name, systemId (of the resource type), accessLevel, functionalType,
 * isInternallyAcquired (none when absent) and allocationStrategyClass.
 */
public final class ResourceGroupExtensionParser
{
	private ResourceGroupExtensionParser()
	{
	}

	public static ResourceGroupDescriptor parse( Extension extension, ClassLoader loader )
	{
		ResourceGroupDescriptor descriptor = new ResourceGroupDescriptor();
		descriptor.setPluginId( extension.getDeclaringPluginDescriptor().getId() );
		descriptor.setExtensionId( extension.getId() );
		descriptor.setClassLoader( loader );
		descriptor.setName( ExtensionParser.value( extension.getParameter( "name" ) ) );
		descriptor.setSystemId( ExtensionParser.value( extension.getParameter( "systemId" ) ) );
		descriptor.setAccessLevel( ExtensionParser.value( extension.getParameter( "accessLevel" ) ) );
		descriptor.setFunctionalType( ExtensionParser.value( extension.getParameter( "functionalType" ) ) );
		String internal = ExtensionParser.value( extension.getParameter( "isInternallyAcquired" ) );
		// Has three states: absent or blank gives null. "true" in any case gives TRUE. Any other
		// text, such as "yes", gives FALSE through Boolean.valueOf.
		descriptor.setIsInternallyAcquired( internal == null ? null : Boolean.valueOf( internal ) );
		descriptor.setAllocationStrategyClass( ExtensionParser.value( extension.getParameter( "allocationStrategyClass" ) ) );
		return descriptor;
	}
}
