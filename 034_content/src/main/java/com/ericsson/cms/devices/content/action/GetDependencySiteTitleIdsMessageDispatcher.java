/*
 * For a title id, finds the ids of the corresponding titles on the sites that its distribution
 * site depends on. Returns them as strings in an ack under dependencySiteTitleIdList. The chain
 * runs from the title id to its distribution site title, then to that site's id, the dependency
 * site ids, and the site title ids for the title's original id on those sites. If the chain breaks
 * because there is no distribution site title, no dependency sites or no matching titles, a
 * warning is logged and the ack carries an empty list instead of failing.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.metadata.GetFileRenameInfoDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GetDependencySiteTitleIdsMessageDispatcher extends ContentMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetDependencySiteTitleIdsMessageDispatcher.class));

    private static final String TITLE_ID = "titleId";

    private static final String DEPENDENCY_SITE_TITLE_ID_LIST = "dependencySiteTitleIdList";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, TITLE_ID);

        long titleId = Util.getLongValue(request, TITLE_ID);

        // The title is loaded only for its original id, which is needed once the dependency sites
        // are known.
        Title title = getTitle(titleId);
        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(request);
        ISiteManager siteManager = EjbServicesProvider.getSiteManager();
        DistributionSiteTitle distributionSiteTitle = siteManager.getDistributionSiteTitle(titleId);
        if (distributionSiteTitle == null) {
            logger.warn(String.format("The distribution site title: %s is empty.", titleId));
            ackResponse.putValue(DEPENDENCY_SITE_TITLE_ID_LIST, Collections.emptyList());
            return ackResponse;
        }
        Integer siteId = distributionSiteTitle.getDistributionSite().getId();
        List<Integer> dependencySiteList = siteManager.getDependsOnSites(siteId);
        if (dependencySiteList != null && !dependencySiteList.isEmpty()) {
            // The dependency site ids are deduplicated into a set. The title's original id, not
            // the requested id, selects the titles on those sites.
            List<Long> dependencySiteTitleIdList = siteManager.getSiteTitleIdsForMasterTitleAndSiteIds(title.getOriginalId(), new HashSet<>(dependencySiteList));
            if (dependencySiteTitleIdList != null && !dependencySiteTitleIdList.isEmpty()) {
                // Ids are converted to strings, so [101, 205] becomes ["101", "205"].
                ackResponse.putValue(DEPENDENCY_SITE_TITLE_ID_LIST, dependencySiteTitleIdList.stream().map(Object::toString).collect(Collectors.toList()));
                return ackResponse;
            } else {
                logger.warn(String.format("The dependency site titles for current site: %s is empty.", siteId));
                ackResponse.putValue(DEPENDENCY_SITE_TITLE_ID_LIST, Collections.emptyList());
                return ackResponse;
            }
        } else {
            logger.warn(String.format("The dependency sites for current site: %s is empty.", siteId));
            ackResponse.putValue(DEPENDENCY_SITE_TITLE_ID_LIST, Collections.emptyList());
            return ackResponse;
        }
    }
}
