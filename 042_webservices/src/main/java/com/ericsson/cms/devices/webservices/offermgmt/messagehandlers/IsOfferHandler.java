/*
 * Answers whether a title is an offer, under the Boolean key "isOffer". The "offerTitleId" field
 * is checked and parsed, and the title is loaded and must pass the master-copy check. The
 * manager's isOffer result is then returned.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * The Class IsOfferHandler is responsible for processing the messages asking whether a title is an offer. 
 * Entry/Exit point for WS operation. 
 */
public class IsOfferHandler extends AbstractMessageHandler {
    
	private static final String OFFER_TITLE_ID = "offerTitleId";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
	
		//check parameters
		OffersUtility.validateIfNullOrBlank(message, 
				IsOfferHandler.OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, 
				IsOfferHandler.OFFER_TITLE_ID);
		
		Long offerTitleId = OffersUtility.getLongValue(message, 
				IsOfferHandler.OFFER_TITLE_ID);
		// The false default never reaches the response, because isOffer either overwrites it or
		// throws.
		Boolean isOfferTitle = false;
		ITitleManager offerService = OffersUtility.getTitleManager();
		// The load and the master-copy check are outside the try, so their exceptions escape
		// unwrapped.
		Title offerTitle = offerService.get(offerTitleId);
		OffersUtility.validateIfMasterCopy(offerTitle);
		try {
			isOfferTitle = offerService.isOffer(offerTitleId);
		} catch (Exception e) {
			// Rethrown with the cause's own message and no added prefix.
			throw new RuntimeException(e.getMessage(), e);
		}
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue("isOffer", isOfferTitle);
		return response;
	} 

}
