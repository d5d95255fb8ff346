/*
 * Raises one counter by one and returns the new value under newAssetVersion in an ack.
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class IncreaseAssetVersionMessageDispatcher extends SingleAssetVersionMessageDispatcherBase {
	protected static final String NEW_ASSET_VERSION = "newAssetVersion";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(IncreaseAssetVersionMessageDispatcher.class));

	@Override
	protected WorkflowMessage handleVersion(WorkflowMessage request, Title title, String assetIndicator, 
			String versionType) {
		String assetVersion = getAssetVersion(title, assetIndicator, versionType);
		// The stored string is parsed as a long, so "0" or an unset counter becomes "1", and a
		// non-numeric value throws NumberFormatException before anything is written.
		String newAssetVersion = String.valueOf(Long.parseLong(assetVersion) + 1);
		setAssetVersion(title, assetIndicator, versionType, newAssetVersion);

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(NEW_ASSET_VERSION, newAssetVersion);

		return response;
	}
}
