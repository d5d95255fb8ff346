/*
 * Looks up the distribution site a title belongs to and answers with that site's id and name.
 * TitleID is checked and read as a Long, then the site manager is fetched through JNDI and asked
 * for the associated site. Naming failures and runtime failures become RuntimeExceptions with
 * different messages. A null site is reported as the title having no site.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * returns the distribution site associated with a title.
 *
 */
public class GetSiteForTitleMessageDispatcher extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(GetSiteForTitleMessageDispatcher.class);
	
	/**
	 * default constructor.
	 */
	public GetSiteForTitleMessageDispatcher() {
		this.setLogger(logger);
	}

	/** 
	 * @see AbstractMessageHandler#performOperation(WorkflowMessage, WorkflowMessage)
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage inputMsg,
			WorkflowMessage responseMsg) throws Exception {
		
		this.validateRequired(inputMsg, "TitleID");
		
		Long titleId = Util.getLongValue(inputMsg, "TitleID");
		DistributionSite site = null;
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			
			site = siteManager.getAssociatedDistributionSite(titleId);
		
		} catch(NamingException e) {
			String msg = "Failed to lookup the Site Manager service, error: " + e.getLocalizedMessage();
			throw new RuntimeException(msg);
		} catch(RuntimeException e) {
			String msg = "Failed to get the site associated with title[" + titleId + "], error: " + e.getLocalizedMessage(); 	
			throw new RuntimeException(msg);
		}
		
		// This null check sits after the try, so its message reaches the caller as is and is not
		// rewrapped by the catch blocks above.
		if(site == null) {
			String msg = "The title[" + titleId + "] is not associated with a site.";
			throw new RuntimeException(msg);
		}
		
			// The response is filled only once the site is known to be non-null. The id is sent as
			// a string and the name as returned.
			responseMsg.setType(MessageType.ack);
			responseMsg.putValue("SiteID", site.getId().toString());
			responseMsg.putValue("SiteName", site.getName());

			return responseMsg;
	}

}
