/*
 * Returns the names of sites that the given site title's site depends on and that also hold a copy
 * of the same master title, optionally filtered by distribution status. The request carries a site
 * title id and an optional status. Null or negative ids and original titles are rejected before
 * the site title and its site are resolved. The dependency site ids are then looked up, and every
 * distribution site title of the title's original id is walked. A site's name is kept when the
 * site is a dependency and its status matches, and the list is returned in the ack response.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetDependencySiteNamesWithDistributionStatus extends SiteManagementMessageHandler {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetDependencySiteNamesWithDistributionStatus.class));

    public GetDependencySiteNamesWithDistributionStatus() {
	}

    @Transactional
    @Override
    protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, Constants.SITE_TITLE_ID);
        Long siteTitleId = Util.getLongValue(message, Constants.SITE_TITLE_ID);
        // Status is optional; a blank value means no status filter is applied.
        String status = Util.getStringValueTrimmed(message, Constants.DISTRIBUTION_STATUS);
        LOGGER.debug(String.format("Trying to get dependency site names for site title %s with status %s", siteTitleId, status));
        // This check runs after parsing and logging, so the debug line above may show a null id.
        if (siteTitleId == null || siteTitleId < 0){
            throw new IllegalArgumentException(String.format("The parameter %s %s is null or negative.", Constants.SITE_TITLE_ID, siteTitleId));
        }
        
        ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        // Ids that the title manager reports as original titles are rejected, because the lookups
        // below work on a site title.
        if (titleManager.isOriginalTitle(siteTitleId)){
            throw new IllegalArgumentException(String.format("The site title %s is not a site title.", siteTitleId));
        }
        // The status text must exactly match an enum constant name. Unknown text throws
        // IllegalArgumentException here, outside the try, so it is not wrapped.
        DistributionStatus distributionStatus = StringUtils.isBlank(status) ? null : DistributionStatus.valueOf(status);
        // Any exception raised inside, including the IllegalArgumentExceptions thrown below, is
        // rethrown as MessageRuntimeException with the original message appended.
        try {
            ISiteManager siteManager = InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI, ISiteManager.class);
            DistributionSiteTitle siteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
            if (siteTitle == null){
                throw new IllegalArgumentException(String.format("Could not locate site title for id: %s", siteTitleId));
            }
            DistributionSite site = siteTitle.getDistributionSite();
            if (site == null){
                throw new IllegalArgumentException(String.format("Could not locate site for id: %s", siteTitleId));
            }
            LOGGER.debug(String.format("Get distribution site: %s for title: %s", site.getName(), siteTitleId));
            List<Integer> dependencySiteList = siteManager.getDependsOnSites(site.getId());
            LOGGER.debug(String.format("Get %s depends on site list: %s", site.getName(), dependencySiteList));
            // Using the original id gathers the copies of the same master title on every site, not
            // only on this site.
            List<DistributionSiteTitle> distributionSiteTitleList = siteManager.getDistributionSiteTitlesByMasterTitleId(siteTitle.getTitle().getOriginalId());
            LOGGER.debug(String.format("Get all distribution site title ids: %s", distributionSiteTitleList.stream().map(x -> x.getId()).collect(Collectors.toList())));
            List<String> siteNames = new ArrayList<>();
            for (DistributionSiteTitle distributionSiteTitle : distributionSiteTitleList){
                DistributionSite distributionSite = distributionSiteTitle.getDistributionSite();
                // Names are added once per matching site title, so a site holding several copies
                // of the title appears more than once.
                if (dependencySiteList.contains(distributionSite.getId())) {
                    DistributionStatus distributionSiteTitleStatus = distributionSiteTitle.getStatus();
                    LOGGER.debug(String.format("Dependency site (%s) title %s status is %s.", distributionSite.getName(), distributionSiteTitle.getId(), distributionSiteTitleStatus));
                    // With no filter, every dependency site title qualifies; otherwise its status
                    // must equal the requested one.
                    if(distributionStatus == null || distributionStatus.equals(distributionSiteTitleStatus)) {
                        siteNames.add(distributionSite.getName());
                    }
                }
            }
            // Unlike a handler that returns a new message, this one fills the response it was
            // given in place.
            response.setType(WorkflowMessage.MessageType.ack);
            response.putValue(Constants.SITE_NAMES, siteNames);
        } catch (Exception e) {
            String msg = "Failed to get the dependency site names, error: " + e.getMessage();
            throw new MessageRuntimeException(msg, e);
        }


    }
}
