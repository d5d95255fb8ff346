/*
 * Looks up the metadata file path for a package folder. It requires and trims packageFolderPath,
 * then asks the ingest service for the matching metadata path. The path is returned as
 * metadataPath in a new ack built from the request. Both an ingest error and a null result end the
 * request with a RuntimeException, and the method carries the Transactional annotation.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/** Title Ingest message dispatcher that handles the get metadata path for package requests.
 *
 */
public class GetMetadataPathForPackageMessageDispatcher extends TitleIngestMessageDispatcher
{
	private final static String PACKAGE_FOLDER_PATH = "packageFolderPath";


	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage ack) throws Exception
	{
		Util.validateRequired(request, PACKAGE_FOLDER_PATH);

        String packageFolderPath = Util.getStringValueTrimmed(request, PACKAGE_FOLDER_PATH);
        String metadataPathStr = null;
        
		try
		{
			metadataPathStr = getIngestService().getMetadataPathForPackage(packageFolderPath);
		}
		catch( TitleIngestException e )
		{
			throw new RuntimeException(
		    	    "Error determining metadata path for package folder path: "+
					packageFolderPath);
		}

		// A null path is treated as a failure, so a successful ack never carries an empty
		// metadataPath.
		if( metadataPathStr == null )
			throw new RuntimeException("No metadata path was found.");

		// The ack passed in is replaced by one created from the request.
		ack = WorkflowMessageFactory.createAckMessage(request);

		ack.putValue("metadataPath", metadataPathStr);

        return ack;
	}

}
