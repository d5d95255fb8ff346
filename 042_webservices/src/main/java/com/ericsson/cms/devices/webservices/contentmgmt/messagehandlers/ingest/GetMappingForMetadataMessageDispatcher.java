/*
 * Implements the two hooks of AbstractGetMappingMessageDispatcher for metadata files. The required
 * parameter is metadataPath, and the mapping is whatever the ingest service returns for that
 * trimmed path.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.ContentMapping;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.message.WorkflowMessage;

/** Title Ingest message dispatcher that handles the get mapping for metadata requests.
 *
 */
public class GetMappingForMetadataMessageDispatcher extends AbstractGetMappingMessageDispatcher
{
	@Override
	protected void validateRequiredParameters( WorkflowMessage request )
	{
		Util.validateRequired(request, "metadataPath");
	}	
	
	@Override
	protected ContentMapping getMapping( WorkflowMessage request )
	{
		String fileName = Util.getStringValueTrimmed(request, "metadataPath");
		ContentMapping contentMapping = null;

		// A checked ingest failure becomes a RuntimeException that carries the file name and the
		// cause. A null mapping from the service is passed back unchanged.
		try
		{
			contentMapping = getIngestService().getMappingForMetadata( fileName );
		}
		catch( TitleIngestException e )
		{
			String errStr = "Failed to get the title mapping for metadata file: "+fileName+
							"], error: " + e.getLocalizedMessage();
			throw new RuntimeException(errStr, e);
		}
		
		return contentMapping;
	}
}
