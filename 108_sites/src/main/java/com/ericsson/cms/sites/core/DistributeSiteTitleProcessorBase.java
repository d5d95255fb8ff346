/*
 * Distributes site titles through a site manager that is looked up lazily, as helpers that
 * Runnable subclasses call from run(). Each helper fetches a distribution site title record and
 * passes it or its local title id to one of the manager's distribute calls, under @Transactional.
 * The helpers differ in how they find the record (by local title id, by site and title, or by
 * record id) and in whether a status check or validation comes first.
 */
package com.ericsson.cms.sites.core;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import org.apache.log4j.Logger;

public abstract class DistributeSiteTitleProcessorBase implements Runnable {

    private static final Logger logger = Logger.getLogger(DistributeSiteTitleProcessorBase.class);

    /**
     * Null until the first getSiteManager call, which looks it up and caches it for the life of
     * this instance.
     */
    private ISiteManager siteManager;

    private ITitleManager titleManager;

    @Transactional
    protected void doDistributeSiteTitle(Long localTitleId) throws TitleValidationException {
        DistributionSiteTitle dst = getSiteManager().getDistributionSiteTitle(localTitleId);
        // Only titles whose status reports waiting for a dependency are distributed; for any other
        // status the method returns quietly and does nothing.
        if (dst.getStatus().isWaitingForDependency()) {
            logger.debug("Calling distribute for site TitleId:" + localTitleId);
            getSiteManager().distribute(localTitleId);
            logger.debug("Complete distribute for site TitleId: " + localTitleId);
        }
    }

    /**
     * Distributes a site title whose depends-on sites have distributed it; the site manager checks
     * that its status allows the request.
     */
    @Transactional
    protected void doDistributeDependsOnDownstreamSiteTitle(Long localTitleId) throws TitleValidationException {
        logger.debug("Calling distribute for downstream site TitleId:" + localTitleId);
        getSiteManager().distribute(localTitleId, true);
    }

    @Transactional
    protected void doDistributeSiteTitleImmediatelyByDstId(Long dstId) {
        // Finds the record by its own id, not by the local title id, and distributes it with no
        // status check here.
        DistributionSiteTitle dst = getSiteManager().getDistributionSiteTitleById(dstId);
        logger.debug("Calling distribute immediately for site TitleId:" + dst.getTitle().getId());
        getSiteManager().distributeImmediately(dst);
        logger.debug("Complete distribute immediately for site TitleId: " + dst.getTitle().getId());
    }

    @Transactional
    protected void doValidateAndDistributeSiteTitleImmediately(Long localTitleId, int siteId) {
        DistributionSiteTitle dst = getSiteManager().getDistributionSiteTitle(siteId, localTitleId);
        // Validation runs before distribution, so distributeImmediately is reached only if
        // validateTitleforDistribution returns normally.
        getSiteManager().validateTitleforDistribution(dst, localTitleId, siteId);
        logger.debug("Calling distribute immediately for site TitleId:" + localTitleId);
        getSiteManager().distributeImmediately(dst);
        logger.debug("Complete distribute immediately for site TitleId: " + localTitleId);
    }

    /**
     * The lookup by name happens once; later calls return the cached instance.
     */
    protected ISiteManager getSiteManager() {
        if (siteManager == null) {
            siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        }
        return siteManager;
    }

    /**
     * Same lazy lookup and caching as getSiteManager, under a different name.
     */
    protected ITitleManager getTitleManager() {
        if (titleManager == null) {
            titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        }
        return titleManager;
    }

}
