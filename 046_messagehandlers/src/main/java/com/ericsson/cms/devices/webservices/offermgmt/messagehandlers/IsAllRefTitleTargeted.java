package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * Answers whether every title referenced by an offer is targeted to the given site, stored under
 * "isAllRefTitleTargeted" in an ack message.
 */
public class IsAllRefTitleTargeted extends AbstractMessageHandler {

	private static final String OFFER_TITLE_ID = "offerTitleId";
	private static final String SITE_ID = "siteId";
	private static final String RESULT = "isAllRefTitleTargeted";

	@Override
	protected WorkflowMessage performOperation (WorkflowMessage message, WorkflowMessage response)
																		 throws Exception {
		//validate the message values
		OffersUtility.validateIfNullOrBlank (message, OFFER_TITLE_ID);
		OffersUtility.validateIfNegative (message, OFFER_TITLE_ID);

		OffersUtility.validateIfNullOrBlank (message, SITE_ID);
		OffersUtility.validateIfNegative (message, SITE_ID);

		//Get the values from the message
		Long offerTitleId =OffersUtility.getLongValue (message, OFFER_TITLE_ID);
		// Integer.valueOf throws NumberFormatException for text outside int range.
		Integer siteId = Integer.valueOf(OffersUtility.getStringValueTrimmed (message, SITE_ID));

		//Get the service impl objects
		ITitleManager offerService = OffersUtility.getTitleManager ();
		ISiteTitleManager siteTitleService = OffersUtility.getSiteTitleManager ();

		//Get the referenced Titles from service
		List <Long> refTitleIds = offerService.getReferencedTitleIdsFromOffer (offerTitleId);

		//prepare the response message
		response = WorkflowMessageFactory.createAckMessage (message);

		//When the offer references no titles, it returns true
		if (CollectionUtils.isEmpty (refTitleIds)) {
			// A null list is treated like an empty one.
			response.putValue (RESULT, Boolean.TRUE);
		} else {
			//true only when every referenced title is targeted to the site
			Long siteTitleCount = siteTitleService.getTargetedTitlesCount (refTitleIds,
					siteId);
			// True only when the targeted count equals the list size, e.g. 3 referenced titles
			// with 2 targeted gives false; a null count also gives false.
			response.putValue (RESULT,
					Boolean.valueOf (Long.valueOf (refTitleIds.size ()).equals (siteTitleCount)));
		}

		return response;
	}

}
