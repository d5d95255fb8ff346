/*
 * Copies the message of every ERROR item in the integrity report whose source is the extension's
 * plug-in or the extension itself into messages. Items of lower severity and items with no source
 * are ignored.
 */
package com.sysavio.workflow.pluginmanager.util;

import java.util.List;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.IntegrityCheckReport;

/**
 * Picks from the plug-in framework's integrity report the errors about one extension's plug-in.
 */
final class PluginReport
{
	private PluginReport()
	{
	}

	static void addErrors( Extension extension, IntegrityCheckReport report, List<String> messages )
	{
		// A null report adds nothing, so callers may pass one only when they have it.
		if( report == null )
		{
			return;
		}
		String pluginId = extension.getDeclaringPluginDescriptor().getId();
		for( Object o : report.getItems() )
		{
			IntegrityCheckReport.ReportItem item = ( IntegrityCheckReport.ReportItem ) o;
			// Sources are matched by id, against the plug-in id or the extension's unique id. This
			// catches errors reported at either level.
			if( item.getSeverity() == IntegrityCheckReport.Severity.ERROR && item.getSource() != null
				&& ( item.getSource().getId().equals( pluginId ) || item.getSource().getId().equals( extension.getUniqueId() ) ) )
			{
				messages.add( item.getMessage() );
			}
		}
	}
}
