/*
 * Records the current counters of the title and its original assets as the CurrentProcessVersion
 * snapshot, which GetAssetIdsWithVersionChanged later compares against.
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class SaveCurrentProcessVersion extends AssetVersionMessageDispatcherBase {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveCurrentProcessVersion.class));

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
			throws Exception {
		Util.validateRequired(message, TITLE_ID);
		long titleId = Util.getLongValue(message, TITLE_ID);
		Title title = getTitle(titleId);
		
		StringBuilder builder = new StringBuilder();
		String titleIndicator = getAssetIndicator(title, "");
		// The TITLE entry comes first and each asset adds ";indicator:version", as in
		// "TITLE:2;A1:3;B7:0". With no original assets, the snapshot is just the title entry.
		builder.append(titleIndicator + ":" + getAssetVersion(title, titleIndicator, DEFAULT_VERSION_TYPE));
		for (Long assetId : getAllProcessAssetIds(title)) {
			String assetIndicator = getAssetIndicator(title, String.valueOf(assetId));
			builder.append(";");
			builder.append(assetIndicator + ":" + getAssetVersion(title, assetIndicator, DEFAULT_VERSION_TYPE));
		}

		// This overwrites any earlier snapshot, so later changes are judged against the most
		// recent save.
		EjbServicesProvider.getTitleManager()
				.setProperty(title.getId(), CURRENT_PROCESS_VERSION, builder.toString());

		response = WorkflowMessageFactory.createAckMessage(message);
		return response;
	}
}
