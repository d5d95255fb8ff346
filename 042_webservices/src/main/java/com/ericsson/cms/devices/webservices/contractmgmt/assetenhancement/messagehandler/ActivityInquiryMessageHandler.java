/*
 * Answers whether an asset enhancement activity is required for a title under its license. The
 * handler checks that the required fields are present and parses titleId, answering with a Nack if
 * it is not a number. It then turns activityName into an ActivityName constant and fetches the
 * license details for provider, title, delivery location, platform and device from the license
 * details service. With no details it answers with a Nack; otherwise it reads the flag for the
 * requested activity and answers with an Ack carrying activityRequired as "true" or "false".
 */
package com.ericsson.cms.devices.webservices.contractmgmt.assetenhancement.messagehandler;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ILicenseDetailsProxyService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Message handler operation for answering whether it is required to perform an Asset Enhancement activity for a Digital Rights and Device combination
 */
public class ActivityInquiryMessageHandler extends AbstractMessageHandler {

	private static final String CONTRACT_MANAGER_SERVICE = "cms/LicenseDetailsManager/local";

	public static final String ACTIVITY_NAME = "activityName";
	public static final String ACTIVITY_REQUIRED = "activityRequired";

	public static final String DELIVERY_LOCATION = "deliveryLocation";
	public static final String DEVICE = "device";
	public static final String PLATFORM = "platform";
	public static final String PROVIDER_ID = "providerId";

	private static final Logger logger = Logger.getLogger(ActivityInquiryMessageHandler.class);

	public ActivityInquiryMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
			throws Exception {

		//Validate that all required fields are present in request:
		validateRequired(requestMessage, PROVIDER_ID, "titleId", DELIVERY_LOCATION, ACTIVITY_NAME);

		// titleId is parsed before activityName is checked, so a bad titleId gives a Nack response
		// while a bad activity name throws; for example "12a" yields "NumberFormatException: The
		// value 12a is not valid for field titleId.".
		Long titleId = null;
		try {
			titleId = Long.parseLong(HandlerUtil.getStringValueTrimmed(requestMessage, "titleId"));
		} catch (NumberFormatException e) {
			responseMessage = WorkflowMessageFactory.createNackMessage(requestMessage);
			responseMessage.putValue("error-message", new StringBuilder("NumberFormatException: The value ")
					.append(HandlerUtil.getStringValueTrimmed(requestMessage, "titleId")).append(" is not valid for field ")
					.append("titleId").append(".").toString());
			return responseMessage;
		}

		// An unknown activity name ends the operation with an IllegalArgumentException rather than
		// a Nack, leaving the response to whatever calls performOperation.
		ActivityName activity = validateActivityName(HandlerUtil.getStringValueTrimmed(requestMessage, ACTIVITY_NAME));

		String provider = HandlerUtil.getStringValueTrimmed(requestMessage, PROVIDER_ID);
		String deliveryLocation = HandlerUtil.getStringValueTrimmed(requestMessage, DELIVERY_LOCATION);
		// platform and device are not in the required list above, so they are read and passed on
		// without being validated.
		String platform = HandlerUtil.getStringValueTrimmed(requestMessage, PLATFORM);
		String device = HandlerUtil.getStringValueTrimmed(requestMessage, DEVICE);

		//Get Contract/License Details from License Manager service
		ILicenseDetailsProxyService service = HandlerUtil
				.getService(CONTRACT_MANAGER_SERVICE, ILicenseDetailsProxyService.class);

		//Check if it is necessary to perform given Activity on the Asset under the relevant License/Contract
		LicenseDetails details = service.findAEDetailsForTitle(provider, titleId, deliveryLocation, platform, device);

		//If no License/Contract is found
		if (details == null) {
			responseMessage = WorkflowMessageFactory.createNackMessage(requestMessage);
			responseMessage.putValue("error-message", "No Contract/License associated with the Title currently.");
		} else {
			// Each of the seven ActivityName constants has its own case, so the default branch
			// does nothing and false stays only as the starting value.
			boolean activityRequired = false;

			//Determine if activity is required based on requested activity and value in License details
			switch (activity) {
				case WaterMarking:
					activityRequired = details.getAeWatermarking();
					break;
				case FingerPrinting:
					activityRequired = details.getAeFingerprinting();
					break;
				case Transcoding:
					activityRequired = details.getAeTranscoding();
					break;
				case AdRemoval:
					activityRequired = details.getAeAdRemoval();
					break;
				case ContentEdit:
					activityRequired = details.getAeContentEdit();
					break;
				case QualityCheck:
					activityRequired = details.getAeQualityCheck();
					break;
				case ContentSecurity:
					activityRequired = details.getAeContentSecurity();
					break;
				default:
					break;
			}

			//Prepare Success response message
			responseMessage = WorkflowMessageFactory.createAckMessage(requestMessage);
			// The flag is sent as a string, not a boolean value, so the reply always holds the
			// text "true" or "false".
			responseMessage.putValue(ACTIVITY_REQUIRED, activityRequired ? "true" : "false");
		}

		return responseMessage;
	}

	//Validate if the passed Enum value is valid
	private ActivityName validateActivityName(String activityName) {
		ActivityName activity = null;
		// The message is built before parsing so that both failure paths share it; for example
		// "Watermarking" fails because valueOf is case-sensitive and matches constant names,
		// giving "The value (Watermarking) specified for activityName was not found. Please check
		// the spelling.".
		String error = new StringBuilder("The value (")
				.append(activityName)
				.append(") specified for ").append(ACTIVITY_NAME)
				.append(" was not found. Please check the spelling.")
				.toString();

		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null, and catching Exception turns both into the same IllegalArgumentException with the
		// message above.
		try {
			activity = ActivityName.valueOf(activityName);
		} catch (Exception e) {
			throw new IllegalArgumentException(error);
		}

		if (activity == null) {
			throw new IllegalArgumentException(error);
		}

		return activity;
	}
}
