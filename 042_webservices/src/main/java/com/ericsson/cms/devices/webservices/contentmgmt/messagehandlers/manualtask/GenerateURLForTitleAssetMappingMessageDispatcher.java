/*
 * Builds the portal link for mapping a list of assets to a title. The base class first calls
 * validateRequiredParameters, which requires titleId and listOfAssetIds and checks every
 * comma-separated asset id. It then formats the MAP_ASSET template with the title id as {0} and
 * the asset list as {1}, and stores the result in the ack message under urlForTitleAssetMapping.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.manualtask;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 *
 * Message Dispatcher to generate url for mapping a list of given assets for the
 * given title. Dispatches a response message with a property called
 * urlForTitleAssetMapping
 * 
 */
public class GenerateURLForTitleAssetMappingMessageDispatcher extends AbstractGenerateURLMessageDispatcher {

	private static final String LIST_OF_ASSET_IDS = "listOfAssetIds";
	private static final String URL_RESPONSE_PARAMETER = "urlForTitleAssetMapping";

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		Util.validateRequired(request, "titleId", LIST_OF_ASSET_IDS);

		String titleId = Util.getLongValue(request, "titleId").toString();
		String assetIdList = Util.getStringValueTrimmed(request, LIST_OF_ASSET_IDS);

		validateLongParameter(titleId, "titleId");
		// Each piece is trimmed and parsed by validateLongParameter. With "12,x" the parse throws
		// NumberFormatException, and "12,-3" fails as a negative value. Java's split drops
		// trailing empty strings, so "12,13," passes.
		String[] arrVal = assetIdList.split(",");
		for (String val : arrVal) {
			validateLongParameter(val, LIST_OF_ASSET_IDS);
		}
	}

	@Override
	protected Object[] getArgumentsForFormatting(WorkflowMessage request) {
		// Handing MessageFormat a String keeps it from grouping the digits of a number; a Long
		// 12345 could render as "12,345".
		String titleId = Util.getLongValue(request, "titleId").toString();
		String assetIdList = Util.getStringValueTrimmed(request, LIST_OF_ASSET_IDS);
		return new Object[]{titleId, assetIdList};
	}
	@Override
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return URL_RESPONSE_PARAMETER;
	}
	
	@Override
	protected String getURLForFormatting(WorkflowMessage request) {
		return "/portal/#Content.Search?action=MAP_ASSET&titleId={0}&listOfAssetIds={1}";
	}
}
