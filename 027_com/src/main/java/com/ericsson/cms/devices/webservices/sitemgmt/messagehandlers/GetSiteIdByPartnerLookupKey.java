/*
 * Maps a partner lookup key to the id of a site. The trimmed key fetches a site partner from the
 * site partner manager found through JNDI. The partner's context id then selects the site, whose
 * id is returned as the string SiteID in an ack. Every failure in the try, including an unknown
 * key or a context without a site, is rethrown as a RuntimeException that names the key.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class GetSiteIdByPartnerLookupKey extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(GetSiteIdByPartnerLookupKey.class);
	
	public GetSiteIdByPartnerLookupKey() {
		this.setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage inputMsg,
			WorkflowMessage responseMsg) throws Exception {
		
		this.validateRequired(inputMsg, "PartnerLookupKey");
		
		String partnerLookupKey = Util.getStringValueTrimmed(inputMsg, "PartnerLookupKey");
		
		try {
			
			InitialContext context = new InitialContext();
			ISitePartnerManager sitePartnerManager = (ISitePartnerManager) context.lookup("cms/SitePartnerManager/local");
			
			SitePartner sitePartner = sitePartnerManager.getByLookupKey(partnerLookupKey);
			
			if(sitePartner == null) {
				String msg = "The partner lookup key [" + partnerLookupKey + "] is not associated with any site partner.";
				throw new RuntimeException(msg);
			}
			
			Site site = sitePartnerManager.getSiteByContextId(sitePartner.getContextId());
			
			// This check reuses the partner message, so a partner whose context has no site is
			// reported with the same wording as an unknown key.
			if(site == null) {
				String msg = "The partner lookup key [" + partnerLookupKey + "] is not associated with any site partner.";
				throw new RuntimeException(msg);
			}

		responseMsg.setType(MessageType.ack);
		responseMsg.putValue("SiteID", site.getId().toString());
		
		}
		catch(Exception e) {
			// This catch also wraps the two RuntimeExceptions thrown above, so the caller sees
			// them prefixed with "Failed to obtain site id for partner lookup key".
			String msg = "Failed to obtain site id for partner lookup key " + partnerLookupKey + ", error: " + e.getMessage();
			throw new RuntimeException(msg);
		}
		
		return responseMsg;
	}
	
}
