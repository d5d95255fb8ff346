/*
 * Site counterpart of GetOfferIdsOfTitleHandler. It reads "siteTitleId", loads that title and
 * requires it to pass the site-copy check, then returns the manager's offer ids under
 * "siteOfferTitleIds". The content class check decides whether the lookup happens at all.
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
 * The Class GetSiteOfferIdsOfSiteTitleHandler is responsible for processing the messages 
 * asking for the site offer ids of a site title. 
 * Entry/Exit point for WS operation. 
 */
public class GetSiteOfferIdsOfSiteTitleHandler extends AbstractMessageHandler {
	
	/**
	 * Despite the constant's name, it holds "siteTitleId", the request key read by every check and
	 * by the parse.
	 */
	private static final String TITLE_ID = "siteTitleId";
	private static final String SITE_OFFER_TITLE_IDS = "siteOfferTitleIds";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
	
		//check parameters
		OffersUtility.validateIfNullOrBlank(message, TITLE_ID);
		OffersUtility.validateIfNegative(message, TITLE_ID);
		
		Long titleId = OffersUtility.getLongValue(message, TITLE_ID);
		// The empty default means a rejected content class still yields an empty list in the
		// response.
		List<Long> offerIdList = new ArrayList<Long>();
		ITitleManager titleManager = OffersUtility.getTitleManager();
		// The load, the site-copy check and the content class test all sit inside the try, so each
		// failure gets the same prefixed message.
		try {
			Title offerTitle = titleManager.get(titleId);
			OffersUtility.validateIfSiteCopy(offerTitle);
			if(OffersUtility.isValidContentClassForOffer(titleId)) {
				offerIdList = titleManager.getOfferIds(titleId);
			}
		} catch (Exception e) {
			String msg = new StringBuilder(
					"Failed to get list of associated offer Ids: ").
					append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(SITE_OFFER_TITLE_IDS, offerIdList);		
		return response;
	} 
}
