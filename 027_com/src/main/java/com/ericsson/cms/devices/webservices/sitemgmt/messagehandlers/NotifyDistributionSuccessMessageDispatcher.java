/*
 * Records a successful distribution for the title named by TitleID by setting its status to
 * DISTRIBUTED through the site manager found in JNDI. The id is checked and read before the try
 * block, so only failures of the lookup and the update are rewrapped with the prefixed message,
 * and anything thrown earlier reaches the base handler unchanged. The base handler answers any
 * exception with a nack, while success marks the prepared response as ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * NotifyDistributionSuccessMessageDispatcher marks the distribution of the
 * given title as successful.
 * 
 */
public class NotifyDistributionSuccessMessageDispatcher extends
		AbstractMessageHandler {

	private Logger logger = Logger
			.getLogger(NotifyDistributionSuccessMessageDispatcher.class);

	public NotifyDistributionSuccessMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {

		validateRequired(message, "TitleID");
		Long titleId = Util.getLongValue(message, "TitleID");
		try {
			ISiteManager siteManager = (ISiteManager) new InitialContext()
					.lookup("cms/SiteManager/local");
			logger.debug("Inside "+getClass().getSimpleName()+", titleId="+titleId);
			siteManager.updateDistributionStatus(titleId, DistributionStatus.DISTRIBUTED);
		} catch (Exception e) {
			String msg = "Failed to notify about the successful distribution of the Site Title, error: "
					+ e.getMessage();
			throw new RuntimeException(msg);
		}
		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
