/*
 * Removes a title reference from an offer title through the title manager, mirroring
 * AddTitleToOfferHandler. Both ids are validated and parsed, and the manager call receives them
 * with the message's action source. Success is answered with a plain acknowledgement.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class RemoveTitleFromOfferHandler extends AbstractMessageHandler {

	private static final String OFFER_TITLE_ID = "offerTitleId";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, 
			WorkflowMessage response) throws Exception { 
		
		OffersUtility.validateIfNullOrBlank(message, 
				"titleId",
				OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, 
				"titleId", 
				OFFER_TITLE_ID);

		// Both ids are parsed only after the two validation calls return.
		Long titleId = OffersUtility.getLongValue(message, "titleId");
		Long offerTitleId = OffersUtility.getLongValue(message, OFFER_TITLE_ID);
		
		ITitleManager offerService = OffersUtility.getTitleManager();
		
		try {
			offerService.removeTitleFromOffer(titleId, 
					offerTitleId, 
					OffersUtility.getActionSource(message));
		} catch (Exception e) {
			// Wraps failures of the removal, including those of getActionSource, with a fixed
			// prefix and the cause kept.
			String msg = new StringBuilder(
					"Failed to remove title reference from offer: ").
							append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}
		// The acknowledgement is built from the request, and the response parameter is unused.
		return WorkflowMessageFactory.createAckMessage(message);
	}
	
}
