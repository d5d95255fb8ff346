/*
 * Asks the title ingest service to generate an unmapped content path for a content file and a
 * provider. Both contentFilePath and providerId are required and are passed trimmed. The generated
 * path is returned on an ack under unmappedContentPath.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetUnmappedContentPathMessageDispatcher extends TitleIngestMessageDispatcher {

	private static final String CONTENT_FILE_PATH = "contentFilePath";

	public GetUnmappedContentPathMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Transactional
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {		
		Util.validateRequired(request, CONTENT_FILE_PATH, PROVIDER_ID);
        String contentFilePath = Util.getStringValueTrimmed(request, CONTENT_FILE_PATH);
        String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID);
        
		String unmappedContentPath = null;
		// Unlike the other service calls in these dispatchers, this one has no try block, so any
		// exception it throws propagates unchanged.
		unmappedContentPath = getIngestService().generateUnmappedContentPath(contentFilePath,providerId);

		// A null path is treated as a failure rather than being acked.
		if (unmappedContentPath == null) {
			throw new RuntimeException("No content path was found for metadata: "+contentFilePath);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue("unmappedContentPath", unmappedContentPath);
		return response;
	}
}
