/*
 * Records a failed distribution for the title named by TitleID. performOperation checks that
 * TitleID has a value, then reads it, looks up the site manager through JNDI and sets the title's
 * distribution status to FAILED, all inside one try block. Any exception there, including one from
 * reading the id, is rethrown as a RuntimeException whose text carries the original message;
 * otherwise the response is marked ack.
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
 * NotifyDistributionFailedMessageDispatcher marks the distribution of the
 * given title as failed.
 * 
 */
public class NotifyDistributionFailedMessageDispatcher extends
		AbstractMessageHandler {

	private Logger logger = Logger.getLogger(NotifyDistributionFailedMessageDispatcher.class); 
	
	public NotifyDistributionFailedMessageDispatcher() {
		// Routes the base handler's error logging to this class's logger.
		setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {

		validateRequired(message, "TitleID");
		try {
			Long titleId = Util.getLongValue(message, "TitleID");
			ISiteManager siteManager = (ISiteManager) new InitialContext()
					.lookup("cms/SiteManager/local");
			logger.debug("Inside "+getClass().getSimpleName()+", titleId="+titleId);
			siteManager.updateDistributionStatus(titleId, DistributionStatus.FAILED);
		} catch (Exception e) {
			String msg = "Failed to notify about the failed distribution of the Site Title, error: "
					+ e.getMessage();
			throw new RuntimeException(msg);
		}
		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
