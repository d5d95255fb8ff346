/*
 * Looks up the distribution site that a title is associated with, and returns its id and name in
 * an ack response. The service lookup and the site query sit in separate try blocks, so each
 * failure message names the step that failed.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

public class GetSiteForTitleMessageDispatcher extends AbstractMessageHandler
{
    private static Logger logger = Logger.getLogger(GetSiteForTitleMessageDispatcher.class);

    public GetSiteForTitleMessageDispatcher()
    {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
        validateRequired(message, "TitleID");

        Long titleId = Util.getLongValue(message, "TitleID");

        DistributionSite site = null;
        ISiteManager siteManager = null;

        try
        {
            // Only RuntimeException is caught here, and the rewrapped message keeps the localized
            // text of the cause.
            siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        }
        catch(RuntimeException e)
        {
            String msg = new StringBuilder().append("Failed to lookup the Site Manager service, error: ").append(e.getLocalizedMessage()).toString();
            throw new RuntimeException(msg);
        }

        try
        {
            // A failure here yields, for example, "Failed to get the site associated with
            // title[12], error: ...".
            site = siteManager.getAssociatedDistributionSite(titleId);
        }
        catch(RuntimeException e)
        {
            String msg = new StringBuilder().append("Failed to get the site associated with title[").append(titleId).append("], error: ").append(e.getLocalizedMessage()).toString();
            throw new RuntimeException(msg);
        }

        // A null result means the title has no site. This check is outside both try blocks, so its
        // message reaches the caller unchanged.
        if (site == null)
        {
            String msg = new StringBuilder().append("The title[").append(titleId).append("] is not associated with a site.").toString();
            throw new RuntimeException(msg);
        }

        response.setType(MessageType.ack);
        // The id is sent as a string, while the name is passed through as returned.
        response.putValue("SiteID", site.getId().toString());
        response.putValue("SiteName", site.getName());
        return response;
    }
}
