/*
 * Resolves site data through one site manager service, looked up when the class is initialised and
 * shared by all static methods. getMasterTitle maps a site title id to its master title via the
 * title manager, and getDependencySitesInChain collects every transitively reached dependency site
 * id into the caller's set.
 */
package com.ericsson.cms.customrules.utils;

import com.ericsson.cms.customrules.normalization.title.TitleManagerHelper;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>Utility functions related to the site manager service.
 * </p>
 */
public class SiteManagerHelper {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(SiteManagerHelper.class));

    private static final String SITE_MANAGER_SERVICE = "cms/SiteManager/local";
    private static ISiteManager siteManager = InjectionUtil.injectInstance(SITE_MANAGER_SERVICE, ISiteManager.class);

    public static Title getMasterTitle(Long siteTitleId) {
        DistributionSiteTitle distSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);

        if (distSiteTitle == null) {
            // An unknown site title id is reported as an error rather than a null result.
            throw new IllegalStateException(String.format("Could not locate master title for siteTitleId: %s", siteTitleId));
        }

        // The site title's original id is the master title's id.
        Long masterTitleId = distSiteTitle.getTitle().getOriginalId();
        return TitleManagerHelper.getTitleManager().get(masterTitleId);
    }

    public static ISiteManager getSiteManager() {
        return siteManager;
    }

    public static void getDependencySitesInChain(DistributionSite distributionSite, Set<Integer> dependencySitesInChain) {
        List<Integer> dependencySites = getSiteManager().getDependsOnSites(distributionSite.getId());
        if (dependencySites == null || dependencySites.isEmpty()) {
            return;
        }
        for (Integer siteId : dependencySites) {
            if (dependencySitesInChain.contains(siteId)) {
                continue;
            }
            // The id is added before recursing, so the set marks visited sites and cycles end:
            // with A depending on B and B on A, starting at A adds B, then A, then stops because B
            // is already present. The start site appears in the set only when a cycle leads back
            // to it.
            dependencySitesInChain.add(siteId);
            getDependencySitesInChain(getSiteManager().getDistributionSite(siteId), dependencySitesInChain);
        }
    }
}
