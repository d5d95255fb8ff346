/*
 * Purges the site titles for the title id in the required TitleID field by calling the site
 * manager resolved through its local lookup name, then acks. The sign of the id is checked before
 * the manager is looked up, so a negative id fails without touching the manager. Any failure
 * during the lookup or the purge is rethrown as a RuntimeException carrying the cause's message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class NotifyMasterPurgeMessageDispatcher extends AbstractMessageHandler {
	private org.apache.log4j.Logger logger = Logger.getLogger(NotifyMasterPurgeMessageDispatcher.class);

	public NotifyMasterPurgeMessageDispatcher() {
		setLogger(this.logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "TitleID");

		Long titleId = Util.getLongValue(message, "TitleID");
		// Only values below zero are rejected; an id of zero passes and reaches the purge.
		if (titleId.longValue() < 0L) {
			String msg = new StringBuilder().append("Failed to purge site titles for titleId: ").append(titleId).append(
					". TitleId must be positive").toString();
			throw new RuntimeException(msg);
		}

		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
			this.logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(
					", titleId=").append(titleId).toString());
			siteManager.purgeSiteTitles(titleId);
		} catch (Exception e) {
			throw new RuntimeException(
					new StringBuilder().append("Failed to purge site titles, error: ").append(e.getMessage()).toString());
		}

		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
