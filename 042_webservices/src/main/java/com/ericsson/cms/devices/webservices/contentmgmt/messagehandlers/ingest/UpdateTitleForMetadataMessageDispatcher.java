package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This class handles the UPDATE_TITLE_FOR_METADATA message. It will use the
 * given metadata to update title located in the given title Id.
 * 
 */
public class UpdateTitleForMetadataMessageDispatcher extends AbstractMetadataIngestMessageDispatcher {

	/**
	 * Constructs this message dispatcher
	 */
	public UpdateTitleForMetadataMessageDispatcher() {
		super();
		// Flags from the parent: an update leaves the title id out of the response and writes the
		// planner id.
		writeTitleId = false;
		writePlannerId = true;
	}

	/**
	 * This method validates the parameters required for this message.
	 * 
	 * @param request
	 *            The request message
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// Parent checks run first; an update also needs an existing title id.
		super.validateRequiredParameters(request);
		Util.validateRequired(request, new String[] {
			"titleId" });
	}

	/** {@inheritDoc} */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		// Read as primitive long, relying on the check above for presence.
		long titleId = Util.getLongValue(request, "titleId");
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		TitleIngestResult result = null;
		try {
			// Failures are rethrown unchecked with the title and metadata path for tracing.
			result = getIngestService().updateTitleForMetadata(metadataPath, titleId, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			String msg = "Failed to update title[" + titleId + "] for metadata: " + metadataPath + ", error: "
							+ e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		return result;
	}

}
