/*
 * Updates one asset of a title from a content file through the title ingest service. It adds
 * assetId to the inherited required-value check. It then reads assetPath, titleId and assetId from
 * the request and calls the service with the action source for the request.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Updates the specified title asset using content file.
 *
 */
public class UpdateTitleAssetForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {

	/**
	 * Creation of an instance.
	 * 
	 * @param conf
	 * @param destination
	 */
	public UpdateTitleAssetForContentMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// The inherited checks run first, and assetId is required on top of them.
		super.validateRequiredParameters(request);
		Util.validateRequired(request, ASSET_ID);
	}

	/**
	 * Merge the title asset using content file
	 */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String assetPath = Util.getStringValueTrimmed(request, ASSET_PATH);
		long titleId = Util.getLongValue(request, TITLE_ID);
		long assetId = Util.getLongValue(request, ASSET_ID);
		TitleIngestResult result = null;
		try {
			// Same service method as the title-level update dispatcher uses, called here with
			// assetId as the extra argument.
			result = getIngestService().updateTitleForContent(assetPath, titleId, assetId, getActionSource(request));
		} catch (TitleIngestException e) {
			// The message names both ids and the file, and the cause is kept.
			String msg = "Failed to update asset[#" + assetId + "] in title[#" + titleId + "] for content file: "
					+ assetPath + ", error: " + e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		return result;
	}
}
