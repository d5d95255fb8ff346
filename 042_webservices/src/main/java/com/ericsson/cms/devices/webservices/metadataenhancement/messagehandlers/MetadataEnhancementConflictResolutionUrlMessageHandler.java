package com.ericsson.cms.devices.webservices.metadataenhancement.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.Request;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class MetadataEnhancementConflictResolutionUrlMessageHandler extends AbstractMessageHandler {
	
	/** ME Manager EJB service URI. */
	private static final String ME_MANAGER_SERVICE_URI = "cms/MEManager/local";
	
	protected static final String CONFLICT_RESOLUTION_URL ="conflictResolutionUrl";

	/** Class Logger */
	private static final Logger logger = Logger
			.getLogger(MetadataEnhancementConflictResolutionUrlMessageHandler.class);

	public MetadataEnhancementConflictResolutionUrlMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		
		// The service is looked up before the try block, so a lookup failure propagates as thrown
		// rather than being wrapped below.
		IMEManager service = HandlerUtil.getService(ME_MANAGER_SERVICE_URI,
				IMEManager.class);

		// Any response passed in is replaced; the returned message is always a fresh ack for the
		// incoming message.
		response = WorkflowMessageFactory.createAckMessage(message);
		try {
			
			String workorderRequestKey = HandlerUtil.getWorkorderRequestKey(message);
			
			Request meRequest = service.getRequest(workorderRequestKey);
			
			// The URL is added only when resolution is required; otherwise the response carries no
			// conflictResolutionUrl value at all.
			boolean conflictResolutionRequired = service.requiresConflictResolution(workorderRequestKey);
			//If conflict resolution is required then value of conflictResolutionUrl will be update in response message with the corresponding link which will be redirected to Conflict resolution process.
			//If conflict resolution is not required then we are not update conflictResolutionUrl in response message so its blank in wpcl payload.
			if(conflictResolutionRequired)
				response.putValue(CONFLICT_RESOLUTION_URL, HandlerUtil.getConflictResolutionUrl(meRequest.getTitle().getId().toString()));
			
			
		} catch (Exception e) {
			// Every failure, including a missing request or title, is rethrown as a
			// RuntimeException keeping the original as its cause.
			String msg = new StringBuilder(17).append("   : ")
					.append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}

		return response;
	}
}
