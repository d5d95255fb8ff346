/*
 * Forwards a distribution request for a title to the site manager, which is found through JNDI
 * under its local name on each call. The title id is the only parameter. Lookup or distribute
 * failures are reported as a nack whose text includes the exception message, and success as a bare
 * ack that reuses the request's UID and key.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class DistributeSiteTitleRequestMessageDispatcher extends SMDispatcher
{
	// Private Member Variables
	private Logger logger = Logger.getLogger(DistributeSiteTitleRequestMessageDispatcher.class);
	
	// Constructor
	public DistributeSiteTitleRequestMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
	    super(conf, destination);
	}
	
	/**
	 * Generate the reply message to the distribution request.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.TITLE_ID);		
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);
		
		try
		{
			ISiteManager siteManager = (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			// Only the title id is passed, and the ack is built once distribute returns without
			// throwing; it carries nothing back from the call.
			siteManager.distribute(titleId);
		}
		catch (Exception e)
		{
			String msg = "Failed to distribute the Site Title, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}
}
