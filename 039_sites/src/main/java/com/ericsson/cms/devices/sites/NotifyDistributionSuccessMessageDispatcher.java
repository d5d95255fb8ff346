/*
 * Records that a title was distributed. Using the title id from the message, the site manager
 * found through JNDI sets the title's distribution status to DISTRIBUTED. Any error in the lookup
 * or update is answered with a nack carrying the exception message. Success gets an ack built from
 * the request's UID and key, with no other values.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class NotifyDistributionSuccessMessageDispatcher extends SMDispatcher
{
	// Private Member Variables
	private Logger logger = Logger.getLogger(NotifyDistributionSuccessMessageDispatcher.class);
	
	// Constructor
	public NotifyDistributionSuccessMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	/**
	 * Generate the reply message to the successful distribution notification.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.TITLE_ID);
		// Validation and reading of the id run before the try, so exceptions they throw leave this
		// method rather than becoming a nack.
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);

		try
		{
			ISiteManager siteManager = (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			// DISTRIBUTED is one of the statuses the export dispatcher can include, so titles
			// marked here can appear in an export that asks for that status.
			siteManager.updateDistributionStatus(titleId, DistributionStatus.DISTRIBUTED);
		}
		catch (Exception e)
		{
			String msg = "Failed to notify about the successful distribution of the Site Title, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}
}
