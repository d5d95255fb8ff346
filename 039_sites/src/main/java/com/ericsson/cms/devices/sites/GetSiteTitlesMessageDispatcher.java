/*
 * Lists the site copies of a title. The site manager is looked up through JNDI and asked for the
 * copies of the given title id, and their ids are joined into one string in the ack. A failed
 * lookup or query yields a nack. A null or empty result is not an error and gives an empty list
 * string.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Collection;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class GetSiteTitlesMessageDispatcher extends SMDispatcher
{
	// private Member Variables
	private Logger logger = Logger.getLogger(GetSiteTitlesMessageDispatcher.class);
	
	// Constructor
	public GetSiteTitlesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
	    super(conf, destination);
	}
	
	/**
	 * Generate the reply message to the site titles query.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.TITLE_ID);
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);
		
		// Get the Site Titles that are copies of the given Title
		Collection<Title> siteTitles = null;
		try
		{
			ISiteManager siteManager = (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			siteTitles = siteManager.getSiteCopies(titleId);
		}
		catch (Exception e)
		{
			String msg = "Failed to obtain the Site Title copies, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		StringBuffer sb = new StringBuffer("");
		// A null collection is treated like an empty one, leaving SiteTitleIDs as an empty string.
		if (siteTitles != null && siteTitles.size() > 0)
		{
			for (Title title : siteTitles)
			{
				// The separator goes before every id except the first, which is detected by the
				// buffer still being empty: ids 12, 15, 40 give "12, 15, 40".
				if (!sb.toString().isEmpty())
				{
					sb.append(", ");
				}
				sb.append(title.getId());
			}
		}
		response.putValue("SiteTitleIDs", sb.toString());
		return response;
	}
}
