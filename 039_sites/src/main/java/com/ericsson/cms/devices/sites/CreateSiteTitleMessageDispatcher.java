/*
 * Handles a request to copy a title for a site. It reads the title and site ids from the message,
 * looks up the site title manager through JNDI on each call, and asks it for the copy. Any lookup
 * or manager failure, or a null copy, is turned into a nack that carries a reason. Success yields
 * an ack that reuses the request's UID and key and carries the new title's id.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class CreateSiteTitleMessageDispatcher extends SMDispatcher
{
	// Private Variables
	private Logger logger = Logger.getLogger(CreateSiteTitleMessageDispatcher.class);

	// Constructor
	public CreateSiteTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage message)
	{
		// Validate and get message parameters.
		Util.validateRequired(message, Constants.TITLE_ID);
		// Both ids are checked before either is read. This check sits outside the try, so whatever
		// it throws is not turned into a nack here.
		Util.validateRequired(message, Constants.SITE_ID);
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);
		Long siteId = Util.getLongValue(message, Constants.SITE_ID);

		// Create the Site Title
		Title siteTitle = null;
		try
		{
			ISiteTitleManager siteManager = (ISiteTitleManager)new InitialContext().lookup("cms/SiteTitleManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
			// The manager takes the site id as an int, so the Long is narrowed with intValue.
			siteTitle = siteManager.createSiteCopy(titleId, siteId.intValue());
		}
		catch (Exception e)
		{
			String msg = "Failed to create the Site Title, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}

		// Check if a Site Title was successfully created
		if (siteTitle == null)
		{
			String msg = "Was not able to create a site title.";
			return generateNackMessage(message, msg);
		}

		// The Site Title was successfully created
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		// Add a reference to the new Site Title
		response.putValue("SiteTitleID", siteTitle.getId().toString());
		return response;
	}
}
