package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * A base class for all AssetMapManager useraction message dispatchers with common functionality.
 * 
 */
public abstract class AbstractContentIngestMessageDispatcher extends
		AbstractIngestMessageDispatcher {

	/**
	 * Constructor setting the defaults for writing the return title/planner IDs
	 */
	public AbstractContentIngestMessageDispatcher() {
		// Content ingest returns the planner ID rather than the title ID; subclasses may flip
		// these flags in their own constructors.
		this.writeTitleId = false;
		this.writePlannerId = true;
	}

	/**
	 * Validates that assetPath and titleId are present.
	 * @param request WorkflowMessage
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		Util.validateRequired(request, new String[] { "assetPath", "titleId" });
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, 
			TitleIngestResult result) {

		// update the common properties first
		super.updateResponseParameters(response, request, result);

		// for content ingest, add at least the content asset information
		String filePath = Util.getStringValueTrimmed(request, "assetPath");
		// The mappings map is keyed by the trimmed asset path, so the lookup must use the same
		// trimmed value; a missing entry gives null, which the getters below then dereference.
		FileMapResult contentMapping = result.getMappings().get(filePath);
		response.putValue(CONTENT_ASSET_ID, getParentAssetId(contentMapping));
		response.putValue(CONTENT_ASSET_TYPE, getParentAssetType(contentMapping));
		response.putValue(CONTENT_FILE_ID, getFileAssetId(contentMapping));
	}

}
