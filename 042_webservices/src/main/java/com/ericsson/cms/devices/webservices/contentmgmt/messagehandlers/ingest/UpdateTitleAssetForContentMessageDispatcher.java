/*
 * Updates one asset of an existing title from a content file. On top of the inherited checks it
 * requires an asset id. It then passes the trimmed asset path, the title id, the asset id and an
 * action source built from the request to the ingest service's updateTitleForContent. Ingest
 * failures are rethrown unchecked, with both ids and the path in the message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

public class UpdateTitleAssetForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// The inherited checks run first, so their failures are reported before a missing assetId.
		super.validateRequiredParameters(request);

		Util.validateRequired(request, new String[] {
			"assetId" });

	}

	/** {@inheritDoc} */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String assetPath = Util.getStringValueTrimmed(request, "assetPath");
		long titleId = Util.getLongValue(request, "titleId");
		long assetId = Util.getLongValue(request, "assetId");

		TitleIngestResult result = null;
		try {
			result =
				getIngestService().updateTitleForContent(assetPath, titleId, assetId, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			String msg =
				"Failed to update asset[#" + assetId + "] in title[#" + titleId + "] for content file: " + assetPath
								+ ", error: " + e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		return result;
	}

}
