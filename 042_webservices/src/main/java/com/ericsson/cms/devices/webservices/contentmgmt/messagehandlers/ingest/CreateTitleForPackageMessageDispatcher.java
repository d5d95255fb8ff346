/*
 * Handles the create-title-for-package action by checking for metadataPath, assetFolderPath and
 * providerId, and passing them to the ingest service with the optional content class name and the
 * action source. The result goes to the package dispatcher's response builder, which adds the
 * metadata asset and the mapped and unmapped content file details.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Processor for "CreateTitleForPackage" user action.
 * 
 */
public class CreateTitleForPackageMessageDispatcher extends 
		AbstractPackageIngestMessageDispatcher {

	/**
	 * Constructor setting the defaults for writing the return title/planner IDs
	 */
	public CreateTitleForPackageMessageDispatcher() {
		// As with the metadata title creator, the ack gets "titleId" from the saved title instead
		// of plannerId.
		this.writeTitleId = true;
		this.writePlannerId = false;
	}

	/**
	 * Validates that metadataPath, assetFolderPath and providerId are present.
	 * @param request WorkflowMessage
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// metadataPath and assetFolderPath are checked by the parent before providerId is checked
		// here.
		super.validateRequiredParameters(request);
		Util.validateRequired(request, new String[] { "providerId" });
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		String assetFolderPath = Util.getStringValueTrimmed(request, ASSET_FOLDER_PATH);
		String providerId = Util.getStringValueTrimmed(request, "providerId");
		// Read but not validated, so a request without a content class name still passes
		// validation.
		String contentClassName = Util.getStringValueTrimmed(request, CONTENT_CLASS_NAME);
		TitleIngestResult result = null;

		try {
			result = this.getIngestService().createTitleForPackage(
					metadataPath, assetFolderPath, providerId, contentClassName, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Failed to create title for package folder: ");
			sb.append(assetFolderPath);
			sb.append(" with metadata file: ");
			sb.append(metadataPath);
			sb.append(", error: ");
			sb.append(e.getLocalizedMessage());

			// The message names both the folder and the metadata file so a failure can be traced
			// to the pair, and the original exception is kept as the cause.
			throw new RuntimeException(sb.toString(), e);
		}

		return result;
	}
}
