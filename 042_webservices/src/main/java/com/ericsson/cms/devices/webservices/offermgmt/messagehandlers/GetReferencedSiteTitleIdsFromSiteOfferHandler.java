/*
 * Lists the title ids referenced by a site offer. The "siteOfferTitleId" field is checked and
 * parsed, and the title is loaded and must pass the site-copy check. The manager's
 * getReferencedTitleIdsFromOffer then supplies the list returned under "siteTitleIds". The flow
 * matches GetReferencedTitleIdsFromOfferHandler except for the key names and the site-copy check
 * in place of the master-copy check.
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
 * The Class GetReferencedSiteTitleIdsFromSiteOfferHandler is responsible for processing 
 * the messages asking for the site title ids referenced by a site offer. 
 * Entry/Exit point for WS operation. 
 */
public class GetReferencedSiteTitleIdsFromSiteOfferHandler extends
		AbstractMessageHandler {

	private static final String SITE_OFFER_TITLE_ID = "siteOfferTitleId";
	private static final String SITE_TITLE_IDS = "siteTitleIds";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
	
		//check parameters
		OffersUtility.validateIfNullOrBlank(message, 
				GetReferencedSiteTitleIdsFromSiteOfferHandler.SITE_OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, 
				GetReferencedSiteTitleIdsFromSiteOfferHandler.SITE_OFFER_TITLE_ID);
		
		Long siteOfferTitleId = OffersUtility.getLongValue(message, 
				GetReferencedSiteTitleIdsFromSiteOfferHandler.SITE_OFFER_TITLE_ID);
		List<Long> siteTitleIdList = null;
		Title offerTitle = null;
		ITitleManager offerService = OffersUtility.getTitleManager();
		// The load and the site-copy check run outside the try, so their exceptions propagate as
		// thrown, without the prefix added below.
		offerTitle = offerService.get(siteOfferTitleId);
		OffersUtility.validateIfSiteCopy(offerTitle);
		try {
			// The null start value is always either overwritten here or left behind when an
			// exception exits the method.
			siteTitleIdList = offerService.getReferencedTitleIdsFromOffer(siteOfferTitleId);
		} catch (Exception e) {
			String msg = new StringBuilder(
					"Failed to get list of referenced title Ids: ").
					append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}
		// A new acknowledgement replaces the response argument, and the manager's list is stored
		// in it as returned.
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(
				GetReferencedSiteTitleIdsFromSiteOfferHandler.SITE_TITLE_IDS, siteTitleIdList);
		return response;
	} 

}
