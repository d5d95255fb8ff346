/*
 * Maps a partner lookup key to a site id in two hops. The key finds a SitePartner, and that
 * partner's context id then finds the Site. The site id is returned as a string in an ack
 * response.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

public class GetSiteIdByPartnerLookupKey extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(GetSiteIdByPartnerLookupKey.class);

	public GetSiteIdByPartnerLookupKey() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

		validateRequired(message, "PartnerLookupKey");

		String partnerLookupKey = Util.getStringValueTrimmed(message, "PartnerLookupKey");

		try {

		    ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);

			SitePartner sitePartner = sitePartnerManager.getByLookupKey(partnerLookupKey);

			// Both null checks throw inside the try, so the catch prefixes them; an unknown key
			// "k1" reports "Failed to obtain site id for partner lookup key k1, error: The partner
			// lookup key [k1] is not associated with any site partner.".
			if (sitePartner == null) {
                String msg = new StringBuilder().append("The partner lookup key [").append(partnerLookupKey).append("] is not associated with any site partner.").toString();
				throw new RuntimeException(msg);
			}

			Site site = sitePartnerManager.getSiteByContextId(sitePartner.getContextId());

			// A partner whose context id resolves to no site produces the same inner text as an
			// unknown key, so the caller sees the two cases as alike.
			if (site == null) {
				String msg = new StringBuilder().append("The partner lookup key [").append(partnerLookupKey).append("] is not associated with any site partner.").toString();
				throw new RuntimeException(msg);
			}

			response.setType(MessageType.ack);

			response.putValue("SiteID", site.getId().toString());

		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to obtain site id for partner lookup key ").append(partnerLookupKey).append(", error: ").append(e.getMessage()).toString();
			throw new RuntimeException(msg);
		}

		return response;
	}
}
