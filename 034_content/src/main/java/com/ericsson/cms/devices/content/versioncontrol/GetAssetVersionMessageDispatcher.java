/*
 * Answers a request for one counter with an ack holding its current value under assetVersion. The
 * counter is only read, and a counter that was never set comes back as "0".
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetAssetVersionMessageDispatcher extends SingleAssetVersionMessageDispatcherBase {
	protected static final String ASSET_VERSION = "assetVersion";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetAssetVersionMessageDispatcher.class));

	@Override
	protected WorkflowMessage handleVersion(WorkflowMessage request, Title title, String assetIndicator, 
			String versionType) {
		String assetVersion = getAssetVersion(title, assetIndicator, versionType);
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(ASSET_VERSION, assetVersion);
		
		return response;
	}
}
