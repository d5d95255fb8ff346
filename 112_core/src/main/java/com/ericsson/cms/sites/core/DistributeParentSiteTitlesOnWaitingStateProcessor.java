/*
 * Runs as a task that, in one JTA transaction, finds the site titles of a master title in the
 * given parent sites and calls distribute on each one still WAITING_FOR_DEPENDENCY. Any failure
 * rolls back the whole batch and is only logged.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class DistributeParentSiteTitlesOnWaitingStateProcessor implements Runnable{

    private final Long masterTitleId;
    private final List<Integer> parentSiteIds;
    private final ISiteManager siteManager;
    
    private static final Logger logger = Logger.getLogger(DistributeParentSiteTitlesOnWaitingStateProcessor.class);
    
    /**
     * The list and manager are stored as given, so run reads parentSiteIds when it executes, not
     * when the task is built.
     */
    public DistributeParentSiteTitlesOnWaitingStateProcessor(Long masterTitleId, List<Integer> parentSiteIds, ISiteManager siteManager) {
        this.masterTitleId=masterTitleId;
        this.parentSiteIds=parentSiteIds;
        this.siteManager=siteManager;        
    }

    @Override
    public void run() {
        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            // The lookup runs after begin, so it is inside the transaction that is committed or
            // rolled back.
            List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId, parentSiteIds);
            logger.debug("Trying to trigger distribution for site titles "+siteTitleIds+" associated with parent sites ");
            distributeSiteTitles(siteTitleIds);
            transactionManager.commit();
        } catch (Exception e) {
            logger.error("Failure in trying to check and distribute parent site titles on wait state : masterTitleId="+this.masterTitleId, e);
            if(transactionManager!=null){
                try{
                    // Rollback is attempted only if a transaction is associated with this thread,
                    // which may not hold when begin itself failed.
                    if(transactionManager.getTransaction()!=null){
                        transactionManager.rollback();
                    }
                }catch(Exception e2){
                    logger.error("Unable to rollback the transaction", e2);
                }
            }
        }
        
    }
    
    private void distributeSiteTitles(List<Long> siteTitleIds) throws TitleValidationException {
        // A null or empty list distributes nothing, and the transaction still commits.
        if(siteTitleIds!=null && !siteTitleIds.isEmpty()){
            for(Long siteTitleId: siteTitleIds){
                DistributionSiteTitle dspt = siteManager.getDistributionSiteTitle(siteTitleId);
                // Titles in any other status are skipped. A failure from one title, such as a
                // TitleValidationException from distribute, ends the loop, and run rolls back
                // every distribute call made so far.
                if(dspt.getStatus().equals(DistributionStatus.WAITING_FOR_DEPENDENCY)){
                    logger.debug("Calling distribute for site TitleId:"+siteTitleId);
                    siteManager.distribute(siteTitleId);
                    logger.debug("Came out of distribute for "+siteTitleId);
                }                
            }
        }
    }
    
    private List<Long> getSiteTitlesByMasterTitleId(Long masterTitleId, List<Integer> siteIds){
        // Duplicate site ids collapse in the set; for example, [3, 3, 7] becomes {3, 7}.
        Set<Integer> siteIdsSet = new HashSet<>(siteIds);
        return siteManager.getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, siteIdsSet);
    }

}
