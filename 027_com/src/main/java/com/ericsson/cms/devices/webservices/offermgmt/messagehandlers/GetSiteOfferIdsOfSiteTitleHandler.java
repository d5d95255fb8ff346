/*
 * Returns the offer IDs associated with a site title as a comma-separated string, together with
 * the site title ID. The ID is read from siteTitleId and checked for presence and numeric form.
 * The title is then fetched and must be a site copy before its offer IDs are read.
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

public class GetSiteOfferIdsOfSiteTitleHandler extends AbstractMessageHandler
{
	/**
	 * This name is used both for reading the request parameter and as the key under which the ID
	 * is echoed in the reply.
	 */
	private static String TITLE_ID = "siteTitleId";
	private static final String OFFERTITLEID_LIST = "siteOfferTitleIDList";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
	    try
		{
		     OffersUtility.validateIfNullOrBlank(message, TITLE_ID);
		}
		catch (Exception e)
		{
			throw new RuntimeException("siteTitleId parameter is missing.");
		}

		try
		{
		    // Zero passes this check; a negative ID raises a RuntimeException that is not caught
		    // here.
		    OffersUtility.validateIfNegative(message, TITLE_ID);
		}
		catch (NumberFormatException ne)
		{
			throw new RuntimeException("Invalid input. Only positive numeric values are allowed for Site Title Id.");
		}

		Long refTitleId = OffersUtility.getLongValue(message, TITLE_ID);

		List<Long> offerIdList = null;

		StringBuilder associatedOfferIds = new StringBuilder();
		
		ITitleManager offerService = OffersUtility.getTitleManager();

		try
		{
			// Get the title
			Title offerTitle = offerService.get(refTitleId);
			
			// Check if the title is a site copy
			OffersUtility.validateIfSiteCopy(offerTitle);
			
			// The fetch and the site-copy check share this try with the lookup, so their failures
			// carry the "Failed to get list of associated offer Ids" prefix.
			offerIdList = offerService.getOfferIds(refTitleId);

			if (offerIdList != null)
			{
				// For [2, 6] this yields "2,6"; an empty or null list leaves the string empty.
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

		response.putValue(TITLE_ID, refTitleId);
		response.putValue(OFFERTITLEID_LIST, associatedOfferIds.toString());
		
		return response;
	}
}
