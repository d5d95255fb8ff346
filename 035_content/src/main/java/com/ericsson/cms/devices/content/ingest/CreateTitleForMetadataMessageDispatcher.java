/*
 * Creates a title from a metadata file alone. It requires providerId in addition to metadataPath,
 * calls the ingest service's createTitleForMetadata, and answers with the title id but no planner
 * id.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This is the request to create a new title for metadata only message
 */
public class CreateTitleForMetadataMessageDispatcher extends AbstractMetadataIngestMessageDispatcher
{
	public CreateTitleForMetadataMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
		
		// These flags make the base class write the new title's id to the response and leave out
		// the planner id.
		writeTitleId = true;
		writePlannerId = false;
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request)
	{
		super.validateRequiredParameters(request);
		Util.validateRequired(request, new String[] { "providerId" });
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request)
	{
		//Request parameters
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		String providerId = Util.getStringValueTrimmed(request, "providerId");
		// The content class name is not a required parameter, so whatever Util returns for a
		// missing value is passed on to the ingest service.
		String contentClassName = Util.getStringValueTrimmed(request, CONTENT_CLASS_NAME);
		
		TitleIngestResult result = null;
		try
		{
			result = getIngestService().createTitleForMetadata(metadataPath, providerId, 
					contentClassName, getActionSource(request));
		}
		catch(TitleIngestException e)
		{
			String msg = "Failed to create title for metadata: "+metadataPath+", error: "+e.getLocalizedMessage();
			// The checked ingest exception is wrapped with the metadata path, so generateResponse
			// exits without sending an ack.
			throw new RuntimeException(msg, e);
		}
		
		return result;
	}
}
