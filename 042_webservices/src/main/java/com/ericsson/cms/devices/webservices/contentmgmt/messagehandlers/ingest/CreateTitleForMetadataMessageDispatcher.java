/*
 * Handles the create-title-for-metadata action by checking for metadataPath and providerId, asking
 * the ingest service to build a title from the metadata file, and returning that result. The
 * inherited metadata dispatcher then writes the titleId, the validation status and the metadata
 * asset and file IDs into the ack.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Processor for "CreateTitleForMetadata" user action.
 * 
 */
public class CreateTitleForMetadataMessageDispatcher extends 
		AbstractMetadataIngestMessageDispatcher {


	/**
	 * Constructor setting the defaults for writing the return title/planner IDs
	 */
	public CreateTitleForMetadataMessageDispatcher() {
		// Reverses the parent defaults, so the response carries "titleId" taken from the saved
		// title and leaves out plannerId.
		this.writeTitleId = true;
		this.writePlannerId = false;
	}

	/**
	 * Validates that metadataPath and providerId are present.
	 * @param request WorkflowMessage
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// metadataPath is checked by the parent before providerId is checked here.
		super.validateRequiredParameters(request);
		Util.validateRequired(request, new String[] { "providerId" });
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		String providerId = Util.getStringValueTrimmed(request, "providerId");
		// contentClassName is not one of the required fields, so the request does not have to
		// carry it.
		String contentClassName = Util.getStringValueTrimmed(request, CONTENT_CLASS_NAME);
		TitleIngestResult result = null;

		try {
			result = this.getIngestService().createTitleForMetadata(
					metadataPath, providerId, contentClassName, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Failed to create title for metadata: ");
			sb.append(metadataPath);
			sb.append(", error: ");
			sb.append(e.getLocalizedMessage());

			// Wraps the checked TitleIngestException in an unchecked one that names the metadata
			// path and keeps the cause, since performIngest declares no checked exceptions; it
			// leaves performOperation before any ack is created.
			throw new RuntimeException(sb.toString(), e);
		}

		return result;
	}
}
