package com.ericsson.cms.devices.webservices.contractmgmt.autoassociate.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.service.ICMLicenseProxyService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Message handler operation for finding relevant active Licenses for a given Title
 */
public class FindLicensesForTitleMessageHandler extends AbstractMessageHandler {

	private static final String LICENSE_RULE_SERVICE = "cms/LicensingRuleImpl/local";
	private static final String LICENSE_MANAGER_SERVICE = "cms/CMLicenseManager/local";

	public static final String LICENSES_LIST = "licenseIdList";

	private static final Logger logger = Logger.getLogger(FindLicensesForTitleMessageHandler.class);

	public FindLicensesForTitleMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
			throws Exception {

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

		//Get License Rule service
		ILicensingRule licensingRule = HandlerUtil
				.getService(LICENSE_RULE_SERVICE, ILicensingRule.class);
		//Identify all relevant licenses for the given title
		List<Long> probableLicenses = licensingRule.identifyLicenses(titleId);
		// Stays null when no probable license is found, so the active-license lookup is skipped.
		List<Long> licenses = null;

		//If any probable license is found
		if (probableLicenses != null && !probableLicenses.isEmpty()) {
			//Get License Manager service
			ICMLicenseProxyService licenseManager = HandlerUtil.getService(LICENSE_MANAGER_SERVICE,
					ICMLicenseProxyService.class);
			//Filter out the valid/active licenses from the list of relevant licenses
			licenses = licenseManager.getActiveLicenses(probableLicenses);
		}

		//If no Valid/Active Licenses found, then set empty ArrayList as result
		if (licenses == null) {
			// The response always carries a list, empty when nothing matched, so callers never get
			// null for this field.
			licenses = new ArrayList<Long>(0);
		}

		//Prepare Success response message
		responseMessage = WorkflowMessageFactory.createAckMessage(requestMessage);
		// Unlike other fields, this value is a List of license ids, not a String.
		responseMessage.putValue(LICENSES_LIST, licenses);

		return responseMessage;
	}

}
