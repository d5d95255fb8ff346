package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Abstract base class for metadata only ingest dispatchers
 */
public abstract class AbstractMetadataIngestMessageDispatcher extends AbstractIngestMessageDispatcher
{
	public AbstractMetadataIngestMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request)
	{
		// Metadata-only ingest needs just the metadata path here; subclasses add their own
		// required keys.
		Util.validateRequired(request, new String[] { "metadataPath" });
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response,
			WorkflowMessage request, TitleIngestResult result)
	{
		super.updateResponseParameters(response, request, result);
		
		// May be null when no metadata mapping exists; the two id getters below dereference it, so
		// such a result fails here (the title ingest service always maps the metadata file).
		FileMapResult metadataFile = getMetadataFileMapping(result);
		
		response.putValue(METADATA_ASSET_ID, getParentAssetId(metadataFile));
		response.putValue(METADATA_FILE_ID, getFileAssetId(metadataFile));
	}
}
