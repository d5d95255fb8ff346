package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ElasticSearch Service
 */
public interface IElasticSearchService extends Service {

    /**
     * Interface fields are implicitly public static final. ElasticSearchTitleSyncCleanupService
     * obtains this service through ServiceRegistry.lookup by interface class, not by this name.
     * That class also relies on deleteTitle(ElasticSearchIndexType, Title) returning true before
     * it drops a queued row. It ignores the result of saveTitle and catches any Exception from
     * either call.
     */
    public final String SERVICE_NAME = "ElasticSearchService";

    /**
     * Save Title using closure title and relationship data
     * 
     * @param title
     * @return boolean flag indicating save result
     * @throws Exception
     */
    boolean saveTitle(Title title) throws Exception;

    /**
     * Save Included Titles using closure titles and relationship data
     * 
     * @param titles
     * @return the number of titles added to the bulk save
     * @throws Exception
     */
    int saveTitleInBulk(List<Title> titles) throws Exception;

    /**
     * Delete Title
     * 
     * @param title
     * @return boolean indicating delete result
     * @throws Exception
     */
    boolean deleteTitle(Title title) throws Exception;

    /**
     * Delete Included Titles using closure titles and relationship data
     * 
     * @param titles
     * @return int number of documents deleted
     * @throws Exception
     */
    int deleteTitleInBulk(List<Title> titles) throws Exception;

    /**
     * Deletes Title
     * 
     * @param titleType
     *            the type of title to delete (epg, mdm, etc)
     * @param title
     *            The title to delete.
     * @return boolean indicating delete result
     * @throws Exception
     */
    boolean deleteTitle(ElasticSearchIndexType titleType, Title title) throws Exception;

    /**
     * Executes Title Search
     * 
     * 
     * @param query
     *            - Query string for quick search
     * @param params
     *            search parameters as defined in SearchParameters class (see @SearchParameters.java )
     * @return an instance of TitleSearchResult (see @TitleSearchResult.java )
     * @throws Exception
     */
    TitleSearchResult quickSearch(String query, SearchParameters params) throws Exception;

    /**
     * Executes Title Advanced Search
     * 
     * 
     * @param expression
     *            - Criteria for advanced search
     * @param params
     *            search parameters as defined in SearchParameters class (see @SearchParameters.java )
     * @return an instance of TitleSearchResult (see @TitleSearchResult.java )
     * @throws Exception
     */
    TitleSearchResult advancedSearch(ExpNode expression, SearchParameters params) throws Exception;

    /**
     * Executes Title Advanced Search taking into account DocSecurity of site ID only
     * 
     * 
     * @param inputSearchExpression
     *            - Input advanced criteria for search
     * @param params
     *            instance of defined search parameters (see @SearchParameters.java )
     * @return the title count as a long
     * @throws Exception
     */
    long getTitleCount(ExpNode inputSearchExpression, SearchParameters params) throws Exception;

    /**
     * Executes Title Advanced Search taking into account DocSecurity of site ID only
     * 
     * 
     * @param expression
     *            - Criteria for advanced search
     * @param params
     *            search parameters as defined in SearchParameters class (see @SearchParameters.java )
     * @return Map<Long, Long> A map of the number of titles in each site based on the search
     * @throws Exception
     */
    Map<Long, Long> countSiteById(ExpNode expression, SearchParameters params) throws Exception;

    /**
     * Executes Title Advanced Search. Returns list of ids.
     * 
     * @param expression
     * @param params
     * @return List<Long>
     * @throws Exception
     */
    List<Long> advancedSearchIds(ExpNode expression, SearchParameters params) throws Exception;

    /**
     * Exclusively used as a callback to inform us that all subscribers have been initialized and we're ready to
     * distribute
     * 
     * @param masterTitleId
     * @param distributionStatus
     * @throws Exception
     */
    void updateMasterTitleDistributionStatus(long masterTitleId, String distributionStatus) throws Exception;

    /**
     * Executes Title Update for site title document only. The updateStatus flag, if true, will update the primary 'to
     * be reloaded' indicator for all site titles. Otherwise, only the indicator on the featured title will be updated
     * that is contained in UpdateSiteStatusInfo.
     * 
     * @param titleId
     * @param updateSiteStatusInfo
     * @throws Exception
     */
    void updateSiteTitleStatus(long titleId, UpdateSiteStatusInfo updateSiteStatusInfo) throws Exception;

    /**
     * Executes Title Update for site title documents only; a convenience method that ensures ALL site titles for the
     * given master title ID will have the 'toBeReloaded' flag cleared.
     * 
     * @param masterTitleId
     * @throws Exception
     */
    void updateSiteTitleStatuses(long masterTitleId) throws Exception;

    /**
     * Executes Title Update for site title documents only; a convenience method that ensures ALL site titles for the
     * given master title ID will have the 'toBeReloaded' flag cleared.
     * 
     * @param masterTitleId
     * @param siteStatusCollection
     * @throws Exception
     */
    void updateSiteTitleStatuses(long masterTitleId, SiteStatusCollection siteStatusCollection) throws Exception;

    /**
     * This function optimizes the delete site title in ES
     * 
     * @param titleId
     * @param siteId
     * @throws Exception
     * 
     */
    void deleteTrackingSiteTitle(long titleId, int siteId) throws Exception;

    /**
     * This function optimizes the delete of site titles in ES
     * 
     * @param groupId
     * @param siteId
     * @throws Exception
     * 
     */
    void deleteTrackingSiteTitles(int groupId, int siteId) throws Exception;

    /**
     * This function optimizes the associate site titles in ES
     * 
     * @param groupId
     * @param siteId
     * @param setDate
     * @throws Exception
     * 
     */
    void associateTrackingSiteTitles(int groupId, int siteId, Date setDate) throws Exception;

    /**
     * This function optimizes the dissociate site titles in ES
     * 
     * @param groupId
     * @param siteId
     * @throws Exception
     * 
     */
    void dissociateTrackingSiteTitles(int groupId, int siteId) throws Exception;

    /**
     * Compute the sum of durations of the given titles.
     * 
     * @param titleIds
     *            Titles to sum up
     * @param startDate
     *            Start of the period
     * @param endDate
     *            End of the period
     * @return Sum of all durations
     * @throws Exception
     *             If anything is wrong (e.g. illegal args, connection with ES or DB)
     */
    double getTotalDuration(String titleIds, Date startDate, Date endDate) throws Exception;

    /**
     * File Search
     * 
     * @param fileName
     * @param partnerName
     * @throws Exception
     */
    FileSearchResult fileSearch(String fileName, String partnerName) throws Exception;

    /**
     * Save the title ID to MDM, so we can try again later.
     * 
     * @param titleType
     * @param titleId
     */
    void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId);

    /**
     * Save the title and orphaned asset ID to MDM, so we can try again later.
     * 
     * @param titleType
     * @param titleId
     * @param assetId
     */
    void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId, long assetId);

    /**
     * Removes the queued record of a title whose index write failed, once it has been synced.
     *
     * @param titleId
     */
    void clearSuccessfulTitleId(long titleId);

    /**
     * Executes Title Search. Additional filters will be added to query filter list.
     * 
     * @param query
     * @param params
     * @param filter
     * @throws Exception
     */
    TitleSearchResult quickSearchWithAdditionalFilters(String query, SearchParameters params, ExpNode filter)
            throws Exception;

    /**
     * Runs a search for the query across several fields of the indices.
     * 
     * @param query
     * @param params
     * @throws TitleSearchException
     */
    TitleSearchResult multiFieldSearch(String query, SearchParameters params) throws TitleSearchException;

    /**
     * Get the settings for the specified index
     * 
     * @param indexName
     * @param gcmNodes
     * @return Will be an formatted string with all settings listed
     * @throws Exception
     */
    String getElasticSearchIndexSetting(String indexName, String gcmNodes) throws Exception;

    /**
     * Update the offer reference title list from the title
     * 
     * @param title
     */
    void updateOfferReferenceTitles(Title title) throws Exception;

    /**
     * Returns the search count of the query across the cluster for the given indices.
     * 
     * @param indices
     * @param query
     * @throws Exception
     */
    long getClusterWideSearchCount(final Set<String> indices, final String query) throws Exception;

}
