/*
 * Handles a workflow request for the distribution site titles of a master title at one tracking
 * site, which is named by its external id. performOperation checks that both parameters are
 * present and reads them as trimmed strings. It then looks up the site manager through JNDI and
 * gets a map from Integer keys to Long values. The map is split into two lists of strings, and the
 * ack response carries them as SiteTitleIds and SiteIds.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class GetDistributionSiteTitleIdsByMasterTitleId extends AbstractMessageHandler {

	/**
	 * The static logger is handed to the base class in the constructor, so every instance logs
	 * through the same logger.
	 */
	private static Logger logger = Logger.getLogger(GetDistributionSiteTitleIdsByMasterTitleId.class);
	
	public GetDistributionSiteTitleIdsByMasterTitleId() {
		this.setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage pInputMessage,
			WorkflowMessage pResponseMessage) throws Exception {
		this.validateRequired(pInputMessage, "MasterTitleId", "TrackingSiteExternalId");
		
		String masterTitleId = Util.getStringValueTrimmed(pInputMessage, "MasterTitleId");
		String trackingSiteExternalId = Util.getStringValueTrimmed(pInputMessage, "TrackingSiteExternalId");
		
		try {
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			
			// Long.valueOf throws NumberFormatException for a non-numeric MasterTitleId such as
			// "12a". Because the call is inside the try, that error comes back as the
			// RuntimeException built below.
			Map<Integer, Long> siteTitleIds = siteManager.getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long.valueOf(masterTitleId), trackingSiteExternalId);
			List<String> siteTitleIdsStrs = new ArrayList<String>();
			List<String> siteIdsStrs = new ArrayList<String>();
			// Each key and its value are appended in the same pass, so index i of SiteTitleIds
			// pairs with index i of SiteIds. The order follows the map's iteration order, and an
			// empty map still produces an ack with two empty lists.
			Iterator it = siteTitleIds.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry e = (Map.Entry)it.next();
		        siteTitleIdsStrs.add(e.getKey().toString());
		        siteIdsStrs.add(e.getValue().toString());
		    }
		    
			pResponseMessage.setType(MessageType.ack);
			pResponseMessage.putValue("SiteTitleIds", siteTitleIdsStrs);
			pResponseMessage.putValue("SiteIds", siteIdsStrs);
		}
		catch(Exception e) {
			// Every failure in the try, whether in the lookup, the parsing or the manager call, is
			// rethrown unchecked with both inputs in the text, and only the original message is
			// carried over.
			String msg = "Failed to obtain distribution site titles for master title id " + masterTitleId + ", tracking site with external id: " + trackingSiteExternalId + ", error: " + e.getMessage();
			throw new RuntimeException(msg);
		}
		
		return pResponseMessage;
	}
	
}
