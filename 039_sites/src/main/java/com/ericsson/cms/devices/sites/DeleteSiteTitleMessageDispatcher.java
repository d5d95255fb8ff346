/*
 * Answers a delete request for a site title. The title id is read from the message, and the site
 * title manager is looked up through JNDI on every call and told to delete that title. A failed
 * lookup or delete becomes a nack with the error text. Otherwise an ack is built from the
 * request's UID and key, with no extra values.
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

public class DeleteSiteTitleMessageDispatcher extends SMDispatcher
{
	// private Member Variables
	private Logger logger = Logger.getLogger(DeleteSiteTitleMessageDispatcher.class);
	
	// Constructor
	public DeleteSiteTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
	    super(conf, destination);
	}
	
	/**
	 * Generate the reply message to the delete request.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.TITLE_ID);
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);
		
		try
		{
			// Catching Exception covers both the checked naming failure of the lookup and any
			// runtime error from deleteTitle, so either produces a nack rather than escaping.
			ISiteTitleManager siteManager = (ISiteTitleManager)new InitialContext().lookup("cms/SiteTitleManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			siteManager.deleteTitle(titleId);
		}
		catch (Exception e)
		{
			String msg = "Failed to delete the Site Title, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}
}
