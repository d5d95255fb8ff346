package com.ericsson.cms.sites.core.target;

import com.ericsson.cms.sites.core.DistTimeoutManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.util.SitesConfigurationUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.ProgressManager;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * This class is a Helper class to hold transactional methods for "Target title to Failed sites".
 *  
 * <b>Usage notes:</b> <code>TitleTargetHelper.getInstance()</code>.
 */
public class TitleTargetHelper {
    /** Empty string for progress value */
    private static final String EMPTY_PROGRESS_VALUE = "";

    /** Source Component name, Portal content management (CMS) */
    private static final String SOURCE_COMPONENT_NAME_CONTENT_MGMT = "Content Management";

    /** Empty string for source entity name */
    private static final String EMPTY_SOURCE_ENTITY_NAME = "";

    /** Logger for this class */
    private static final Logger logger = Logger.getLogger(TitleTargetHelper.class);

    /** Authorization Service */
    private IAuthorizationService authorizationService;

    /** Site Manager */
    private ISiteManager siteManager;

    /** SitesDep Cache Service */
    private ISitesDepCacheService sitesDepSvc;

    /** Singleton instance */
    private static TitleTargetHelper instance;

    /**
     * Returns the singleton instance.
     *
     * @return
     */
    public static synchronized TitleTargetHelper getInstance() {
        // Lazy creation is guarded by synchronized on the class; the instance is never reset.
        if (instance == null) {
            instance = new TitleTargetHelper();
        }
        return instance;
    }

    /**
     * Validates in transaction that titles can be retargeted.
     *
     * @param masterTitleIds
     * @return
     */
    @Transactional
    public Boolean targetToFailedSitesValidation(final List<Long> masterTitleIds) {
        // Calls go through this instance, so @Transactional applies only if the interceptor
        // handles self-invocation.
        TitleTargetHelper helper = this;
        boolean allowRetarget = false;

        // Stops at the first title with any active failed site; an empty input list returns false.
        // Null input throws.
        for (Long masterTitleId : masterTitleIds) {
            List<Integer> failedSiteIds = helper.getSiteManager().getActiveSiteIdsByTitleAndStatus(masterTitleId,
                    DistributionStatus.FAILED);
            if (!CollectionUtils.isEmpty(failedSiteIds)) {
                allowRetarget = true;
                break;
            }
        }
        return allowRetarget;
    }

    /**
     * Retarget titles to Failed Sites in a transaction.
     *
     * @param masterTitleIds
     * @return
     */
    @Transactional
    public RetargetToFailedSitesResult targetToFailedSites(final List<Long> masterTitleIds) {
        TitleTargetHelper helper = this;

        // One result object is threaded through every per-title call, so all titles accumulate
        // into the same lists and map.
        RetargetToFailedSitesResult response = new RetargetToFailedSitesResult();
        //target to failed sites titles by titles.
        for (Long masterTitleId : masterTitleIds) {
            response = helper.targetToFailedSites(masterTitleId, response);//call again target to failed sites by single title.
        }
        return response;
    }

    /**
     * Retarget a single title to Failed Sites in a transaction.
     *
     * @param masterTitleId
     * @param result
     * @return
     */
    @Transactional
    public RetargetToFailedSitesResult targetToFailedSites(final Long masterTitleId,
            final RetargetToFailedSitesResult result) {
        TitleTargetHelper helper = this;

        // No failed sites means the title is recorded as untargeted and nothing else happens for
        // it.
        List<Integer> failedSiteIds = helper.getSiteManager().getActiveSiteIdsByTitleAndStatus(masterTitleId,
                DistributionStatus.FAILED);
        if (CollectionUtils.isEmpty(failedSiteIds)) {
            result.getUntargetedTitleIds().add(masterTitleId);
        } else {
            //Restart the timers of dependent site titles waiting for dependency
            helper.resetTimerForDependentSiteTitles(masterTitleId, failedSiteIds);

            //retarget the title to its failed sites.
            try {

                helper.getSiteManager().target(masterTitleId, failedSiteIds);
                // Added only after target returns; a failing progress update below is only logged.
                result.getTargetedTitleIds().add(masterTitleId);

                //Report the retarget to the progress manager.
                try {
                    ProgressManager.newInstance().updateStatus(masterTitleId, null, "RETARGET TITLE TO FAILED SITES", EMPTY_PROGRESS_VALUE, true, SOURCE_COMPONENT_NAME_CONTENT_MGMT, EMPTY_SOURCE_ENTITY_NAME, getAuthService().getUserName());
                } catch (RuntimeException progressException) {
                    logger.error(MessageFormat.format("Failed to report retarget progress - titleId:{0}", masterTitleId), progressException);
                }
            } catch (RuntimeException e) {
                logger.error(MessageFormat.format("Failed to retarget title to failed sites - titleId:{0} - siteId:{1}", masterTitleId, failedSiteIds), e);
                result.getFailedIds().put(masterTitleId, e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * Restart the timers of the dependent site titles that are waiting for dependency.
     *
     * @param masterTitleId
     * @param failedSiteIds
     */
    private void resetTimerForDependentSiteTitles(Long masterTitleId, List<Integer> failedSiteIds) {
        for (Integer failedSiteId : failedSiteIds) {
            Set<Integer> dependentSiteIds = new HashSet<Integer>();

            // The set is seeded empty per failed site and replaced by the call's return value, so
            // dependents are not merged across failed sites; a site reached from two failed sites
            // has its timer reset twice.
            dependentSiteIds = getSitesDepCacheService().getAllDependentSites(Arrays.asList(failedSiteId), dependentSiteIds);
            logger.debug(MessageFormat.format("resetTimerForDependentSiteTitles dependentSiteIds:{0}", dependentSiteIds));
            for (Integer siteId : dependentSiteIds) {
                DistributionSiteTitle dependentSiteTitle = getSiteManager().getDistributionSiteTitle(masterTitleId, siteId);
                // Only site titles still WAITING_FOR_DEPENDENCY are touched; missing site titles
                // (null) are skipped.
                if (dependentSiteTitle != null && dependentSiteTitle.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY) {
                    logger.debug(MessageFormat.format("resetTimerForDependentSiteTitles dependentSiteTitle Id:{0}", dependentSiteTitle.getTitle().getId()));
                    // Cancel comes first so the title never holds two timers; the new timer runs
                    // the full configured dependency timeout from now.
                    DistTimeoutManager.getInstance().cancelTimer(dependentSiteTitle);
                    DistTimeoutManager.getInstance().scheduleTimer(dependentSiteTitle, SitesConfigurationUtil.getDistributionDependencyTimeOut());
                }
            }
        }

    }

    /**
     * Returns the {@link IAuthorizationService}.
     *
     * @return
     */
    private IAuthorizationService getAuthService() {
        if (this.authorizationService == null) {
            // Looked up on first use and cached; the lazy fields are unsynchronized, so concurrent
            // first calls may each look up but store an equivalent reference.
            this.authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
        }

        return this.authorizationService;
    }

    /**
     * Returns the {@link ISiteManager}.
     *
     * @return
     */
    private ISiteManager getSiteManager() {
        if (this.siteManager == null) {
            this.siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        }

        return this.siteManager;
    }

    /**
     * Returns the {@link ISitesDepCacheService}.
     *
     * @return
     */
    private ISitesDepCacheService getSitesDepCacheService() {
        if (this.sitesDepSvc == null) {
            this.sitesDepSvc = InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
        }

        return this.sitesDepSvc;
    }
}
