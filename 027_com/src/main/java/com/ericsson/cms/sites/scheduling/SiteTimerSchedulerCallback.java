/*
 * Handles scheduler runs for site timers. For each site id it requires an active distribution
 * site, collects the ids of titles that are ready for distribution, and distributes them one at a
 * time through the site manager. Without a filter it takes every ready title of the site; with a
 * filter it searches for titles whose metadata date equals the filter value and whose site status
 * is ready. Each stage runs in its own JTA transaction looked up through JNDI, and the remaining
 * ids are kept in the recovery service under a per-site key, so a rerun reads the saved list
 * instead of querying again. The entry is deleted after each site, and the run is marked done
 * after the last one.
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
 * This class functions as a scheduler callback.
 * It identifies the titles associated with the given site and distributes them.
 */
public class SiteTimerSchedulerCallback implements ISchedulerCallback
{
    private static final Logger logger = Logger.getLogger(SiteTimerSchedulerCallback.class);

    /**
     * Only calls whose associated entity type equals this value are processed; any other type is
     * logged and ignored.
     */
    private static final String ENTITY_TYPE_SITE_TIMER = "sitetimer";

    /**
     * Filter names may begin with this prefix, which is stripped before the rest is split into an
     * asset type and an xpath.
     */
    private static final String FILTER_NAME_PREFIX = "$Title Metadata.";
    private static final String FILTER_NAME_SEPARATOR = ".";
    private static final String ASSET_TYPE_SEPARATOR = "/";

    private static final String DATE_FORMAT_STRING = "yyyy-MM-dd";
    /**
     * This formatter is shared by all instances. SimpleDateFormat is not thread-safe, so every use
     * below synchronizes on it.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    /**
     * Recovery keys, with the site id appended, under which the remaining title ids of that site are
     * stored, so an interrupted run resumes with the titles not yet distributed.
     */
    private static final String KEY_READY_DIST_SITE_TITLE_IDS = "ReadyDistributionSiteTitleIds";
    /**
     * This key is used instead of the ready key when a filter is set, so the two modes keep
     * separate recovery entries for each site.
     */
    private static final String KEY_SEARCHED_TITLE_IDS = "SearchedSiteTitleIds";

    private ITitleSearchService searchService;
    
    public SiteTimerSchedulerCallback()
    {
        super();

        // The search service is resolved once per instance and is used only in the filtered branch
        // of performAction.
        this.searchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

    }

    /**
     * Sites are processed in the iteration order of associatedEntityIds. Any exception thrown for
     * a site ends the whole call, so later sites are not handled and the run is not marked done.
     * jobId and execDate are only logged.
     */
    @Override
    public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs)
    {
        logger.info("performAction() called with jobId : " + jobId + ", associatedEntityType : " + associatedEntityType
                + ", associatedEntityIds : " + associatedEntityIds + ", filterName : " + filterName + ", filterValue : "
                + filterValue + ", execDate : " + execDate);

        if (ENTITY_TYPE_SITE_TIMER.equals(associatedEntityType)) {
            ISiteManager siteManager = getSiteManager();
            // With an empty set the loop body never runs, and markDone is never called.
            int sitesLeft = associatedEntityIds.size();
            for (Long associatedEntityId : associatedEntityIds) {

                // Entity ids are longs but site ids are ints, and intValue keeps only the low 32
                // bits.
                int siteId = associatedEntityId.intValue();
                logger.debug("siteId : " + siteId);

                // This throws if the site is not a distribution site. An inactive site raises
                // InactiveSiteException before any transaction starts.
                DistributionSite distSite = getDistributionSite(siteId);
                if(!distSite.isActive()){
                    throw new InactiveSiteException(distSite);
                }
                TransactionManager transactionManager = null;
                InitialContext initialContext = null;
                try {
                    initialContext = new InitialContext();
                    // The manager reference stays usable after the naming context is closed in
                    // finally. A lookup failure aborts the run with a RuntimeException.
                    transactionManager = (TransactionManager)initialContext.lookup("java:TransactionManager");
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
                
                ArrayList<Long> dstIdsArrayList = new ArrayList<Long>();
                // A null filter name selects full distribution; any non-null name selects the
                // search branch.
                if (filterName == null) {

                    /*
                     * Client filter has not been set so it's a full distribution of all the titles of the site with status
                     * - READY_FOR_DISTRIBUTION After getting the list of Distribution Site titles, we individually distribute each title
                     */

                    try {
                        transactionManager.begin();
                        // A saved list means an earlier run for this site stopped partway, so its
                        // ids are reused as the work list. Anything else, including no entry at
                        // all, falls through to a fresh query.
                        Serializable serializable = rs.get(KEY_READY_DIST_SITE_TITLE_IDS + siteId);
                        if (serializable instanceof ArrayList)
                        {
                            @SuppressWarnings("unchecked")
                            ArrayList<Long> list = (ArrayList<Long>) serializable;
                            logger.debug("Got ArrayList for key : " + KEY_READY_DIST_SITE_TITLE_IDS + " : "
                                    + list);
                            dstIdsArrayList.addAll(list);
                        } else {

                            logger.debug("Searching for Ready Titles...");

                            // The id of each record's title is collected, not the id of the record
                            // itself.
                            List<DistributionSiteTitle> dstsList = siteManager.getDistributionSiteTitlesBySiteAndStatus(
                                    siteId, DistributionStatus.READY_FOR_DISTRIBUTION);
                            // Get the title IDs
                            for (DistributionSiteTitle dst : dstsList) {
                                dstIdsArrayList.add(dst.getTitle().getId());
                            }

                            // The list is saved in the same transaction as the read, so the work
                            // list is recorded only if the commit succeeds.
                            rs.save(KEY_READY_DIST_SITE_TITLE_IDS + siteId, dstIdsArrayList);
                            logger.debug("Saved distribution site titles ArrayList for key : "
                                    + KEY_READY_DIST_SITE_TITLE_IDS + " : " + dstIdsArrayList);
                        }
                        transactionManager.commit();
                    } catch (Exception e) {
                        logger.error("Failed to get ready titles list ", e);
                        try {
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception e2) {
                            logger.error("Unable to rollback the transaction", e2);
                        }
                        throw new RuntimeException(e);
                    }

                    // distribute opens one transaction per title and rewrites the saved list after
                    // each success, so an interruption leaves only the undistributed ids stored.
                    distribute(dstIdsArrayList, rs, KEY_READY_DIST_SITE_TITLE_IDS + siteId);

                    try {

                        transactionManager.begin();
                        // Clearing the site's recovery data and marking it done happen together, so a
                        // failure here leaves the saved list for the next run.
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
                } else {// Client filter has been set so get the corresponding titles of the site and distribute them

                    try {
                        transactionManager.begin();
                        Serializable serializable = rs.get(KEY_SEARCHED_TITLE_IDS + siteId);
                        if (serializable instanceof ArrayList)
                        {
                            @SuppressWarnings("unchecked")
                            ArrayList<Long> list = (ArrayList<Long>) serializable;
                            logger.debug("Got ArrayList for key : " + KEY_SEARCHED_TITLE_IDS + " : " + list);
                            dstIdsArrayList.addAll(list);
                        } else {// get title ids of the site by using the filter

                            // Example: "$Title Metadata.package.title.releaseDate" becomes
                            // "package.title.releaseDate", which splits into three parts. The last
                            // part, "releaseDate", is the xpath, and the others are joined with
                            // slashes into the asset type "package/title".
                            if (filterName.startsWith(FILTER_NAME_PREFIX)) {
                                filterName = filterName.substring(FILTER_NAME_PREFIX.length());
                            }
                            // The dot is escaped because split takes a regular expression, where
                            // an unescaped dot matches any character.
                            String[] filterNamePartsArray = filterName.split("\\" + FILTER_NAME_SEPARATOR);
                            int numFilterNameParts = filterNamePartsArray.length;

                            // At least two parts are needed to get both an asset type and an
                            // xpath. A name without a dot only logs a warning and leaves the list
                            // empty, so nothing is saved or distributed.
                            if (numFilterNameParts > 1) {
                                String xpath = filterNamePartsArray[numFilterNameParts - 1];
                                String assetType = filterNamePartsArray[0];
                                for (int i = 1; i < numFilterNameParts - 1; i++) {
                                    assetType += ASSET_TYPE_SEPARATOR + filterNamePartsArray[i];
                                }

                                List<Integer> siteIds = new ArrayList<Integer>();
                                siteIds.add(siteId);

                                ExpList condition = new ExpList();

                                List<String> metaValues = new ArrayList<String>();
                                String metaValue;
                                // Titles match on the calendar day only, as the formatter renders
                                // filterValue in the JVM's default time zone.
                                synchronized (DATE_FORMAT) {
                                    metaValue = DATE_FORMAT.format(filterValue);
                                }
                                metaValues.add(metaValue);
                                // This condition matches titles whose asset metadata at the xpath
                                // equals the formatted date.
                                PredicateRightValue metaCond = new PredicateRightValue(xpath, assetType, FieldType.ASSET, metaValues, LogicalOperator.EQUAL, false);
                                condition.addItem(new ExpValue(metaCond));

                                List<String> statusValues = new ArrayList<String>();
                                // The status is matched by its enum ordinal, passed as text and
                                // typed "integer", so reordering the DistributionStatus constants
                                // changes which titles match.
                                String strDistStatus = String.valueOf(DistributionStatus.READY_FOR_DISTRIBUTION.ordinal());
                                statusValues.add(strDistStatus);
                                PredicateRightValue siteCond = new PredicateRightValue("status", "", FieldType.SITE, statusValues, LogicalOperator.EQUAL, "integer", false);
                                condition.addItem(new ExpValue(siteCond));

                                // The search is limited to this one site and to the distribution
                                // site type.
                                List<Long> searchResults = searchService.getSiteTitleIds(condition, siteIds, SiteType.DISTRIBUTION_SITE);

                                dstIdsArrayList.addAll(searchResults);

                                // The results are saved so that a rerun reuses these ids without
                                // searching again.
                                rs.save(KEY_SEARCHED_TITLE_IDS + siteId, dstIdsArrayList);
                                logger.debug("Saved distribution site titles ArrayList for key : "
                                        + KEY_SEARCHED_TITLE_IDS + " : " + dstIdsArrayList);
                            } else {
                                logger.warn("Cannot determine asset type and xPath from the given filterName : "
                                        + filterName);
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

                    // This uses the same per-title distribution and recovery handling as the
                    // unfiltered branch, under the search key.
                    distribute(dstIdsArrayList, rs, KEY_SEARCHED_TITLE_IDS + siteId);

                    try {

                        transactionManager.begin();
                        // This site's saved search results are cleared in the same transaction
                        // that may mark the run done, so a failure rolls back both.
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
        } else {// This callback does not handle the given type of associated entity
            // For an unhandled type nothing is processed, and the recovery service is not marked
            // done.
            logger.warn("Got associatedEntityType : " + associatedEntityType + ". Only associatedEntityType : "
                    + ENTITY_TYPE_SITE_TIMER + " is handled by " + SiteTimerSchedulerCallback.class.getSimpleName() + ".");
        }
    }

    /**
     * Distributes each title distribution site in the given list
     * 
     * @param localTitleIds
     *            List of distribution site title ids to be distributed
     * @param rs
     *            Object referencing the recovery service
     * @param rsKey
     *            Key to be used for persisting the recovery data
     */
    protected void distribute(List<Long> localTitleIds, IRecoveryService rs, String rsKey)
    {
        logger.debug("Distributing local titles : " + localTitleIds);
        TransactionManager transactionManager = null;
        InitialContext initialContext = null;
        // distribute looks up its own transaction manager. A lookup failure is rethrown before any
        // title is touched.
        try {
            initialContext = new InitialContext();
            transactionManager = (TransactionManager)initialContext.lookup("java:TransactionManager");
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
        // An explicit iterator lets distributed ids be removed during the loop, so the caller's
        // list shrinks as titles succeed.
        Iterator<Long> dstIdsArrayListIterator = localTitleIds.iterator();
        while (dstIdsArrayListIterator.hasNext()) {
            Long dstId = dstIdsArrayListIterator.next();
            try {
                // The site manager is looked up again through JNDI for every title.
                ISiteManager siteManager = getSiteManager();
                // There is one transaction per title: distributing, shrinking the list and saving
                // it all commit together.
                transactionManager.begin();
                siteManager.distributeImmediately(dstId);
                logger.debug("Distributed distribution site title id : " + dstId);
                // The id is removed only after distributeImmediately returns, so an id whose
                // distribution throws stays in the list and appears in later saves.
                dstIdsArrayListIterator.remove();

                // A fresh copy is saved, so later removals from localTitleIds do not change the
                // saved value. Example: with ids [11, 12, 13], after 11 succeeds the saved list is
                // [12, 13]; if 12 then fails, the saved list is [12] once 13 succeeds.
                rs.save(rsKey, new ArrayList<Long>(localTitleIds));

                logger.debug("Saved localTitleIds : " + localTitleIds);
                transactionManager.commit();

            } catch (Exception e) {
                // A failed title is logged and its transaction rolled back, and the loop goes on
                // with the next id instead of aborting.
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


    protected DistributionSite getDistributionSite(int siteId)
    {
        Site site = getSiteManager().getSite(siteId);
        // Any site whose type is not DISTRIBUTION is rejected with a RuntimeException before the
        // cast below.
        if (site.getType() != com.ericsson.cms.sites.core.entities.SiteType.DISTRIBUTION) {
            throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Distribution Site");
        }

        return (DistributionSite)site;
    }


    private ISiteManager getSiteManager()
    {
        ISiteManager siteManager = null;

        try {
            // A new JNDI lookup is made on every call, and a naming failure is wrapped in a
            // RuntimeException.
            siteManager = (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
        } catch (NamingException e) {
            throw new RuntimeException("Exception while finding SiteManager: ", e);
        }

        return siteManager;
    }
}
