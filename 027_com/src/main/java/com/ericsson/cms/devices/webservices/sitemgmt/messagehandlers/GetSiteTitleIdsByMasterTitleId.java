/*
 * Finds the site title ids of a master title, limited to sites named by external id. MasterTitleId
 * goes through validateRequired, while the SiteExternalIds list is checked for null by hand. The
 * list is copied into a HashSet before the site manager found through JNDI returns the matching
 * ids. Those ids go out unchanged as the SiteTitleIds list in an ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class GetSiteTitleIdsByMasterTitleId extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(GetSiteTitleIdsByMasterTitleId.class);
	
	public GetSiteTitleIdsByMasterTitleId() {
		this.setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage pInputMessage,
			WorkflowMessage pResponseMessage) throws Exception {
		this.validateRequired(pInputMessage, "MasterTitleId");
		if(pInputMessage.getParameterValue("SiteExternalIds") == null) {
			throw new RuntimeException("Parameter SiteExternalIds is not found or does not have "
					+ "value");
		}
		
		Long masterTitleId = Util.getLongValue(pInputMessage, "MasterTitleId");
		@SuppressWarnings("unchecked")
		List<String> siteExternalIds = (List<String>) pInputMessage.getParameterValue("SiteExternalIds");
		// Duplicates collapse here, so ["A", "B", "A"] becomes the set {A, B}. An empty list gives
		// an empty set, which is still passed to the manager.
		Set<String> externalIds = new HashSet<String>(siteExternalIds);
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			
			List<Long> siteTitleIds = siteManager.getSiteTitleIds(masterTitleId, externalIds);
			
			pResponseMessage.setType(MessageType.ack);
			pResponseMessage.putValue("SiteTitleIds", siteTitleIds);
		}
		catch(Exception e) {
			String msg = "Failed to obtain the Site Titles, error: " + e.getMessage();
			throw new RuntimeException(msg);
		}
		
		return pResponseMessage;
	}

}
