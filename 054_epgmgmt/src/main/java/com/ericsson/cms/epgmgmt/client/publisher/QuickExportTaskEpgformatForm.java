/*
 * An export-type format selector for quick export that removes any plugin named PUB-IMG, ignoring
 * case, from the loaded plugin list before the base form applies it.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.task.TaskEpgformatForm;
import com.ericsson.cms.epgmgmt.shared.PluginListResult;

public class QuickExportTaskEpgformatForm extends TaskEpgformatForm {

	public QuickExportTaskEpgformatForm(UITask model) {
		super(JobType.EXPORT, model);

	}

	/**
	 * Only the first match is removed, from the result's own list, and a null plugin list is
	 * passed on unchanged.
	 */
	@Override
	protected void updateSetting(PluginListResult result) {
		// Remove PUB-IMG format from the available plugin list
		if (result.getPlugins() != null) {
			UIEpgFormat imageFormat = null;
			for (UIEpgFormat format : result.getPlugins()) {
				if ("PUB-IMG".equalsIgnoreCase(format.getName())) {
					imageFormat = format;
					break;
				}
			}

			if (imageFormat != null) {
				result.getPlugins().remove(imageFormat);
			}
		}

		super.updateSetting(result);
	}
}
