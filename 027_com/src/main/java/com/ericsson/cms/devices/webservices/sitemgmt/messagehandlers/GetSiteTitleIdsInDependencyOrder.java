/*
 * Returns the site title ids of a master title in the order the site manager computes from their
 * dependencies. MasterTitleId must be present and not negative. The ids come from the site manager
 * found through JNDI and are put into the ack as the SiteTitleIds list without reordering. No
 * constructor here passes a logger to the base class.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

import javax.naming.InitialContext;

/**
 * returns site title ids in dependency order.
 *
 */
public class GetSiteTitleIdsInDependencyOrder extends AbstractMessageHandler {
	
	/**
	 * @param pInputMessage input message.
	 * @param pResponseMessage the response message.
	 * 
	 * @return WorkflowMessage the workflow message object.
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage pInputMessage,
			WorkflowMessage pResponseMessage) throws Exception {
		
		this.validateRequired(pInputMessage, "MasterTitleId");
		
		Long masterTitleId = Util.getLongValue(pInputMessage, "MasterTitleId");
		// Zero passes this check, and only values below zero are refused. The test runs before the
		// try, so its message reaches the caller without the "Failed to obtain" prefix.
		if(masterTitleId < 0){
			throw new RuntimeException("Parameter MasterTitleId is Negative");	
		}
		
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			
			List<Long> orderedSiteTitleIds = siteManager.getSiteTitleIdsInDependencyOrder(masterTitleId);
			
			pResponseMessage.setType(MessageType.ack);
			pResponseMessage.putValue("SiteTitleIds", orderedSiteTitleIds);
		}
		catch(Exception e) {
			String msg = "Failed to obtain the Site Titles, error: " + e.getMessage();
			throw new RuntimeException(msg);
		}
		
		return pResponseMessage;
	}

}
