/*
 * Handles a workflow request that makes a site copy of a title. It reads TitleID and SiteID, looks
 * up the site manager through JNDI, asks it for a copy tied to that site, and replies with an ack
 * that carries the new title's id. Any failure during the lookup or the copy is rethrown as a
 * RuntimeException whose text includes the original message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class CreateSiteTitleMessageDispatcher extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(CreateSiteTitleMessageDispatcher.class);

	public CreateSiteTitleMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {

		validateRequired(request, "TitleID", "SiteID");
		Title siteTitle = null;

		try {
			Long titleId = Util.getLongValue(request, "TitleID");
			Long siteId = Util.getLongValue(request, "SiteID");

			// The manager is looked up again on every request, not cached in a field.
			ISiteManager siteManager = (ISiteManager) new InitialContext().lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);

			// The site id is narrowed to int for this call, so a value above Integer.MAX_VALUE
			// wraps: 2147483648 becomes -2147483648.
			siteTitle = siteManager.createSiteCopy(titleId, siteId.intValue());
		} catch (Exception e) {
			throw new RuntimeException("Failed to create the Site Title, error: " + e.getMessage());
		}

		// If createSiteCopy returns null without throwing, the request still counts as a failure.
		if (siteTitle == null) {
			throw new RuntimeException("Was not able to create a site title.");
		}

		response.setType(WorkflowMessage.MessageType.ack);
		// The id is sent back as text under SiteTitleID, the same key the distribute-immediately
		// handler reads.
		response.putValue("SiteTitleID", siteTitle.getId().toString());
		return response;
	}
}
