/*
 * Links a title to a license. Both ids are checked for presence and parsed as Long, and the
 * handler answers with a Nack naming the bad field if either is not a number. The pair is then
 * passed to the license manager service, looked up by name. The reply is an Ack when the service
 * returns a license, or a Nack with an error message when it returns null.
 */
package com.ericsson.cms.devices.webservices.contractmgmt.autoassociate.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.ejb.License;
import com.ericsson.service.ICMLicenseProxyService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Message handler operation for associating a Title to a License
 *
 */
public class AssociateTitleToLicenseMessageHandler extends AbstractMessageHandler {

	private static final String LICENSE_MANAGER_SERVICE = "cms/CMLicenseManager/local";

	public static final String LICENSE_ID = "licenseId";

	private static final Logger logger = Logger.getLogger(AssociateTitleToLicenseMessageHandler.class);

	public AssociateTitleToLicenseMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
			throws Exception {

		//Validate that all required fields are present in request
		validateRequired(requestMessage, LICENSE_ID, "titleId");

		Long titleId = null;
		Long licenseId = null;

		// titleId is parsed first, so after a failure its null check tells which field was bad;
		// for example titleId "7" with licenseId "x" leaves titleId at 7 and licenseId null, and
		// the message names licenseId.
		try {
			//Attempt conversion of input title id and license id to Long if possible. Else respond with a Nack
			titleId = Long.parseLong(HandlerUtil.getStringValueTrimmed(requestMessage, "titleId"));
			licenseId = Long.parseLong(HandlerUtil.getStringValueTrimmed(requestMessage, LICENSE_ID));
		} catch (NumberFormatException e) {
			responseMessage = WorkflowMessageFactory.createNackMessage(requestMessage);
			if (titleId == null) {
				responseMessage.putValue("error-message", new StringBuilder("NumberFormatException: The value ")
						.append(HandlerUtil.getStringValueTrimmed(requestMessage, "titleId")).append(" is not valid for field ")
						.append("titleId").append(".").toString());
			} else if (licenseId == null) {
				responseMessage.putValue("error-message", new StringBuilder("NumberFormatException: The value ")
						.append(HandlerUtil.getStringValueTrimmed(requestMessage, LICENSE_ID)).append(" is not valid for field ")
						.append(LICENSE_ID).append(".").toString());
			}
			return responseMessage;
		}

		//Get License Manager service
		ICMLicenseProxyService service = HandlerUtil
				.getService(LICENSE_MANAGER_SERVICE, ICMLicenseProxyService.class);

		//Associate Title to License
		License license = service.associateTitle(licenseId, titleId);

		//Handle success/failure scenario accordingly
		if (license != null) {
			responseMessage = WorkflowMessageFactory.createAckMessage(requestMessage);
		} else {
			responseMessage = WorkflowMessageFactory.createNackMessage(requestMessage);
			responseMessage.putValue("error-message", "No Contract/License could be associated with the Title.");
		}

		return responseMessage;
	}

}
