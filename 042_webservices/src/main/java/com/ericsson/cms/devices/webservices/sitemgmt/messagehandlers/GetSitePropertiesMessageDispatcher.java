/*
 * Returns the name, external id and type of a site. When the site is a distribution site, it also
 * returns the metadata format and the file lookup keys. The site is read through the site manager
 * service; lookup failures are rewrapped, and a missing site is reported after the try.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

import org.apache.log4j.Logger;

public class GetSitePropertiesMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(GetSitePropertiesMessageDispatcher.class);

	public GetSitePropertiesMessageDispatcher() {
		setLogger(logger);
	}

	@SuppressWarnings("null")
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

		validateRequired(message, "SiteID");

		Long siteId = Util.getLongValue(message, "SiteID");

		Site site = null;
		try {
			ISiteManager siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

			logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(", siteId=").append(siteId).toString());
			// The long id is narrowed to int for getSite, so ids above Integer.MAX_VALUE wrap;
			// e.g. 2147483648 becomes -2147483648.
			site = siteManager.getSite(siteId.intValue());
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("Failed to obtain the Site, error: ").append(e.getMessage()).toString());
		}

		if (site == null) {
			throw new RuntimeException(new StringBuilder().append("Was not able to obtain a site for a given siteId=").append(siteId).toString());
		}
		response.setType(MessageType.ack);
		response.putValue("SiteName", site.getName());
		response.putValue("ExternalID", site.getExternalId());
		response.putValue("Type", site.getType().name());

		// The cast below relies on every site whose type is DISTRIBUTION being a DistributionSite
		// instance.
		if (site.getType() == SiteType.DISTRIBUTION) {
			DistributionSite distSite = (DistributionSite)site;

			response.putValue("MetadataFormat", distSite.getMetadataFormat());

			List<String> lookupKeysList = distSite.getFileLookupKeys();
			// List.toString gives "[a, b]", and dropping the first and last characters leaves "a,
			// b"; an empty list "[]" leaves an empty string.
			String lookupKeys = lookupKeysList.toString().substring(1, lookupKeysList.toString().length() - 1);
			response.putValue("LookupKeys", lookupKeys);
		}

		return response;
	}
}
