package com.sysavio.workflow.pluginmanager.util;

import java.util.ArrayList;
import java.util.List;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.IntegrityCheckReport;

/**
 * Basic checks of a "resourcetype" extension before it is parsed: the plug-in framework found no
 * error in it and the required parameters are there.
 */
public final class ResourceTypeExtensionValidator
{
	private ResourceTypeExtensionValidator()
	{
	}

	/**
	 * @return the problems found; empty when the extension is valid
	 */
	public static List<String> validate( Extension extension, IntegrityCheckReport report )
	{
		List<String> messages = new ArrayList<String>();
		PluginReport.addErrors( extension, report, messages );
		if( !extension.isValid() )
		{
			messages.add( "The extension does not match the resourcetype extension point definition." );
		}
		for( String name : new String[] { "systemId", "name", "management" } )
		{
			if( extension.getParameter( name ) == null )
			{
				messages.add( "The parameter " + name + " is missing." );
			}
		}
		return messages;
	}
}
