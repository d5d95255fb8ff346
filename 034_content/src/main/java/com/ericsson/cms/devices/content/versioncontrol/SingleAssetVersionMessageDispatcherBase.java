/*
 * Handles a workflow message about one asset of a title. It reads the required title id, the
 * optional asset id and the version type, resolves the title and its asset indicator through the
 * inherited lookups, and hands them to the subclass's handleVersion, whose returned message is the
 * result.
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

public abstract class SingleAssetVersionMessageDispatcherBase extends AssetVersionMessageDispatcherBase {

	protected static final String ASSET_ID = "assetId";
	protected static final String PARAM_VERSION_TYPE = "versionType";
	/**
	 * Subclasses do the version work here; versionType is never null or empty when called.
	 */
	protected abstract WorkflowMessage handleVersion(WorkflowMessage appMessage, Title title, String assetIndicator, String versionType);

	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage appMessage, WorkflowMessage responseMessage) throws Exception {
		// enforce required parameters
		Util.validateRequired(appMessage, new String[] {"titleId"});

		long titleId = Util.getLongValue(appMessage, "titleId");
		String assetId = Util.getStringValueTrimmed(appMessage, ASSET_ID);

		Title title = getTitle(titleId);
		String assetIndicator = getAssetIndicator(title, assetId);

		// fall back to the default version type when none is given
		String versionType = Util.getStringValueTrimmed(appMessage, PARAM_VERSION_TYPE);
		// Null and empty both fall back to "Version".
		if (versionType == null || versionType.isEmpty())
			versionType = "Version";

		return handleVersion(appMessage, title, assetIndicator, versionType);
	}

}
