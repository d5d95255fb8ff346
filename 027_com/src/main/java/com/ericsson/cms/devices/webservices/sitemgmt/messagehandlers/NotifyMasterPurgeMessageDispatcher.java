/*
 * Purges the site titles belonging to the title named by TitleID. performOperation requires
 * TitleID, reads it, rejects negative ids and only then looks up the site manager through JNDI and
 * calls purgeSiteTitles. A failed lookup or purge is rethrown with a prefixed message, which the
 * base handler turns into a nack; otherwise the response is an ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * NotifyMasterPurgeMessageDispatcher purges the site titles of the given title.
 * 
 */
public class NotifyMasterPurgeMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(NotifyMasterPurgeMessageDispatcher.class); 

	public NotifyMasterPurgeMessageDispatcher() {
		setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {

		validateRequired(message, "TitleID");
		Long titleId = Util.getLongValue(message, "TitleID");
		
		// refuse to purge for a negative title id
		if (titleId < 0){
			String msg = "Failed to purge site titles for titleId: "+titleId+". TitleId must be positive";
			throw new RuntimeException(msg);
		}
				
		try {
			ISiteManager siteManager = (ISiteManager) new InitialContext()
					.lookup("cms/SiteManager/local");
			logger.debug("Inside "+getClass().getSimpleName()+", titleId="+titleId);
			siteManager.purgeSiteTitles(titleId);
		} catch (Exception e) {
			String msg = "Failed to purge site titles, error: "
					+ e.getMessage();
			throw new RuntimeException(msg);
		}
		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
