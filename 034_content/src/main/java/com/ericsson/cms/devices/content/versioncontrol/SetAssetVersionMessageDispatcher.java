/*
 * Stores the trimmed newAssetVersion value from the request as one counter and replies with a
 * plain ack.
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class SetAssetVersionMessageDispatcher extends SingleAssetVersionMessageDispatcherBase {
	protected static final String NEW_ASSET_VERSION = "newAssetVersion";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetAssetVersionMessageDispatcher.class));

	@Override
	protected WorkflowMessage handleVersion(WorkflowMessage request, Title title, String assetIndicator,
			String versionType) {
		// The value is stored without a numeric check. The increase and change-detection
		// dispatchers parse counters as long, so a non-numeric value here makes them throw later.
		String newAssetVersion = Util.getStringValueTrimmed(request, NEW_ASSET_VERSION);
		
		setAssetVersion(title, assetIndicator, versionType, newAssetVersion);

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

		return response;
	}
}
