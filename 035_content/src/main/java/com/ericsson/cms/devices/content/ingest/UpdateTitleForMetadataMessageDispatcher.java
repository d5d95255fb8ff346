/*
 * Overrides two hooks of the metadata ingest dispatcher so that it updates an existing title.
 * Validation also demands titleId. performIngest passes the trimmed metadata path, the title id
 * and the request's action source to the ingest service's updateTitleForMetadata.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class UpdateTitleForMetadataMessageDispatcher extends AbstractMetadataIngestMessageDispatcher {

	public UpdateTitleForMetadataMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
		// Flips the two inherited flags for this dispatcher: writeTitleId off and writePlannerId
		// on.
		writeTitleId = false;
		writePlannerId = true;
	}


	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);
		// Base checks run first, so titleId is demanded on top of whatever the superclass already
		// requires.
		Util.validateRequired(request, new String[] {"titleId"});
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		long titleId = Util.getLongValue(request, "titleId");
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		TitleIngestResult result = null;
		try {
			result = getIngestService().updateTitleForMetadata(metadataPath, titleId, getActionSource(request));
		}
		catch(TitleIngestException e) {
			// The checked TitleIngestException is rethrown unchecked, with the title id and path
			// in the message and the original kept as the cause.
			String msg = "Failed to update title["+titleId+"] for metadata: "+metadataPath + ", error: "+e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}		
		return result;
	}


}
