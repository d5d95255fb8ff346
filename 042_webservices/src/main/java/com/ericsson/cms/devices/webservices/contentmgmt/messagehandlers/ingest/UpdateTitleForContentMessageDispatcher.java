/*
 * Updates an existing title from a single content file. It reads the trimmed asset path and the
 * title id, then calls the ingest service's updateTitleForContent with an action source built from
 * the request. Any TitleIngestException is rethrown as a RuntimeException naming the title and the
 * file.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

public class UpdateTitleForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {

	/** {@inheritDoc} */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String assetPath = Util.getStringValueTrimmed(request, "assetPath");
		long titleId = Util.getLongValue(request, "titleId");
		TitleIngestResult result = null;
		try {
			// No asset id is passed here, unlike the asset-level dispatcher, so this call uses the
			// three-argument form.
			result = getIngestService().updateTitleForContent(assetPath, titleId, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			String msg = "Failed to update title[" + titleId + "] for content file: " + assetPath + ", error: "
				+ e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		return result;
	}
}
