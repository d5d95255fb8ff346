/*
 * Creates a title from a package made of a metadata file and an asset folder. It requires
 * providerId in addition to the package paths, calls the ingest service's createTitleForPackage,
 * and answers with the title id and the content mapping details that the package base class adds.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This is the request to create a new title for a metadata and content package, mapping the content assets based on the supplied metadata
 */
public class CreateTitleForPackageMessageDispatcher extends AbstractPackageIngestMessageDispatcher 
{
	public CreateTitleForPackageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
		
		// The base class writes the created title's id to the response and omits the planner id.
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
		String assetFolderPath = Util.getStringValueTrimmed(request, ASSET_FOLDER_PATH);
		String providerId = Util.getStringValueTrimmed(request, "providerId");
		// The content class name is optional, unlike the paths and provider id that
		// validateRequiredParameters checks, so it may be absent.
		String contentClassName = Util.getStringValueTrimmed(request, CONTENT_CLASS_NAME);
		
		TitleIngestResult result = null;
		try
		{
			result = getIngestService().createTitleForPackage(metadataPath, assetFolderPath, 
					providerId, contentClassName, getActionSource(request));
		}
		catch(TitleIngestException e)
		{
			// The message names both the folder and the metadata file, because either one can
			// cause the failure. Wrapping the exception in a RuntimeException ends the request
			// without an ack.
			String msg = "Failed to create title for package folder: "+assetFolderPath+" with metadata file: "+metadataPath+", error: "+e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		
		return result;
	}
}
