/*
 * Adds a title reference to an offer title through the title manager and answers with a plain
 * acknowledgement. Both "titleId" and "offerTitleId" go through the two validation calls before
 * being parsed into Longs. The manager then receives the two ids together with the message's
 * action source.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class AddTitleToOfferHandler extends AbstractMessageHandler {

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
		
		// Parsing runs only after both validation calls have returned for the two fields.
		Long titleId = OffersUtility.getLongValue(message, "titleId");
		Long offerTitleId = OffersUtility.getLongValue(message, OFFER_TITLE_ID);
		ITitleManager offerService = OffersUtility.getTitleManager();
		
		try {
			offerService.addTitleToOffer(titleId, 
					offerTitleId, 
					OffersUtility.getActionSource(message));
		} catch (Exception e) {
			// Failures from the manager call are rethrown as a RuntimeException with a fixed
			// prefix and the cause attached. This includes failures from getActionSource, since it
			// is evaluated inside the try.
			String msg = new StringBuilder(
					"Failed to add title reference to offer title: ").
							append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}

		// The acknowledgement is built from the request, and the response parameter is not used.
		return WorkflowMessageFactory.createAckMessage(message);
	}
	
}
