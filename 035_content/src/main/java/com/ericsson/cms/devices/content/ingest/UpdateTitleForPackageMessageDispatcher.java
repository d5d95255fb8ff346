/*
 * Package counterpart of the metadata update dispatcher. Validation adds titleId to the base
 * checks. performIngest reads the trimmed metadata path, the trimmed asset folder path and the
 * title id, then calls updateTitleForPackage with the request's action source.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class UpdateTitleForPackageMessageDispatcher extends AbstractPackageIngestMessageDispatcher {

	public UpdateTitleForPackageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
		// Same inherited flag settings as the metadata variant: writeTitleId off and
		// writePlannerId on.
		writeTitleId = false;
		writePlannerId = true;
	}


	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		// Runs after the superclass checks, so a request missing titleId fails here even when the
		// base parameters are present.
		Util.validateRequired(request, new String[] {"titleId"});
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		String assetFolderPath = Util.getStringValueTrimmed(request, "assetFolderPath");
		long titleId = Util.getLongValue(request, "titleId");
		TitleIngestResult result = null;
		try {
			result = getIngestService().updateTitleForPackage(metadataPath, assetFolderPath, titleId, getActionSource(request));
		}
		catch(TitleIngestException e) {
			// Wraps the checked ingest failure in a RuntimeException whose text names the title,
			// folder and metadata file, keeping the cause for diagnosis.
			String msg = "Failed to update title["+titleId+"] for package folder: "+assetFolderPath+" with metadata file: "+metadataPath+", error: "+e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}		
		return result;
	}


}
