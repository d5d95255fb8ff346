/*
 * Performs an offer title search as a subclass of the search dispatcher base class.
 * validateRequest requires the first search field's xpath, asset type and value.
 * getResponseMessage looks up the title search service from the default registry and builds a root
 * expression from the search fields through the inherited getOfferTypeFilter, called with false.
 * It returns the matching ids together with their count.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action.SearchBaseMessageDispatcher;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SearchOfferTitleHandler is used to perform offer asset search based 
 * on the search request made
 */
public class SearchOfferTitleHandler extends SearchBaseMessageDispatcher {

	private static final String OFFER_TITLE_IDS = "offerTitleIds";
	private static final String MATCHING_OFFER_TITLE_COUNT = "matchingOfferTitleCount";
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action.SearchBaseMessageDispatcher#getResponseMessage(com.ericsson.cms.criteria.ExpNode, com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, 
			WorkflowMessage message) {
		// The service is looked up on every call, not held in a field.
		ITitleSearchService service = ServiceRegistry.getDefault()
				.lookup(ITitleSearchService.class);
		ExpList rootNode = getOfferTypeFilter(searchFields, false);
		// The empty list is always replaced by the service result, because a failure throws before
		// the response is built.
		List<Long> titleIds = new ArrayList<Long>();
		try {
			titleIds = service.getTitleIds(rootNode);
		} catch (Exception e) {
			// Search failures become a RuntimeException with a fixed prefix, and the cause is
			// kept.
			throw new RuntimeException(new StringBuilder("Failed to search for offer titles: ")
				.append(e.getMessage()).toString(), e);
		}
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(SearchOfferTitleHandler.OFFER_TITLE_IDS, titleIds);
		// The count is taken from the returned list, so three ids give a count of 3.
		response.putValue(SearchOfferTitleHandler.MATCHING_OFFER_TITLE_COUNT, titleIds.size());
		
		return response;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action.SearchBaseMessageDispatcher#validateRequest(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	protected void validateRequest(WorkflowMessage message) {
		try {
			// Only the first field's three parts are required, and any further fields are optional
			// here.
			Util.validateRequired(message, new String[] {
					FIELD_1_XPATH,
					FIELD_1_ASSET_TYPE,
					FIELD_1_VALUE 
			});
		} catch(Exception e) {
			// Any failure from validateRequired is replaced by this fixed message, and the
			// original exception is not attached.
			throw new RuntimeException("At least 1 search field must be provided.");
		}
	}

}
