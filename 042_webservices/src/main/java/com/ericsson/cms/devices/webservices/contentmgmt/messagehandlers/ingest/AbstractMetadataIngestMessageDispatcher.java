package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * A base class for all AssetMapManager useraction message dispatchers with common functionality.
 * 
 */
public abstract class AbstractMetadataIngestMessageDispatcher extends
		AbstractIngestMessageDispatcher {

	/**
	 * Validates that metadataPath is present.
	 * @param request WorkflowMessage
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// Only the metadata path is required here; subclasses add their own required keys after
		// calling this.
		Util.validateRequired(request, new String[] { "metadataPath" });
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, 
			TitleIngestResult result) {

		// update the common properties first
		super.updateResponseParameters(response, request, result);

		// for metadata ingest, add the metadata asset information
		FileMapResult metadataMapping = getMetadataFileMapping(result);
		// getMetadataFileMapping may return null, and getParentAssetId then dereferences it, so a
		// result without a metadata mapping fails here.
		response.putValue(METADATA_ASSET_ID, getParentAssetId(metadataMapping));
		response.putValue(METADATA_FILE_ID, getFileAssetId(metadataMapping));
	}
}
