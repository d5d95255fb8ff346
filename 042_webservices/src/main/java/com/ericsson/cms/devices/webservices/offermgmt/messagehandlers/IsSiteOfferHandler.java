/*
 * Site counterpart of IsOfferHandler, answering under "isSiteOffer". The "siteOfferTitleId" field
 * is checked and parsed, and the title is loaded and must pass the site-copy check. The same
 * manager isOffer call used for master titles supplies the answer.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * The Class IsSiteOfferHandler is responsible for processing the messages asking whether 
 * a site title is a site offer. 
 * Entry/Exit point for WS operation. 
 */
public class IsSiteOfferHandler extends AbstractMessageHandler {
    
	private static final String SITE_OFFER_TITLE_ID = "siteOfferTitleId";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
	
		//check parameters
		OffersUtility.validateIfNullOrBlank(message, 
				IsSiteOfferHandler.SITE_OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, 
				IsSiteOfferHandler.SITE_OFFER_TITLE_ID);
		
		Long siteOfferTitleId = OffersUtility.getLongValue(message, 
				IsSiteOfferHandler.SITE_OFFER_TITLE_ID);
		// Always replaced by isOffer's result, since a failure there throws before the response is
		// built.
		Boolean isSiteOfferTitle = false;
		ITitleManager offerService = OffersUtility.getTitleManager();
		// The load and the site-copy check run outside the try, so their exceptions propagate as
		// thrown.
		Title siteOfferTitle = offerService.get(siteOfferTitleId);
		OffersUtility.validateIfSiteCopy(siteOfferTitle);
		try {
			isSiteOfferTitle = offerService.isOffer(siteOfferTitleId);
		} catch (Exception e) {
			// Keeps the cause's message unchanged, with no prefix.
			throw new RuntimeException(e.getMessage(), e);
		}
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue("isSiteOffer", isSiteOfferTitle);
		return response;
	} 

}
