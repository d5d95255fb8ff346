package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.title.ingest.ContentMapping;
import com.sysavio.watchpoint.pmm.title.ingest.TitleAsset;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * A base class for all AssetMapManager useraction message dispatchers with common functionality.
 * 
 */
public abstract class AbstractGetMappingMessageDispatcher extends
		TitleIngestMessageDispatcher {

	/** Constant for the match type. */
	protected static final String MATCH_TYPE = "matchType";
	/** Constant for the match count. */
	protected static final String MATCH_COUNT = "matchCount";
	
	/**
	 * The ack response replaces the passed-in response, so anything set on the original before
	 * this call is lost.
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		// perform the required parameters validation
		this.validateRequiredParameters(request);

		// look up the content mapping
		ContentMapping mapping = this.getMapping(request);

		// create ack response
		response = WorkflowMessageFactory.createAckMessage(request);
		
		// add all the custom parameters to the response
		this.updateResponseParameters(response, request, mapping);

		// return the response
		return response;
	}

	/**
	 * Validates that the required request parameters are present.
	 * @param request WorkflowMessage
	 */
	protected abstract void validateRequiredParameters(WorkflowMessage request);

	/**
	 * Returns the ContentMapping for the request parameters
	 *
	 * @param request WorkflowMessage
	 * @return ContentMapping
	 */
	protected abstract ContentMapping getMapping(WorkflowMessage request);

	/**
	 * Updates the response object with information from the content mapping.
	 *
	 * @param response WorkflowMessage
	 * @param request WorkflowMessage
	 * @param contentMapping The ContentMapping result for the dispatcher to process
	 */
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, 
			ContentMapping contentMapping) {

		// Title and asset IDs are filled in only for a unique match; with zero or several matches
		// both stay null and go through getOutputValue as empty output.
		TitleAsset titleAsset = getMappedTitleAsset(contentMapping);
		Long titleId = titleAsset != null ? titleAsset.getTitleId() : null;
		Long assetId = titleAsset != null ? titleAsset.getAssetId() : null;

		// The match type name and match count are always written, even when there is no unique
		// match.
		String matchType = contentMapping.getMappingType().name();
		String matchCount = ContentMessageHelper.getCount(contentMapping.getTitleAssets());

		// add all common values
		response.putValue(MATCH_TYPE, matchType);
		response.putValue(MATCH_COUNT, matchCount);
		response.putValue("titleId", ContentMessageHelper.getOutputValue(titleId));
		response.putValue("assetId", ContentMessageHelper.getOutputValue(assetId));
	}

	/**
	 * Returns the single mapped TitleAsset when the mapping has a unique match, otherwise null;
	 * callers must handle null.
	 */
	protected TitleAsset getMappedTitleAsset(ContentMapping contentMapping) {
		TitleAsset titleAsset = null;

		// Only populate titleId and assetId for the case of a single match.
		if (contentMapping.hasUniqueMatch()) {
			// there is always at least one in the collection:
			titleAsset = contentMapping.getTitleAssets().iterator().next();
		}

		return titleAsset;
	}

}
