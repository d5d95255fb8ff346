/*
 * Reads SiteID, fetches that site from the site manager and answers with its name, external id and
 * type. Distribution sites also get their partial-offer flag, metadata format and file lookup
 * keys. A lookup failure or a null site is thrown as a RuntimeException, which the base handler
 * turns into a nack carrying the message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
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

/**
 * MessageDispatcher that calls ISiteManager.getSite
 */
public class GetSitePropertiesMessageDispatcher extends AbstractMessageHandler {

    private Logger logger = Logger.getLogger(GetSitePropertiesMessageDispatcher.class);

    public GetSitePropertiesMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, Constants.SITE_ID);
        Long siteId = Util.getLongValue(message, Constants.SITE_ID);

        Site site;
        try {
            // Unlike the site-title dispatcher, the manager is injected anew on every call.
            ISiteManager siteManager = InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI,
                    ISiteManager.class);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", siteId=" + siteId);

            site = siteManager.getSite(siteId.intValue());
        } catch (Exception e) {
            // The original exception is kept as the cause, and its message is prefixed for the
            // nack text.
            throw new RuntimeException("Failed to obtain the Site, error: " + e.getMessage(), e);
        }

        if (site == null)
            throw new RuntimeException("Was not able to obtain a site for a given siteId=" + siteId);

        response.setType(MessageType.ack);
        response.putValue("SiteName", site.getName());
        response.putValue("ExternalID", site.getExternalId());
        response.putValue("Type", site.getType().name());
        if (site.getType() == SiteType.DISTRIBUTION) {
            // The cast relies on a DISTRIBUTION type always belonging to a DistributionSite
            // instance.
            DistributionSite distSite = (DistributionSite) site;
            response.putValue("PartialOfferDistribution", distSite.isPartialOfferDistribution());
            response.putValue("MetadataFormat", distSite.getMetadataFormat());

            // List.toString() without the surrounding brackets
            List<String> lookupKeysList = distSite.getFileLookupKeys();
            // For example, keys ["k1", "k2"] print as "[k1, k2]" and become "k1, k2". An empty
            // list prints "[]" and becomes an empty value.
            String lookupKeys = lookupKeysList.toString().substring(1, lookupKeysList.toString().length() - 1);
            response.putValue("LookupKeys", lookupKeys);
        }

        return response;
    }
}
