/*
 * Reports, from the publish settings, whether the output goes to multiple files.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;

public interface IExportMultipleFilesAware {
	boolean isExportedToMultipleFiles(List<PluginProperty> publishSettingProperties);
}
