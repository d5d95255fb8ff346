/*
 * Triggers site distribution for a list of title ids. run passes each id to doDistributeSiteTitle,
 * which reads the site's partial-offer flag and whether the title is an offer before calling the
 * site manager's distribute.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class PartialOfferDistributionProcessor extends DistributeSiteTitleProcessorBase {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PartialOfferDistributionProcessor.class));
    /**
     * May be null or empty; run then only logs.
     */
    private final List<Long> offerIds;

    public PartialOfferDistributionProcessor(List<Long> offerIds) {
        this.offerIds = offerIds;
    }

    @Override
    public void run() {
        logger.info("Trying to trigger distribution for offer titles " + offerIds);
        if (CollectionUtils.isEmpty(offerIds)) {
            return;
        }
        
        for (Long offerId : offerIds) {
            try {
                doDistributeSiteTitle(offerId);
            } catch (TitleValidationException e) {
                logger.error("Fail to distribute offer " + offerId, e);
            }
        }
    }

    @Override
    @Transactional
    protected void doDistributeSiteTitle(Long localTitleId) throws TitleValidationException {
        // Both the site's partial-offer flag and the status checked below come from this one
        // record.
        DistributionSiteTitle dst = getSiteManager().getDistributionSiteTitle(localTitleId);
        boolean partialOfferDistribution = dst.getDistributionSite().isPartialOfferDistribution();
        boolean isOffer = getTitleManager().isOffer(localTitleId);
        
        // Distribute offers on partial-offer sites, or titles waiting for a dependency on other sites
        if (!isOffer || !partialOfferDistribution) {
            // Example: a non-offer on a partial-offer site returns here even if waiting; an offer
            // on another site proceeds only when waiting for a dependency.
            if (partialOfferDistribution || !dst.getStatus().isWaitingForDependency()) {
                return;
            }
        }
        logger.info("Calling distribute for site TitleId:" + localTitleId);
        getSiteManager().distribute(localTitleId);
        logger.info("Complete distribute for site TitleId: " + localTitleId);
    }
}
