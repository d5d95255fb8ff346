/*
 * Asks the site manager, resolved through its local lookup name, to target the title in the
 * required TitleID field with its rules, then answers with the passed-in response set to ack.
 * Reading the id, the lookup and the targeting call all sit inside the try. Any failure among them
 * reaches the caller as a RuntimeException whose message holds only the cause's text after a fixed
 * prefix.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class TargetTitleMessageDispatcher extends AbstractMessageHandler {
	private org.apache.log4j.Logger logger = Logger.getLogger(TargetTitleMessageDispatcher.class);

	public TargetTitleMessageDispatcher() {
		setLogger(this.logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "TitleID");

		try {
			Long localTitleId = Util.getLongValue(message, "TitleID");
			this.logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(
					", titleId=").append(localTitleId).toString());

			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
			siteManager.targetWithRules(localTitleId);
		} catch (Exception e) {
			throw new RuntimeException(
					new StringBuilder().append("Failed to target the title, error: ").append(e.getMessage()).toString());
		}

		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
