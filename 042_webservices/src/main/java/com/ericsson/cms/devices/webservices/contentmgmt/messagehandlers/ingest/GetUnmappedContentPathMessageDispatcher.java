/*
 * Answers a request for an unmapped content path. It checks that the request carries a content
 * file path and a provider id, then passes both trimmed values to the title ingest service from
 * the service registry. It returns an acknowledgement built from the request that carries the
 * generated path.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetUnmappedContentPathMessageDispatcher extends TitleIngestMessageDispatcher {

	private static final String CONTENT_FILE_PATH = "contentFilePath";

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage asyncMessage, WorkflowMessage responseMsg) throws Exception {

		Util.validateRequired(asyncMessage, new String[] {
			CONTENT_FILE_PATH,
			PROVIDER_ID });

		String contentFilePath = Util.getStringValueTrimmed(asyncMessage, CONTENT_FILE_PATH);
		String providerId = Util.getStringValueTrimmed(asyncMessage, PROVIDER_ID);

		String unmappedContentPath = null;
		ITitleIngestService ingestService = getIngestService();
		unmappedContentPath = ingestService.generateUnmappedContentPath(contentFilePath, providerId);
		// A null from the service counts as failure, so the caller gets an exception rather than
		// an acknowledgement without a path.
		if (unmappedContentPath == null) {
			throw new RuntimeException("No content path was found for metadata: " + contentFilePath);
		} else {
			// Stash the input message and use that as a basis for our return
			// message
			responseMsg = WorkflowMessageFactory.createAckMessage(asyncMessage);

			// Add the found content path as an output parameter
			responseMsg.putValue("unmappedContentPath", unmappedContentPath);
		}
		// On success this is the acknowledgement created from the request; the response object
		// passed in is not used.
		return responseMsg;
	}
}
