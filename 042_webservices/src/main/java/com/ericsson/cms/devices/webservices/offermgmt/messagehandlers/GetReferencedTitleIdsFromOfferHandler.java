/*
 * Lists the title ids that an offer title references, answering under "titleIds". The
 * "offerTitleId" field is checked and parsed, and the title is loaded and must pass the
 * master-copy check. The manager's reference lookup then fills the list.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * The Class GetReferencedTitleIdsFromOfferHandler is responsible for processing the 
 * messages asking for the title ids referenced by an offer. 
 * Entry/Exit point for WS operation. 
 */
public class GetReferencedTitleIdsFromOfferHandler extends AbstractMessageHandler {

	private static final String OFFER_TITLE_ID = "offerTitleId";
	private static final String TITLE_IDS = "titleIds";
	
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
	
		//check parameters
		OffersUtility.validateIfNullOrBlank(message, OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, OFFER_TITLE_ID);
		
		Long offerTitleId = OffersUtility.getLongValue(message, OFFER_TITLE_ID);
		List<Long> titleIdList = null;
		Title offerTitle = null;
		ITitleManager offerService = OffersUtility.getTitleManager();
		// Outside the try, so exceptions from get or validateIfMasterCopy leave the method
		// unwrapped.
		offerTitle = offerService.get(offerTitleId);
		OffersUtility.validateIfMasterCopy(offerTitle);
		try {
			// Only this lookup's failures receive the "Failed to get list of referenced title Ids"
			// prefix.
			titleIdList = offerService.getReferencedTitleIdsFromOffer(offerTitleId);
		} catch (Exception e) {
			String msg = new StringBuilder(
					"Failed to get list of referenced title Ids: ").
					append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}
		// The response argument is discarded, and a new acknowledgement carries the list.
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(TITLE_IDS, titleIdList);
		return response;
	} 

}
