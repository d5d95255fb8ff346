/*
 * Updates an existing title from a package made of a metadata file and an asset folder. The
 * constructor sets the inherited writeTitleId and writePlannerId flags. Validation adds a required
 * titleId to the inherited checks. performIngest hands both trimmed paths, the title id and an
 * action source built from the request to the ingest service's updateTitleForPackage.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This class handles the UPDATE_TITLE_FOR_PACKAGE message. It will use the
 * given metadata and given folder to update title located in the given title ID.
 * 
 */
public class UpdateTitleForPackageMessageDispatcher extends AbstractPackageIngestMessageDispatcher {

	/**
	 * Constructs this message dispatcher
	 */
	public UpdateTitleForPackageMessageDispatcher() {
		super();
		// These inherited flags are assigned after super(), so they override whatever the base
		// constructor set.
		writeTitleId = false;
		writePlannerId = true;
	}

	/** {@inheritDoc} */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		Util.validateRequired(request, new String[] {
			"titleId" });
	}

	/** {@inheritDoc} */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		String assetFolderPath = Util.getStringValueTrimmed(request, "assetFolderPath");
		long titleId = Util.getLongValue(request, "titleId");
		TitleIngestResult result = null;
		try {
			result =
				getIngestService().updateTitleForPackage(metadataPath, assetFolderPath, titleId, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			String msg =
				"Failed to update title[" + titleId + "] for package folder: " + assetFolderPath + " with metadata file: "
								+ metadataPath + ", error: " + e.getLocalizedMessage();
			// The rethrown message names the title, the folder and the metadata file, and keeps
			// the original exception as its cause.
			throw new RuntimeException(msg, e);
		}
		return result;
	}

}
