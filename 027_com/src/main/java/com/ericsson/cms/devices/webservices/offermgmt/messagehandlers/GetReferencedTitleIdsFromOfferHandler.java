/*
 * Returns the title IDs referenced by an offer title that is not a site copy, joined with commas,
 * with the offer title ID echoed back. It follows the same steps as
 * GetReferencedSiteTitleIdsFromSiteOfferHandler, except that the title must fail the site-copy
 * test rather than pass it.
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

public class GetReferencedTitleIdsFromOfferHandler extends AbstractMessageHandler
{
	private static String OFFERTITLE_ID = "offerTitleId";
	private static final String TITLEID_LIST = "titleIDList";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
		try
		{
            OffersUtility.validateIfNullOrBlank(message, OFFERTITLE_ID);
		}
		catch (Exception e)
		{
			throw new RuntimeException("offerTitleId parameter is missing.");
		}

		try
		{
		    // Zero passes this check; a negative ID raises a RuntimeException that is not caught
		    // here.
		    OffersUtility.validateIfNegative(message, OFFERTITLE_ID);
		}
		catch (NumberFormatException ne)
		{
			throw new RuntimeException("Invald input. Only positive numeric values are allowed for Offer Title Id.");
		}

		Long offerTitleId = OffersUtility.getLongValue(message, OFFERTITLE_ID);

		List<Long> titleIdList = null;

		StringBuilder refrencedTitleIds = new StringBuilder();

		Title offerTitle = null;
		ITitleManager offerService = OffersUtility.getTitleManager();
        // The fetch and the master-copy check run before the try, so a missing title or a site
        // copy is reported without the "Failed to get list" prefix.
        offerTitle = offerService.get(offerTitleId);
        OffersUtility.validateIfMasterCopy(offerTitle);
        
		try
		{
			titleIdList = offerService.getReferencedTitleIdsFromOffer(offerTitleId);

			if(titleIdList != null)
			{
				// For a one-element list such as [4] the loop does not run and only "4" is
				// appended, so no trailing comma appears.
				for (int i = 0; i < titleIdList.size() - 1; i++)
				{
					refrencedTitleIds.append(titleIdList.get(i));
					refrencedTitleIds.append(",");
				}
				if(titleIdList.size() > 0)
				{
					refrencedTitleIds.append(titleIdList.get(titleIdList.size() - 1));
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Failed to get list of referenced title Ids: " + e.getMessage();

			throw new RuntimeException(msg, e);
		}

		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();

		response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		// The reply pairs the requested offer title ID with the joined list, which is empty when
		// the offer references no titles.
		response.putValue(OFFERTITLE_ID, offerTitleId);
		response.putValue(TITLEID_LIST, refrencedTitleIds.toString());
		
		return response;
	}
}
