/*
 * Marks a site title's distribution as FAILED. It reads the required TitleID, resolves the site
 * manager by its local lookup name, and passes the status together with the action source taken
 * from the message. Every step, including reading the id, sits inside the try, so any error
 * reaches the caller as a RuntimeException with a fixed prefix and the cause's message. Only a
 * completed update gets an ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class NotifyDistributionFailedMessageDispatcher extends AbstractMessageHandler {
	private org.apache.log4j.Logger logger = Logger.getLogger(NotifyDistributionFailedMessageDispatcher.class);

	public NotifyDistributionFailedMessageDispatcher() {
		setLogger(this.logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "TitleID");

		try {
			Long titleId = Util.getLongValue(message, "TitleID");
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
			this.logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(
					", titleId=").append(titleId).toString());
			ITitleActionSource source = HandlerUtil.getActionSource(message);
			siteManager.updateDistributionStatus(titleId, DistributionStatus.FAILED, source);
		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to notify about the failed distribution of the Site Title, error: ").append(
					e.getMessage()).toString();
			throw new RuntimeException(msg);
		}

		// The passed-in response is reused, and only its type is changed.
		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
