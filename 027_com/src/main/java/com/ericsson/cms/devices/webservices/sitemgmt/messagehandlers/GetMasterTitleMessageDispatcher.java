/*
 * Resolves the master title id of a distribution site title. performOperation requires SiteTitleID
 * and fetches that site title from the site manager found through JNDI. The original id of its
 * title is taken as the master id and sent as the string MasterTitleId in an ack. A missing site
 * title, a null original id or any lookup failure ends in a RuntimeException instead.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class GetMasterTitleMessageDispatcher extends AbstractMessageHandler {

	/**
	 * This logger is an instance field rather than static, and each new handler passes its own
	 * copy to the base class.
	 */
	private Logger logger = Logger.getLogger(GetMasterTitleMessageDispatcher.class);
	
	public GetMasterTitleMessageDispatcher() {
		this.setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage pInputMessage,
			WorkflowMessage pResponseMessage) throws Exception {
		
		this.validateRequired(pInputMessage, "SiteTitleID");
		
		Long siteTitleId = Util.getLongValue(pInputMessage, "SiteTitleID");
		Long masterTitleId = null;
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", siteTitleId=" + siteTitleId);
			
			DistributionSiteTitle dstSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
			
			// The null site title is thrown inside the try, so the catch below rewraps it and the
			// caller sees "Failed to obtain the Title, error: Could not locate site title ...".
			if(dstSiteTitle == null) {
				throw new RuntimeException("Could not locate site title for siteTitleId=" + siteTitleId.toString());
			} else {
				masterTitleId = dstSiteTitle.getTitle().getOriginalId();
			}
		
		} catch(Exception e) {
			String msg = "Failed to obtain the Title, error: " + e.getMessage();
			logger.error(msg);
			throw new RuntimeException(msg);
		}
		// masterTitleId can still be null here only if getOriginalId returned null, because every
		// other failure path has already thrown.
		if(masterTitleId != null) {
			pResponseMessage.setType(MessageType.ack);
			pResponseMessage.putValue("MasterTitleId", masterTitleId.toString());
			return pResponseMessage;
		} else {throw new RuntimeException("Could not locate master title for siteTitleId=" + siteTitleId.toString());}
		
	}

}
