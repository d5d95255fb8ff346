/*
 * Returns the properties of a site by id. The site manager is looked up through JNDI, the site is
 * fetched, and its name, external id and type name are copied into an ack keyed like the request.
 * Distribution sites also report their metadata format and file lookup keys. A failed lookup or
 * fetch, or no site for the id, produces a nack instead.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class GetSitePropertiesMessageDispatcher extends SMDispatcher
{
	// private Member Variables
	private Logger logger = Logger.getLogger(GetSitePropertiesMessageDispatcher.class);
	
	// Constructor
	public GetSitePropertiesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
	    super(conf, destination);
	}
	
	/**
	 * Generate the reply message to the site properties query.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validate and get the message parameters
		Util.validateRequired(message, Constants.SITE_ID);
		Long siteId = Util.getLongValue(message, Constants.SITE_ID);
		Site site = null;
		
		try
		{
			ISiteManager siteManager = (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", siteId=" + siteId);
			site = siteManager.getSite(siteId.intValue());
		}
		catch (Exception e)
		{
			String msg = "Failed to obtain the Site, error: " + e.getMessage();
			return generateNackMessage(message, msg);
		}
		
		if (site == null)
		{
			String msg = "Was not able to obtain a site for a given siteId=" + siteId;
			return generateNackMessage(message, msg);
		}
		
		// Got the site, get its properties
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		// Populate common properties
		response.putValue("SiteName", site.getName());
		response.putValue("ExternalID", site.getExternalId());
		// name() gives the enum constant's name, so a distribution site reports Type as
		// DISTRIBUTION.
		response.putValue("Type", site.getType().name());
		
		// Check if the site is a distribution site
		if (site.getType() == SiteType.DISTRIBUTION)
		{
			// The cast depends on sites of type DISTRIBUTION being DistributionSite objects. It
			// runs outside the try, so a ClassCastException here would not become a nack.
			DistributionSite distSite = (DistributionSite)site;
			response.putValue("MetadataFormat", distSite.getMetadataFormat());
			List<String> lookupKeysList = distSite.getFileLookupKeys();
			// Strips the brackets that List.toString adds: keys [a, b] become "a, b", and an empty
			// list "[]" becomes an empty string.
			String lookupKeys = lookupKeysList.toString().substring(1, lookupKeysList.toString().length() - 1);
			response.putValue("LookupKeys", lookupKeys);
		}
		
		return response;
	}
}
