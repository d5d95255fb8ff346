/*
 * Records DISTRIBUTED as the distribution status of the site title named by the required TitleID,
 * passing the action source read from the message to the site manager resolved by its local lookup
 * name. TitleID is read before the try, so a failure while reading it escapes with its own
 * exception instead of the wrapped message. A successful update answers with the passed-in
 * response set to ack.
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

public class NotifyDistributionSuccessMessageDispatcher extends AbstractMessageHandler {
	private org.apache.log4j.Logger logger = Logger.getLogger(NotifyDistributionSuccessMessageDispatcher.class);

	public NotifyDistributionSuccessMessageDispatcher() {
		setLogger(this.logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "TitleID");

		Long titleId = Util.getLongValue(message, "TitleID");
		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
			this.logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(
					", titleId=").append(titleId).toString());
			ITitleActionSource source = HandlerUtil.getActionSource(message);
			siteManager.updateDistributionStatus(titleId, DistributionStatus.DISTRIBUTED, source);
		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to notify about the successful distribution of the Site Title, error: ").append(
					e.getMessage()).toString();
			// Only the cause's message text is kept in the new exception.
			throw new RuntimeException(msg);
		}

		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
