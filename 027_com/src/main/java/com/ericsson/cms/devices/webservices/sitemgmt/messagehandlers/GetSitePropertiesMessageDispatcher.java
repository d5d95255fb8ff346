/*
 * Reports the properties of one site: its name, external id and type. When the type is
 * DISTRIBUTION it also adds the metadata format and the file lookup keys. SiteID is read as a Long
 * and passed to the site manager as an int via intValue. A failed lookup is rewrapped, and a null
 * site ends in a RuntimeException rather than a reply.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * returns the properties of a site.
 *
 */
public class GetSitePropertiesMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(GetSitePropertiesMessageDispatcher.class);
	
	public GetSitePropertiesMessageDispatcher() {
		this.setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage inputMsg,
			WorkflowMessage responseMsg) throws Exception {
		
		this.validateRequired(inputMsg, "SiteID");
		
		Long siteId = Util.getLongValue(inputMsg, "SiteID");
		Site site = null;
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", siteId=" + siteId);
			site = siteManager.getSite(siteId.intValue());
		
		} catch(Exception e) {
			throw new RuntimeException("Failed to obtain the Site, error: " + e.getMessage());
		}
		
		// The null test lies outside the try, so the no-site error keeps its own message instead
		// of the "Failed to obtain the Site" prefix.
		if(site != null) {
			
			responseMsg.setType(MessageType.ack);
			responseMsg.putValue("SiteName", site.getName());
			responseMsg.putValue("ExternalID", site.getExternalId());
			// The type is sent by its enum constant name, the same constant compared against just
			// below.
			responseMsg.putValue("Type", site.getType().name());
			
			// The cast relies on a DISTRIBUTION site being a DistributionSite object. Sites of any
			// other type skip MetadataFormat and LookupKeys entirely.
			if(SiteType.DISTRIBUTION == site.getType()) {
				DistributionSite distSite = (DistributionSite) site;
				responseMsg.putValue("MetadataFormat", distSite.getMetadataFormat());
				List<String> lookupKeysList = distSite.getFileLookupKeys();
				// strip the surrounding brackets of the list's string form
				String lookupKeys = lookupKeysList.toString().substring(1, lookupKeysList.toString().length() - 1);
				// For keys a and b, the list text "[a, b]" is sent as "a, b", and an empty list is
				// sent as an empty string.
				responseMsg.putValue("LookupKeys", lookupKeys);
			}
		}
		else throw new RuntimeException("Was not able to obtain a site for a given siteId=" + siteId);

		return responseMsg;
	}

}
