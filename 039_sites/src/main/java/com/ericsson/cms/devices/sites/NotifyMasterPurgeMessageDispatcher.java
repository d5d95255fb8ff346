/*
 * Purges the site titles of a master title. The title id comes from the message, the site title
 * manager is looked up through JNDI on each call, and purgeSiteTitles is run for that id. A failed
 * lookup or purge becomes a nack with the error text, and success becomes a plain ack reusing the
 * request's UID and key.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class NotifyMasterPurgeMessageDispatcher extends SMDispatcher
{
	// Private Member Variables
	private Logger logger = Logger.getLogger(NotifyMasterPurgeMessageDispatcher.class);

	// Constructor
	public NotifyMasterPurgeMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
	    super(conf, destination);
	}
	
	/**
	 * Generate the reply message to query.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.TITLE_ID);
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);

		// Purge the Site Titles of the master Title
		try
		{
			ISiteTitleManager siteManager = (ISiteTitleManager)new InitialContext().lookup("cms/SiteTitleManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			// Unlike the delete dispatcher, which calls deleteTitle on one id, this passes the id
			// to purgeSiteTitles and acks without reporting what was removed.
			siteManager.purgeSiteTitles(titleId);
		}
		catch (Exception e)
		{
			String msg = "Failed to purge site titles, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}
}
