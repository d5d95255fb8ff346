/*
 * Runs a scheduled distribution job over a set of distribution sites: for each site it collects
 * title ids and distributes them one by one through the site manager. Without a filter name it
 * takes every title in READY_FOR_DISTRIBUTION state. With a filter name it builds a title-metadata
 * search, limited to ready titles of that site, from the name and date. The id list is kept in the
 * recovery service under a per-site key and shrinks after each success, so a rerun resumes from
 * what is left. Each step runs in its own JTA transaction obtained by JNDI lookup.
 */
package com.ericsson.cms.sites.scheduling;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.InactiveSiteException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * An ISchedulerCallback implementation that can be used for distributing site titles (automatically).
 * 
 */
public class SiteTimerSchedulerCallback implements ISchedulerCallback {
    private static final Logger logger = Logger.getLogger(SiteTimerSchedulerCallback.class);
    
    private static final String ENTITY_TYPE_SITE_TIMER = "sitetimer";
    
    /**
     * The leading part of a filter name, stripped before the rest is split into asset type and
     * xpath.
     */
    private static final String FILTER_NAME_PREFIX = "$Title Metadata.";
    
    private static final String FILTER_NAME_SEPARATOR = ".";
    
    /**
     * Joins the middle parts of a filter name into an asset type path; for example, the parts
     * movie and poster give movie/poster.
     */
    private static final String ASSET_TYPE_SEPARATOR = "/";
    
    private static final String DATE_FORMAT_STRING = "yyyy-MM-dd";
    
    /**
     * SimpleDateFormat is not thread-safe, so the one use below formats inside a block
     * synchronized on this shared instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);
    
    /**
     * The recovery-service keys, with the site id appended, hold the id list of that site still left
     * to distribute, so a rerun resumes from the remaining ids instead of searching again.
     */
    private static final String KEY_READY_DIST_SITE_TITLE_IDS = "ReadyDistributionSiteTitleIds";
    
    /**
     * Plays the same resume role as the key above, for the id list found by a filter search.
     */
    private static final String KEY_SEARCHED_TITLE_IDS = "SearchedSiteTitleIds";
    
    /**
     * Set once in the constructor and used only on the filter branch.
     */
    private ITitleSearchService searchService;
    
    /**
     * Initializes with JNDI injection.
     */
    public SiteTimerSchedulerCallback() {
        searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
    }
    
    @Override
    public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName, Date filterValue, Date execDate,
            IRecoveryService rs) {
        logger.info("performAction() called with jobId : " + jobId + ", associatedEntityType : " + associatedEntityType + ", associatedEntityIds : "
                + associatedEntityIds + ", filterName : " + filterName + ", filterValue : " + filterValue + ", execDate : " + execDate);
        // Any other entity type only logs a warning, and the recovery service is then neither
        // changed nor marked done.
        if (ENTITY_TYPE_SITE_TIMER.equals(associatedEntityType)) {
            ISiteManager siteManager = getSiteManager();
            
            // Counts down as each site finishes; with three site ids, markDone runs after the
            // third one.
            int sitesLeft = associatedEntityIds.size();
            for (Long associatedEntityId : associatedEntityIds) {
                // Entity ids arrive as Long and are narrowed to the int site ids that the site
                // manager takes.
                int siteId = associatedEntityId.intValue();
                logger.debug("siteId : " + siteId);
                
                //Check if distribution site is active
                DistributionSite distSite = getDistributionSite(siteId);

                // An inactive site throws out of the loop, so later sites in the set are not
                // processed in this run. Recovery entries of sites already finished stay deleted.
                if (!distSite.isActive()) {
                    throw new InactiveSiteException(distSite);
                }
                
                // One lookup per site, reused for each transaction this method opens for that
                // site; distribute looks up its own.
                TransactionManager transactionManager = lookupTransactionManager();
                
                // Filled either from a saved recovery entry or from a fresh query, then handed to
                // distribute, which removes ids as they succeed.
                ArrayList<Long> dstIdsArrayList = new ArrayList<Long>();
                
                if (filterName == null) {
                    try {
                        transactionManager.begin();
                        
                        // Anything other than an ArrayList, null included, triggers a fresh query.
                        // A saved list, even an empty one, is reused as it is.
                        Serializable serializable = rs.get(KEY_READY_DIST_SITE_TITLE_IDS + siteId);
                        
                        if (!(serializable instanceof ArrayList)) {
                            logger.debug("Searching for Ready Titles...");
                            //Search for all titles that are in READY_FOR_DISTRIBUTION state.
                            List<DistributionSiteTitle> dstsList = siteManager.getDistributionSiteTitlesBySiteAndStatus(siteId,
                                    DistributionStatus.READY_FOR_DISTRIBUTION);
                            // Only the title id is kept from each site title, since distribute
                            // works on title ids.
                            for (DistributionSiteTitle dst : dstsList) {
                                dstIdsArrayList.add(dst.getTitle().getId());
                            }
                            
                            // Saved before distribution starts, so a run that stops midway finds
                            // this list on its next attempt.
                            rs.save(KEY_READY_DIST_SITE_TITLE_IDS + siteId, dstIdsArrayList);
                            
                            logger.debug("Saved distribution site titles ArrayList for key : " + KEY_READY_DIST_SITE_TITLE_IDS + " : " + dstIdsArrayList);
                        } else {
                            @SuppressWarnings("unchecked") ArrayList<Long> list = (ArrayList<Long>) serializable;
                            logger.debug("Got ArrayList for key : " + KEY_READY_DIST_SITE_TITLE_IDS + " : " + list);
                            dstIdsArrayList.addAll(list);
                        }
                        
                        transactionManager.commit();
                    } catch (Exception e) {
                        logger.error("Failed to get ready titles list ", e);
                        try {
                            // Rolls back only when a transaction is bound to the current thread,
                            // because the failure may have come from begin itself.
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception e2) {
                            logger.error("Unable to rollback the transaction", e2);
                        }
                        
                        // Wrapping the error in a RuntimeException ends performAction here,
                        // skipping distribution for this site and every later one.
                        throw new RuntimeException(e);
                    }
                    
                    // distribute catches and logs failures of single titles, so those failures do
                    // not escape this call.
                    distribute(dstIdsArrayList, rs, KEY_READY_DIST_SITE_TITLE_IDS + siteId);
                    
                    try {
                        transactionManager.begin();
                        
                        // The site's recovery entry is cleared only after distribute returns; titles
                        // that failed inside distribute are still dropped at this point.
                        rs.delete(KEY_READY_DIST_SITE_TITLE_IDS + siteId);
                        
                        // Done only after the last site, so a run interrupted at a later site is rerun.
                        if (--sitesLeft == 0) {
                            rs.markDone();
                        }
                        
                        transactionManager.commit();
                        
                        logger.info("Finished distribution of ready titles of site: " + siteId);
                    } catch (Exception e) {
                        logger.error("Failed to mark recovery service as done ", e);
                        try {
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception e2) {
                            logger.error("Unable to rollback the transaction", e2);
                        }
                        
                        throw new RuntimeException(e);
                    }
                } else { // filterName != null
                    try {
                        transactionManager.begin();
                        
                        Serializable serializable = rs.get(KEY_SEARCHED_TITLE_IDS + siteId);
                        
                        // A saved search result is reused, so both the search and the date
                        // formatting are skipped on a rerun.
                        if (serializable instanceof ArrayList) {
                            @SuppressWarnings("unchecked") ArrayList<Long> list = (ArrayList<Long>) serializable;
                            logger.debug("Got ArrayList for key : " + KEY_SEARCHED_TITLE_IDS + " : " + list);
                            dstIdsArrayList.addAll(list);
                        } else {
                            //Construct a search term query
                            
                            //Determine the asset type and xPath from the filterName
                            if (filterName.startsWith(FILTER_NAME_PREFIX)) {
                                filterName = filterName.substring(FILTER_NAME_PREFIX.length());
                            }
                            
                            // split takes a regex, so the dot is escaped; for example, $Title
                            // Metadata.movie.poster.releaseDate, after stripping, yields the parts
                            // movie, poster and releaseDate.
                            String[] filterNamePartsArray = filterName.split("\\" + FILTER_NAME_SEPARATOR);
                            int numFilterNameParts = filterNamePartsArray.length;
                            
                            // At least two parts are needed: the last is the xpath and the rest
                            // form the asset type. So movie, poster, releaseDate gives xpath
                            // releaseDate and asset type movie/poster, while movie, releaseDate
                            // gives asset type movie.
                            if (numFilterNameParts > 1) {
                                String xpath = filterNamePartsArray[numFilterNameParts - 1];
                                
                                String assetType = filterNamePartsArray[0];
                                for (int i = 1; i < numFilterNameParts - 1; i++) {
                                    assetType += (ASSET_TYPE_SEPARATOR + filterNamePartsArray[i]);
                                }
                                
                                // Limits the search to this one site.
                                List<Integer> siteIds = new ArrayList<Integer>();
                                siteIds.add(siteId);
                                
                                ExpList condition = new ExpList();
                                
                                List<String> metaValues = new ArrayList<String>();
                                
                                String metaValue;
                                synchronized (DATE_FORMAT) {
                                    // The filter date becomes year-month-day text, compared for
                                    // equality with the metadata value at the xpath.
                                    metaValue = DATE_FORMAT.format(filterValue);
                                }
                                
                                metaValues.add(metaValue);
                                
                                PredicateRightValue metaCond = new PredicateRightValue(xpath, assetType, FieldType.ASSET, metaValues, LogicalOperator.EQUAL, false);
                                condition.addItem(new ExpValue(metaCond));
                                
                                List<String> statusValues = new ArrayList<String>();
                                // Site status is matched by the enum's ordinal written as text and
                                // compared as an integer, so the order of DistributionStatus
                                // constants decides what this selects.
                                String strDistStatus = String.valueOf(DistributionStatus.READY_FOR_DISTRIBUTION.ordinal());
                                statusValues.add(strDistStatus);
                                
                                PredicateRightValue siteCond = new PredicateRightValue("status", "", FieldType.SITE, statusValues, LogicalOperator.EQUAL, "integer", false);
                                condition.addItem(new ExpValue(siteCond));
                                
                                // Both predicates go into one expression list, and the search is
                                // run for this single distribution site.
                                @SuppressWarnings("unchecked") List<Long> searchResults = searchService.getSiteTitleIds(condition, siteIds, SiteType.DISTRIBUTION_SITE);
                                
                                dstIdsArrayList.addAll(searchResults);
                                
                                // An empty result is still saved as an empty list, so a rerun
                                // skips the search for this site.
                                rs.save(KEY_SEARCHED_TITLE_IDS + siteId, dstIdsArrayList);
                                
                                logger.debug("Saved distribution site titles ArrayList for key : " + KEY_SEARCHED_TITLE_IDS + " : " + dstIdsArrayList);
                            } else {
                                // With fewer than two parts, nothing is searched or saved. The
                                // empty list still goes to distribute, and the site then counts as
                                // finished.
                                logger.warn("Cannot determine asset type and xPath from the given filterName : " + filterName);
                            }
                        }
                        
                        transactionManager.commit();
                    } catch (Exception e) {
                        logger.error("Failed to get titles list by the given filter ", e);
                        try {
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception e2) {
                            logger.error("Unable to rollback the transaction", e2);
                        }
                        
                        throw new RuntimeException(e);
                    }
                    
                    distribute(dstIdsArrayList, rs, KEY_SEARCHED_TITLE_IDS + siteId);
                    
                    try {
                        transactionManager.begin();
                        
                        rs.delete(KEY_SEARCHED_TITLE_IDS + siteId);
                        
                        // Done only after the last site, so a run interrupted at a later site is rerun.
                        if (--sitesLeft == 0) {
                            rs.markDone();
                        }
                        
                        transactionManager.commit();
                        
                        logger.info("Finished distribution of searched titles of site: " + siteId);
                    } catch (Exception e) {
                        logger.error("Failed to mark recovery service as done ", e);
                        try {
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception e2) {
                            logger.error("Unable to rollback the transaction", e2);
                        }
                        
                        throw new RuntimeException(e);
                    }
                }
            }
        } else {
            logger.warn("Got associatedEntityType : " + associatedEntityType + ". Only associatedEntityType : " + ENTITY_TYPE_SITE_TIMER
                    + " is handled by SiteTimerSchedulerCallback.");
        }
    }
    
    /**
     * Distributes each title id in its own transaction; on success it removes the id from
     * localTitleIds and saves the remaining ids under rsKey. A failed id is rolled back and stays
     * in the list, so it appears again in the next save: for [7, 8, 9] where 8 fails, the saves
     * are [8, 9] and then [8]. The caller's list is changed in place.
     */
    protected void distribute(List<Long> localTitleIds, IRecoveryService rs, String rsKey) {
        logger.debug("Distributing local titles : " + localTitleIds);
        
        TransactionManager transactionManager = lookupTransactionManager();
        
        for (Iterator<Long> dstIdsArrayListIterator = localTitleIds.iterator(); dstIdsArrayListIterator.hasNext();) {
            Long dstId = dstIdsArrayListIterator.next();
            
            try {
                // The site manager is injected afresh for each title.
                ISiteManager siteManager = getSiteManager();
                
                transactionManager.begin();
                
                siteManager.distributeImmediately(dstId);
                logger.debug("Distributed distribution site title id : " + dstId);
                
                // Removing through the iterator lets the loop carry on over the same list without
                // a ConcurrentModificationException.
                dstIdsArrayListIterator.remove();
                // A new ArrayList is handed over, so later removals from localTitleIds do not
                // change the object passed to the recovery service.
                rs.save(rsKey, new ArrayList<Long>(localTitleIds));
                logger.debug("Saved localTitleIds : " + localTitleIds);
                
                transactionManager.commit();
            } catch (Exception e) {
                // The failure is only logged, and the loop moves on to the next id.
                logger.error("Failed to distribute distribution site title: " + dstId, e);
                try {
                    if (transactionManager.getTransaction() != null) {
                        transactionManager.rollback();
                    }
                } catch (Exception e2) {
                    logger.error("Unable to rollback the transaction", e2);
                }
            }
        }
        
        logger.debug("Finished distribution of local titles...");
    }
    
    /**
     * Retrieves the given site as {@link DistributionSite}.
     * 
     * @param siteId the identifier of the site to retrieve.
     * @return the requested site.
     */
    protected DistributionSite getDistributionSite(int siteId) {
        Site site = getSiteManager().getSite(siteId);
        // The fully qualified SiteType is needed because the imported SiteType is the
        // search-service enum. A site of any other type is rejected with a RuntimeException
        // instead of being cast.
        if (site.getType() != com.ericsson.cms.sites.core.entities.SiteType.DISTRIBUTION) {
            throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Distribution Site");
        }
        
        return (DistributionSite) site;
    }
    
    private ISiteManager getSiteManager() {
        // Injected on every call; nothing is cached here.
        return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }
    
    /**
     * Looks up the transaction manager; the naming context is closed afterwards.
     */
    private TransactionManager lookupTransactionManager() {
        InitialContext initialContext = null;
        try {
            // Creates a new naming context for each lookup; a failed lookup is rethrown as a
            // RuntimeException.
            initialContext = new InitialContext();
            return (TransactionManager) initialContext.lookup("java:/TransactionManager");
        } catch (NamingException e1) {
            throw new RuntimeException("NamingException while getting TransactionManager", e1);
        } finally {
            if (initialContext != null) {
                try {
                    initialContext.close();
                } catch (NamingException e3) {
                    logger.warn("Unable to close the naming context", e3);
                }
            }
        }
    }
}
