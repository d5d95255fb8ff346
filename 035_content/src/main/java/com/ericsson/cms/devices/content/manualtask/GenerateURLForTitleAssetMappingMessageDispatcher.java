/*
 * Builds the title/asset mapping URL. It requires titleId and a comma-separated asset id list,
 * checks that every entry is a non-negative number, and formats the pattern with the title id as
 * {0} and the list as {1}, returned under urlForTitleAssetMapping.
 */
package com.ericsson.cms.devices.content.manualtask;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class GenerateURLForTitleAssetMappingMessageDispatcher extends AbstractGenerateURLMessageDispatcher {

	private static final String TITLE_ID = "titleId";
	private static final String LIST_OF_ASSET_IDS = "listOfAssetIds";
	private static final String URL_RESPONSE_PARAMETER = "urlForTitleAssetMapping";
	
	public GenerateURLForTitleAssetMappingMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		Util.validateRequired(request, new String[] {TITLE_ID, LIST_OF_ASSET_IDS}); 		
    	String titleId = Util.getLongValue(request, TITLE_ID).toString();  
    	String assetIdList = Util.getStringValueTrimmed(request, LIST_OF_ASSET_IDS);
    	
		validateLongParameter(titleId, TITLE_ID);
		
		// Each piece is trimmed before parsing, so "12, 34" passes. "12,,34" fails on the empty
		// entry, but "12,34," passes because split drops trailing empty strings.
		String[] arrVal = assetIdList.split(",");
		for (String val: arrVal) {
			validateLongParameter(val, LIST_OF_ASSET_IDS);
		}
	}

	@Override
	protected Object[] getArgumentsForFormatting(WorkflowMessage request) {
		String titleId = Util.getLongValue(request, TITLE_ID).toString();
		String assetIdList = Util.getStringValueTrimmed(request, LIST_OF_ASSET_IDS);
		// The list goes into the URL exactly as received, apart from outer trimming, so inner
		// spaces are kept.
		return new Object[] {titleId, assetIdList};
	}

	@Override
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return URL_RESPONSE_PARAMETER;
	}

}
