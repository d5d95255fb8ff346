/*
 * Returns the ids of the offers linked to a title under the "offerTitleIds" key. The "titleId"
 * field is checked and parsed, and the title is loaded and put through the master-copy check. The
 * manager is asked for offer ids only when the content class check accepts the id, so otherwise
 * the answer is an empty list.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class GetOfferIdsOfTitleHandler is responsible for processing the messages 
 * asking for the offer ids of a title. 
 * Entry/Exit point for WS operation. 
 */
public class GetOfferIdsOfTitleHandler extends AbstractMessageHandler {
	
	private static final String OFFER_TITLE_IDS = "offerTitleIds";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
	
		OffersUtility.validateIfNullOrBlank(message, "titleId");
		OffersUtility.validateIfNegative(message, "titleId");
		
		Long titleId = OffersUtility.getLongValue(message, "titleId");
		// Starts empty so that a title whose content class is rejected still puts an empty list,
		// not null, into the response.
		List<Long> offerIdList = new ArrayList<Long>();
		ITitleManager titleManager = OffersUtility.getTitleManager();
		// Loading the title and the master-copy check sit inside the try. Their failures therefore
		// also come out wrapped with the "Failed to get list of associated offer Ids" prefix.
		try {
			Title offerTitle = titleManager.get(titleId);
			OffersUtility.validateIfMasterCopy(offerTitle);
			if(OffersUtility.isValidContentClassForOffer(titleId)) {
				offerIdList = titleManager.getOfferIds(titleId);
			}
		} catch (Exception e) {
			String msg = new StringBuilder(
					"Failed to get list of associated offer Ids: ").
					append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}
		// The response argument is replaced by a fresh acknowledgement of the request.
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(OFFER_TITLE_IDS, offerIdList);		
		return response;
	} 
}
