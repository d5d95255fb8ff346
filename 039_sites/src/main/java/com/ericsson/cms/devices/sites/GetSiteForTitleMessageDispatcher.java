package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Dispatch messages to get the site associated with a title
 */
public class GetSiteForTitleMessageDispatcher extends SMDispatcher
{
	// Private Data Members
	private static final String SITE_MANAGER_SERVICE = "cms/SiteManager/local";
	/**
	 * Reply key for the site's name, alongside the SiteID key from Constants.
	 */
	private static final String SITE_NAME = "SiteName";
	
	/**
	 * Constructor
	 * @param conf
	 * @param destination
	 */
	public GetSiteForTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	/**
	 * Nacks separately for a failed lookup, a failed query and a title with no site, so the text
	 * tells the caller which step failed.
	 */
	@Override
	public WorkflowMessage generateResponse(WorkflowMessage message)
	{
		// Validate and get the message paramters
		Util.validateRequired(message, Constants.TITLE_ID);
		Long titleId = Util.getLongValue(message, Constants.TITLE_ID);
		DistributionSite site = null;
		
		// Get the Site associated with the Title
		try
		{
			ISiteManager siteManager = getSiteManager();
			site = siteManager.getAssociatedDistributionSite(titleId);
		}
		catch(NamingException e)
		{
			String msg = "Failed to lookup the Site Manager service, error: " + e.getLocalizedMessage();
			return generateNackMessage(message, msg);
		}
		catch (RuntimeException e)
		{
			String msg = "Failed to get the site associated with title[" + titleId + "], error: " + e.getLocalizedMessage();
			return generateNackMessage(message, msg);
		}
		
		// Check that an associated site was found
		if (site == null)
		{
			String msg = "The title[" + titleId + "] is not associated with a site.";
			return generateNackMessage(message, msg);
		}
		
		// An associated site was found
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		// Site id is sent as a decimal string.
		response.putValue(Constants.SITE_ID, site.getId().toString());
		response.putValue(SITE_NAME, site.getName());
		return response;
	}
	
	/**
	 * Gets the Site Manager
	 * @return the site manager
	 * @throws NamingException
	 */
	private ISiteManager getSiteManager() throws NamingException
	{
        InitialContext initialContext = new InitialContext();
        return (ISiteManager)initialContext.lookup(SITE_MANAGER_SERVICE);
	}
}
