/*
 * Handles a metadata enhancement delete: it looks up the ME manager service, deletes the request
 * identified by the message's workorder request key, and answers with an acknowledgement built
 * from the incoming message's UID and key.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.me.service.IMEManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class MetadataEnhancementDeleteMessageHandler extends AbstractMessageHandler{
	
	/** ME Manager EJB service URI. */
	private static final String ME_MANAGER_SERVICE_URI = "cms/MEManager/local";

	/** Class Logger */
	private static final Logger logger = Logger
			.getLogger(MetadataEnhancementDeleteMessageHandler.class);

	public MetadataEnhancementDeleteMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {

		IMEManager service = HandlerUtil.getService(ME_MANAGER_SERVICE_URI,
				IMEManager.class);
	    
		// Any failure while reading the key or deleting is rethrown as a RuntimeException that
		// carries the cause, so no acknowledgement is returned.
		try {
			String workorderRequestKey = HandlerUtil.getWorkorderRequestKey(message);
			service.deleteRequest(workorderRequestKey);
			
		} catch (Exception e) {
			String msg = new StringBuilder(17).append("   : ")
					.append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}

		IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The acknowledgement is built only after the delete succeeds, and the response passed in
        // is ignored.
        response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		return response;
	}
	
}
