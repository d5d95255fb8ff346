/*
 * Distributes the distribution site titles of one site immediately, each in its own JTA
 * transaction. The ids come from the given waiting list or, when that list is null, from a query
 * for the site's titles in READY_FOR_DISTRIBUTION, which runs in a short transaction of its own.
 * Unlike the title-id processor, it loads each entry by its distribution site title id and runs no
 * validation step.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.util.Collection;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * A processor that distributes titles with Status = READY_FOR_DISTRIBUTION, one title in its own transaction.
 */
public class ImmediatelyDistributeReadyTitlesProcessor implements Runnable {
    private final int siteId;
    private final List<Long> waitingList;
    private final ISiteManager siteManager;
    private static final Logger logger = Logger.getLogger(ImmediatelyDistributeReadyTitlesProcessor.class);

    public ImmediatelyDistributeReadyTitlesProcessor(int siteId, List<Long> waitingList, ISiteManager siteManager) {
        this.siteId = siteId;
        this.waitingList = waitingList;
        this.siteManager = siteManager;
    }

    @Override
    public void run() {
        logger.debug("Beginning asynchronous distribution of ready titles of site: " + siteId);
        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            Collection<Long> dstIds = waitingList;
            // A null list means the ready titles are looked up now; an empty list distributes
            // nothing.
            if (dstIds == null) {
                transactionManager.begin();
                dstIds = siteManager.getDistributionSiteTitleIdsBySiteAndStatus(siteId, DistributionStatus.READY_FOR_DISTRIBUTION);
                // The id query is committed before any distribution, so each title then runs in a
                // fresh transaction.
                transactionManager.commit();
            }
            for (Long dstId : dstIds) {
                distributeSiteTitle(transactionManager, dstId);
            }

            logger.debug("Finished asynchronous distribution of ready titles of site: " + siteId);
        } catch (Exception e) {
            logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
            // This catch is reached when the lookup or the id query fails; any transaction the
            // query left open is rolled back here.
            if (transactionManager != null)
                rollbackTransaction(transactionManager);
        }
    }

    /**
     * Distribute one title in its own transaction
     * 
     * @param transactionManager
     * @param dstId
     */
    private void distributeSiteTitle(TransactionManager transactionManager, Long dstId) {
        try {
            transactionManager.begin();
            DistributionSiteTitle dst = siteManager.getDistributionSiteTitleById(dstId);
            siteManager.distributeImmediately(dst);
            siteManager.updateAggregatedDistributionStatus(dst);
            transactionManager.commit();
        } catch (Exception e) {
            logger.error("Failed to distribute distribution site title: " + dstId, e);
            // Only this title's work is undone, and the loop continues with the next id.
            rollbackTransaction(transactionManager);
        }
    }

    private void rollbackTransaction(TransactionManager transactionManager) {
        try {
            // Checks for a bound transaction first, because a JTA rollback with no transaction
            // throws IllegalStateException.
            if (transactionManager.getTransaction() != null) {
                transactionManager.rollback();
            }
        } catch (Exception e2) {
            logger.error("Unable to rollback the transaction", e2);
        }
    }
}
