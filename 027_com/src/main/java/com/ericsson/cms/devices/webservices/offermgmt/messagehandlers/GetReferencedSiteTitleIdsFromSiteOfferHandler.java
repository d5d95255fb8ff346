/*
 * Returns the title IDs referenced by a site offer title, joined with commas, together with the
 * site offer title ID. The ID must be present and numeric, and the title it names must be a site
 * copy, before the references are read from the title manager.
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

public class GetReferencedSiteTitleIdsFromSiteOfferHandler extends AbstractMessageHandler
{
	private static String SITE_OFFERTITLE_ID = "siteOfferTitleId";
	private static final String SITE_TITLEID_LIST = "siteTitleIDList";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
	{
		try
		{
            OffersUtility.validateIfNullOrBlank(message,SITE_OFFERTITLE_ID );
		}
		catch (Exception e)
		{
			throw new RuntimeException("siteOfferTitleId parameter is missing.");
		}

		try
		{
		    // Zero passes this check; a negative ID raises a RuntimeException that is not caught
		    // here.
		    OffersUtility.validateIfNegative(message, SITE_OFFERTITLE_ID);
		}
		catch (NumberFormatException ne)
		{
			throw new RuntimeException("Invald input. Only positive numeric values are allowed for Site Offer Title Id.");
		}

		Long siteOfferTitleId = OffersUtility.getLongValue(message, SITE_OFFERTITLE_ID);

		List<Long> siteTitleIdList = null;

		StringBuilder refrencedSiteTitleIds = new StringBuilder();

        Title offerTitle = null;
        ITitleManager offerService = OffersUtility.getTitleManager();
        // The fetch and the site-copy check sit outside the try below, so their exceptions
        // propagate as thrown, without the "Failed to get list" prefix.
        offerTitle = offerService.get(siteOfferTitleId);
        OffersUtility.validateIfSiteCopy(offerTitle);

        try
        {
			siteTitleIdList = offerService.getReferencedTitleIdsFromOffer(siteOfferTitleId);

			if(siteTitleIdList != null)
			{
				// For [3, 8] the loop runs once and adds "3,", then "8" is appended, giving "3,8".
				// An empty or null list gives an empty string.
				for (int i = 0; i < siteTitleIdList.size() - 1; i++)
				{
					refrencedSiteTitleIds.append(siteTitleIdList.get(i));
					refrencedSiteTitleIds.append(",");
				}
				if(siteTitleIdList.size() > 0)
				{
					refrencedSiteTitleIds.append(siteTitleIdList.get(siteTitleIdList.size() - 1));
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

		// The requested ID goes back under the same parameter name it arrived in, beside the
		// joined list.
		response.putValue(SITE_OFFERTITLE_ID, siteOfferTitleId);
		response.putValue(SITE_TITLEID_LIST, refrencedSiteTitleIds.toString());
		
		return response;
	}
}
