package com.ericsson.cms.devices.webservices.contractmgmt.autoassociate.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Message handler operation for disassociating a Title from a License
 */
public class DisassociateTitleFromLicenseMessageHandler extends AbstractMessageHandler {

	private static final String ASSETS_MANAGER_SERVICE = "cms/SmAssetsManager/local";

	private static final Logger logger = Logger.getLogger(DisassociateTitleFromLicenseMessageHandler.class);

	public DisassociateTitleFromLicenseMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
			throws Exception {

		// The passed-in response is discarded; every path builds its own Ack or Nack.
		responseMessage = null;
		//Validate that all required fields are present in request
		validateRequired(requestMessage, "titleId");

		Long titleId = null;

		try {
			//Attempt conversion of input title id to Long if possible. Else respond with a Nack
			titleId = Long.parseLong(HandlerUtil.getStringValueTrimmed(requestMessage, "titleId"));
		} catch (NumberFormatException e) {
			responseMessage = WorkflowMessageFactory.createNackMessage(requestMessage);
			responseMessage.putValue("error-message", new StringBuilder("NumberFormatException: The value ")
					.append(HandlerUtil.getStringValueTrimmed(requestMessage, "titleId")).append(" is not valid for field ")
					.append("titleId").append(".").toString());
			return responseMessage;
		}

		//Get Assets Manager service
		ISmAssetsManager manager = HandlerUtil
				.getService(ASSETS_MANAGER_SERVICE, ISmAssetsManager.class);

		//Disassociate Asset from License/Contract through the Assets Manager
		manager.disAssociateAsset(titleId);

		//Prepare Success response message
		responseMessage = WorkflowMessageFactory.createAckMessage(requestMessage);

		return responseMessage;
	}

}
