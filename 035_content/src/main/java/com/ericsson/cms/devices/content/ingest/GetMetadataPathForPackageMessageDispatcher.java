/*
 * Resolves the metadata file path for a package folder and returns it on an ack. The request must
 * carry packageFolderPath. Its trimmed value goes to the title ingest service, and the result is
 * put under the metadataPath key of an ack built from the request.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetMetadataPathForPackageMessageDispatcher extends TitleIngestMessageDispatcher {

	private static final String PACKAGE_FOLDER_PATH = "packageFolderPath";

	public GetMetadataPathForPackageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
		
	}

	
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage request) {		
		Util.validateRequired(request, PACKAGE_FOLDER_PATH);
		String packageFolderPath = Util.getStringValueTrimmed(request, PACKAGE_FOLDER_PATH);
		String metadataPath = null;
		try {
			metadataPath = getIngestService().getMetadataPathForPackage(packageFolderPath);
		} catch (TitleIngestException e) {
			// A service failure becomes an unchecked exception whose message names the folder
			// path.
			throw new RuntimeException("Error determining metadata path for package folder path: " + packageFolderPath);
		}
		// A null answer means no metadata file was found and is raised as a failure, so an ack
		// never goes out without a metadataPath value.
		if (metadataPath == null) {
			throw new RuntimeException("No metadata path was found.");
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(METADATA_PATH, metadataPath);
		return response;
	}



}
