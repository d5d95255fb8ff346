/*
 * Asks the site manager, found through JNDI, to target the title named by TitleID by calling
 * targetWithRules. TitleID must have a value. Reading it, the lookup and the call all sit in one
 * try, so a failure in any of them becomes a RuntimeException prefixed with the targeting error
 * text. On success the prepared response is returned as an ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class TargetTitleMessageDispatcher extends AbstractMessageHandler {
	
	private Logger logger = Logger.getLogger(TargetTitleMessageDispatcher.class); 

	public TargetTitleMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {

		validateRequired(message, "TitleID");
		try {
			Long titleId = Util.getLongValue(message, "TitleID");
			logger.debug("Inside "+getClass().getSimpleName()+", titleId="+titleId);
			ISiteManager siteManager = (ISiteManager) new InitialContext()
					.lookup("cms/SiteManager/local");
			siteManager.targetWithRules(titleId);

		} catch (Exception e) {
			throw new RuntimeException("Failed to target the title, error: "
					+ e.getMessage());
		} 
		
		
		response.setType(WorkflowMessage.MessageType.ack);

		return response;
	}
}
