/*
 * Distributes a given list of titles of one site at once, each in its own JTA transaction taken
 * from the container's TransactionManager. For each title id, it loads the site's distribution
 * site title, validates it, distributes it and updates the aggregated status, then commits.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;

import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class ImmediatelyDistrbutionTitlesProcessor implements Runnable {
    private static final Logger logger = Logger.getLogger(ImmediatelyDistrbutionTitlesProcessor.class);
    private final int siteId;
    private final List<Long> localTitleIds;
    private final ISiteManager siteManager;

    public ImmediatelyDistrbutionTitlesProcessor(int siteId, List<Long> localTitleIds, ISiteManager siteManager) {
        this.siteId = siteId;
        this.localTitleIds = localTitleIds;
        this.siteManager = siteManager;
    }

    @Override
    public void run() {
        logger.debug("Beginning asynchronous distribution of titles of site: " + siteId);
        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            // A failure for one title is rolled back and logged inside distributeSiteTitle, so the
            // loop goes on with the next id.
            for (Long localTitleId : localTitleIds) {
                distributeSiteTitle(transactionManager, localTitleId);
            }
            logger.debug("Finished asynchronous distribution of titles of site: " + siteId);
        } catch (Exception e) {
            logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
            // If the JNDI lookup failed, transactionManager is still null and no rollback is
            // tried.
            if (transactionManager != null)
                rollbackTransaction(transactionManager);
        }
    }

    private void distributeSiteTitle(TransactionManager transactionManager, Long localTitleId) {
        try {
            transactionManager.begin();
            DistributionSiteTitle dst = siteManager.getDistributionSiteTitle(siteId, localTitleId);
            // If validation throws, the transaction is rolled back before anything is distributed.
            siteManager.validateTitleforDistribution(dst, localTitleId, siteId);
            siteManager.distributeImmediately(dst);
            siteManager.updateAggregatedDistributionStatus(dst);
            transactionManager.commit();
        } catch (Exception e) {

            logger.error("Exception occured distributing titleId : " + localTitleId + " of the given site : " + siteId + " : " + e, e);
            rollbackTransaction(transactionManager);
        }
    }

    private void rollbackTransaction(TransactionManager transactionManager) {
        try {
            // Rolls back only when a transaction is bound to this thread, because a JTA rollback
            // with no transaction throws IllegalStateException.
            if (transactionManager.getTransaction() != null) {
                transactionManager.rollback();
            }
        } catch (Exception e2) {
            logger.error("Unable to rollback the transaction", e2);
        }
    }
}
