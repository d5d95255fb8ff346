/*
 * For a title that is not a site copy, returns the IDs of the offers it belongs to as a
 * comma-separated string, together with the title ID. The title ID is first checked for presence
 * and numeric form. The title is then fetched and tested with validateIfMasterCopy, and only after
 * that are the offer IDs read from the title manager.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

public class GetOfferIdsOfTitleHandler extends AbstractMessageHandler
{
	private static String TITLE_ID = "titleId";
	private static final String OFFERTITLEID_LIST = "offerIDList";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
	    try
		{
            OffersUtility.validateIfNullOrBlank(message, TITLE_ID);
		}
		catch (Exception e)
		{
			throw new RuntimeException("titleId parameter is missing.");
		}

		try
		{
		    // Zero passes this check; a negative ID raises a RuntimeException that is not caught
		    // here.
		    OffersUtility.validateIfNegative(message, TITLE_ID);
		}
		catch (NumberFormatException ne)
		{
			throw new RuntimeException("Invalid input. Only positive numeric values are allowed for Title Id.");
		}

		Long refTitleId = OffersUtility.getLongValue(message, TITLE_ID);

		List<Long> offerIdList = null;

		StringBuilder associatedOfferIds = new StringBuilder();

		ITitleManager offerService = OffersUtility.getTitleManager();

		try
		{
		    Title offerTitle = offerService.get(refTitleId);
		    // This check sits inside the try, so a site-copy title is reported with the "Failed to
		    // get list" prefix.
		    OffersUtility.validateIfMasterCopy(offerTitle);
			offerIdList = offerService.getOfferIds(refTitleId);

			if(offerIdList != null)
			{
				// Appends each element but the last followed by a comma, then the last one alone:
				// [5, 7, 9] gives "5,7,9". An empty list skips both steps, and a null list also
				// leaves the string empty.
				for (int i = 0; i < offerIdList.size() - 1; i++)
				{
					associatedOfferIds.append(offerIdList.get(i));
					associatedOfferIds.append(",");
				}
				if(offerIdList.size() > 0)
				{
					associatedOfferIds.append(offerIdList.get(offerIdList.size() - 1));
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Failed to get list of associated offer Ids: " + e.getMessage();

			throw new RuntimeException(msg, e);
		}

		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();

		response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		// The title ID goes back as a Long, the list as a string.
		response.putValue(TITLE_ID, refTitleId);
		response.putValue(OFFERTITLEID_LIST, associatedOfferIds.toString());
		
		return response;
	}
}
