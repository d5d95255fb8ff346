/*
 * Links a title to an offer title through the title manager and answers with an ack whose response
 * text names both IDs. Before the call it checks that both IDs are present and numeric.
 * Validation, parsing and the service call each turn their failures into RuntimeExceptions with
 * their own messages.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class AddTitleToOfferHandler extends AbstractMessageHandler
{
	private static String TITLE_ID = "titleId";
	private static String OFFERTITLE_ID = "offerTitleId";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
	    try
		{
            OffersUtility.validateIfNullOrBlank(message, TITLE_ID, OFFERTITLE_ID);
		}
		catch (Exception e)
		{
			// Any failure of the presence check, including which parameter was missing, is
			// replaced by this single message.
			throw new RuntimeException("One or more required parameters are missing.");
		}

		try
		{
		    // Only non-numeric input is caught here; a negative value throws a RuntimeException
		    // that passes up unchanged.
		    OffersUtility.validateIfNegative(message,TITLE_ID, OFFERTITLE_ID);
		}
		catch (NumberFormatException ne)
		{
			throw new RuntimeException("Invald input. Only positive numeric values are allowed for Title Id and Offer Title Id.");
		}

		Long titleId = OffersUtility.getLongValue(message, TITLE_ID);
		Long offerTitleId = OffersUtility.getLongValue(message, OFFERTITLE_ID);

		ITitleManager offerService = OffersUtility.getTitleManager();

		try
		{
			// The action source is built inside this try, so a blank origin is reported with the
			// same prefix as a service failure.
			offerService.addTitleToOffer(titleId, offerTitleId, OffersUtility.getActionSource(message));
		}
		catch (Exception e)
		{
			String msg = "Failed to add title reference to offer title: " + e.getMessage();

			throw new RuntimeException(msg, e);
		}

		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();

		response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		response.putValue("response",
				"Successfully Added Title [" + titleId + "] to Offer with OfferTitleId [" + offerTitleId + "]");
		
		return response;
	}
}
