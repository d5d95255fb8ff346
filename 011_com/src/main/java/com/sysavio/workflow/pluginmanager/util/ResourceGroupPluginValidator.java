/*
 * Checks resource-group plug-ins in two stages. validateExtension works on the raw extension
 * before parsing; validateDescriptor works on the parsed descriptor. Each stage gathers every
 * problem rather than stopping at the first. Each returns null when nothing was found, or else a
 * FailureDescriptor whose summary tells the stages apart.
 */
package com.sysavio.workflow.pluginmanager.util;

import com.sysavio.workflow.pluginmanager.entities.FailureDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.IntegrityCheckReport;

/**
 * Checks "resourcegroup" extensions and the descriptors parsed from them.
 */
public final class ResourceGroupPluginValidator
{
	private ResourceGroupPluginValidator()
	{
	}

	/**
	 * @return null when the extension is valid, else why it is not
	 */
	public static FailureDescriptor validateExtension( Extension extension, IntegrityCheckReport report )
	{
		List<String> messages = new ArrayList<String>();
		// Framework integrity errors are listed first, ahead of this class's own checks.
		PluginReport.addErrors( extension, report, messages );
		if( !extension.isValid() )
		{
			messages.add( "The extension does not match the resourcegroup extension point definition." );
		}
		// Only checks that the parameter is present. A present but blank name or systemId passes
		// here, and is caught by validateDescriptor because value turns it into null.
		for( String name : new String[] { "name", "systemId" } )
		{
			if( extension.getParameter( name ) == null )
			{
				messages.add( "The parameter " + name + " is missing." );
			}
		}
		if( messages.isEmpty() )
		{
			return null;
		}
		FailureDescriptor failure = new FailureDescriptor();
		failure.setPluginId( extension.getDeclaringPluginDescriptor().getId() );
		failure.setExtensionId( extension.getId() );
		// name and id may be null here when the parameter is missing or blank.
		failure.setName( ExtensionParser.value( extension.getParameter( "name" ) ) );
		failure.setId( ExtensionParser.value( extension.getParameter( "systemId" ) ) );
		failure.setSummaryMessage( "The Resource Group Plugin Extension has failed basic validation." );
		failure.setErrorMessages( messages );
		return failure;
	}

	/**
	 * @param duplicate true when a group of the same name was already loaded
	 * @return null when the descriptor is valid, else why it is not
	 */
	public static FailureDescriptor validateDescriptor( ResourceGroupDescriptor descriptor, boolean duplicate )
	{
		List<String> messages = new ArrayList<String>();
		if( descriptor.getName() == null )
		{
			messages.add( "The Name is not specified." );
		}
		if( descriptor.getSystemId() == null )
		{
			messages.add( "The System Id of the Resource Type is not specified." );
		}
		// Whether the name is taken is decided by the caller and passed in as duplicate.
		if( duplicate )
		{
			messages.add( "The Name is already used by another Resource Group." );
		}
		if( messages.isEmpty() )
		{
			return null;
		}
		FailureDescriptor failure = new FailureDescriptor();
		failure.setPluginId( descriptor.getPluginId() );
		failure.setExtensionId( descriptor.getExtensionId() );
		failure.setName( descriptor.getName() );
		failure.setId( descriptor.getSystemId() );
		failure.setSummaryMessage( "The Resource Group Plugin Extension was loaded, but failed validation." );
		failure.setErrorMessages( messages );
		return failure;
	}
}
