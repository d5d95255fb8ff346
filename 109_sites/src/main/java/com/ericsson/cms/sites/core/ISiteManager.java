package com.ericsson.cms.sites.core;

import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * Provides Site Management functions.
 * 
 */
@Local
public interface ISiteManager {

    /**
     * Gets the site with given site Id
     * 
     * @param siteId
     *            the site id
     * @return site object
     */
    Site getSite(int siteId);

    /**
     * Gets a site given the site name.
     * 
     * @param siteName
     *            The name of the required site.
     * @return The site instance matching the requested name, or null if the
     *         name does not correspond to any site.
     */
    Site getSiteByName(String siteName);

    /**
     * Retrieves list of sites by external id.
     * 
     * @param externalId
     *            external id of site
     * @return list of sites for external id
     */
    List<Site> getSitesByExternalId(String externalId);

    /**
     * Retrieves ALL non-tracking sites
     * 
     * @return list of <code>com.ericsson.cms.sites.core.DistributionSite</code>
     *         objects
     */
    List<Site> getAllSites();

    /**
     * Retrieves all top level distribution sites i.e. the ones that do not have
     * a parent site.
     * 
     * @return list of <code>com.ericsson.cms.sites.core.DistributionSite</code>
     *         objects
     */
    List<Site> getTopLevelSites();

    /**
     * Retrieves ALL DistributionSites that were created by PMM user.
     * 
     * @return list of <code>com.ericsson.cms.sites.core.DistributionSite</code>
     *         objects
     */
    List<DistributionSite> getAllDistributionSites();

    /**
     * Retrieves ALL active DistributionSites that were created by PMM user.
     * 
     * @return list of <code>com.ericsson.cms.sites.core.DistributionSite</code>
     *         objects
     */
    List<DistributionSite> getActiveDistributionSites();

    /**
     * Gets ALL DistributionSites that will share tracking site to its parent
     * site into a list.
     * 
     * @param parentDistributionSiteId
     *            Parent distribution site id
     * @return List of <code>com.ericsson.cms.sites.core.TrackingSite</code>
     *         objects
     */
    List<TrackingSite> getAllTrackingSites(Integer parentDistributionSiteId);

    /**
     * Gets ALL TrackingSites that can be shared with targeted LogicalSite
     * 
     * @param trackingSiteId
     *            Tracking site id of the parent logical site
     * @return List of <code>com.ericsson.cms.sites.core.TrackingSite</code>
     *         objects
     */
    List<TrackingSite> getShareableTrackingSites(int trackingSiteId);

    /**
     * Retrieves ALL LogicalSites that were created by PMM user.
     * 
     * @return list of <code>com.ericsson.cms.sites.core.LogicalSite</code>
     *         objects
     */
    List<LogicalSite> getAllLogicalSites();

    /**
     * Gets tracking titles (if any) for a given master title.
     * 
     * @param titleId
     *            master title id
     * @return list of tracking titles (site copies)
     */
    List<Title> getSiteCopies(long titleId);

    /**
     * obtains a list of all of a master title tracking titles ( site title
     * copies ). These can also be originating sites (multiple deployment sites)
     * of which do not satisfy the conditions as the getSiteTitles method
     * satisfies below.
     * 
     * @param masterTitleId
     *            The master title id.
     * 
     * @return list of title ids or empty list if no site title copies are found
     *         for given master title id
     */
    List<Long> getSiteCopyIds(long masterTitleId);

    /**
     * get distribution site for a given distribution site title (site copy)
     * identifier.
     * 
     * @param titleId
     *            The distribution site title identifier.
     * 
     * @return distribution site or null if not found
     */
    DistributionSite getAssociatedDistributionSite(long titleId);

    /**
     * Get distribution site title given id
     * 
     * @param id
     *            The distribution site title id
     * @return distribution site title object
     */
    DistributionSiteTitle getDistributionSiteTitleById(long id);

    /**
     * Get distribution site title by master title id
     * 
     * @param masterTitleId
     *            The master title id
     * @return distribution site title object
     */
    DistributionSiteTitle getDistributionSiteTitle(long masterTitleId);

    /**
     * Get all or any distribution site associations for a given master title id
     * 
     * @param masterTitleId
     *            The master title id
     * @return list of distribution site associations
     */
    List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId);

    /**
     * Get all or any distribution site associations of one or more master
     * titles to specific site.
     * 
     * @param siteId
     *            The distribution site id
     * @param titleIds
     *            List of master title identifiers
     * @return list of distribution site associations
     */
    List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> titleIds);

    /**
     * Get all distribution site associations with the given status
     * 
     * @param status
     *            The distribution status
     * @return list of distribution site associations
     */
    List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status);

    /**
     * Retrieves a list of DistributionSiteTitle records associated with titles
     * distributed to a site and with the specified status.
     * 
     * @param siteId
     *            The id of the site to search for associations
     * @param status
     *            The status to search for associations
     * @return an empty list, or a list populated with the site title
     *         associations with the specified status for the specified site
     */
    List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId,
                    DistributionStatus status);

    /**
     * Gets the site title ids for a give distribution site where the status was
     * in the given distribution status
     * 
     * @param siteId
     *            the site id
     * @param status
     *            the status to search for associations
     * @return the list of site title ids which match the site title status
     */
    List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status);

    /**
     * Get ALL tracking site associations by site title status.
     * 
     * @param status
     *            The required tracking status.
     * @return a list of matching site titles. Empty list if no match is found.
     */
    List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status);

    /**
     * Returns the distribution site associations under the given logical site for the given master
     * titles.
     */
    List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId,
                    List<Long> masterTitleIds);

    /**
     * Get all tracking site associations
     * 
     * @param titleId
     *            The site title id
     * @return list of tracking site associations
     */
    List<TrackingSiteTitle> getTrackingSiteTitles(long titleId);

    /**
     * Get a tracking title associated to a given master title and tracking site
     * 
     * @param titleId
     *            The master title id
     * @param siteId
     *            The tracking site id
     * @return tracking site title
     */
    TrackingSiteTitle getTrackingSiteTitle(long titleId, int siteId);

    /**
     * Creates a logical site under tracking site.
     * 
     * @param logicalSite
     *            Logical Distribution site object
     * @return site object
     */
    LogicalSite createLogicalSite(LogicalSite logicalSite);

    /**
     * Creates a logical site with a Partner under tracking site.
     * 
     * @param logicalSite
     *            Logical Distribution site object
     * @param sitePartner
     *            Partner object to be associated with the logicalSite
     * @return site object
     */
    LogicalSite createLogicalSite(LogicalSite logicalSite, SitePartner sitePartner);

    /**
     * Creates a distribution site under logical site.
     * 
     * @param distributionSite
     *            Distribution site object
     * @param trackingSiteId
     *            tracking site id
     * @return site object
     */
    DistributionSite createDistributionSite(DistributionSite distributionSite, Integer trackingSiteId);

    /**
     * Creates a distribution site with a Partner under logical site.
     * 
     * @param distributionSite
     *            Distribution site object
     * @param trackingSiteId
     *            tracking site id
     * @param sitePartner
     *            Partner object
     * @return site object
     */
    DistributionSite createDistributionSite(DistributionSite distributionSite, Integer trackingSiteId,
                    SitePartner sitePartner);

    /**
     * Creates a tracking site under logical site.
     * 
     * @param targetSite
     *            target site object
     * @param logicalSiteId
     *            id of tracking site under which target site has to be created.
     * @return site object
     */
    TrackingSite createTrackingSite(TrackingSite targetSite, Integer logicalSiteId);

    /**
     * Associates tracking sites to a logical site. These tracking sites can be
     * distribution source sites, which will send data to specified logical
     * site. Please note that, this method will override site associations for
     * specified sites with this new site. So this has to be done carefully
     * 
     * @param trackingSiteIds
     *            list of tracking site ids
     * @param logicalSiteId
     *            logical site id
     * 
     */
    void associateTrackingSites(Set<Integer> trackingSiteIds, int logicalSiteId);

    /**
     * Associates logical site to tracking sites. Please note that, this method
     * will override already existing logical site associations on specified
     * sites with this new logical site. So, this has to be done carefully.
     * 
     * @param logicalSiteId
     *            Logical site id
     * @param trackingSiteIds
     *            list of distribution target site ids
     */
    void associateLogicalSite(int logicalSiteId, Set<Integer> trackingSiteIds);

    /**
     * Dissociate tracking site from given logical site.
     * 
     * @param logicalSiteId
     *            logical site id
     * @param trackingSiteId
     *            tracking site id
     */
    void dissociateTrackingSite(int logicalSiteId, int trackingSiteId);

    /**
     * Creates/updates the site
     * 
     * @param site
     *            <code>com.ericsson.cms.sites.core.entities.Site</code> instance
     * @return site object
     */
    Site save(Site site);

    /**
     * Creates/updates the site with a partner
     * 
     * @param site
     *            <code>com.ericsson.cms.sites.core.entities.Site</code> instance
     * @param sitePartner
     *            Partner object associated with an external id to the Site
     * @return sitePartner object
     */
    SitePartner save(Site site, SitePartner sitePartner);

    /**
     * Creates/updates the Site Properties Only, Leaving the relations unchanged
     * 
     * @param site
     *            <code>com.ericsson.cms.sites.core.entities.Site</code> instance
     * 
     * @return site <code>Site</code> instance
     */
    Site updateSiteProperties(Site site);

    /**
     * Creates/updates the SitePartner and associated Site Properties Only,
     * Leaving the relations unchanged
     * 
     * @param site
     *            <code>com.ericsson.cms.sites.core.entities.Site</code> instance
     * @param sitePartner
     *            Partner object associated with the Site
     * 
     * @return sitePartner <code>SitePartner</code> instance
     */
    SitePartner updateSitePartnerProperties(Site site, SitePartner sitePartner);

    /**
     * Deletes site.
     * 
     * @param siteId
     *            site id
     * @throws EntitiesAssociatedException
     *             if there are associated entities with the site and deletion
     *             not allowed
     */
    void delete(int siteId) throws EntitiesAssociatedException;

    /**
     * Marks a site as active.
     * 
     * @param siteId
     *            site id
     * @throws SiteManagementException
     *             if something goes wrong while activating site
     */
    void activate(int siteId) throws SiteManagementException;

    /**
     * Marks a site as active but does not cascade to site's child.
     * 
     * @param siteId
     *            site id
     * @throws SiteManagementException
     *             if something goes wrong while activating site
     */
    void activateNoCascade(int siteId) throws SiteManagementException;

    /**
     * Marks the site as inactive. This method will cascade to inactivate site's
     * child sites
     * 
     * @param siteId
     *            site id
     * @throws SiteManagementException
     *             if something goes wrong while inactivating site
     */
    void inactivate(int siteId) throws SiteManagementException;

    /**
     * Marks the site as inactive. This method does not affect it's child sites
     * 
     * @param siteId
     *            site id
     * @throws SiteManagementException
     *             if something goes wrong while inactivating site
     */
    void inactivateNoCascade(int siteId) throws SiteManagementException;

    /**
     * Returns template information for the distribution templates.
     */
    Set<TemplateInfo> getDistributionTemplatesInfo();
    
    /**
     * Returns only the names of the distribution templates.
     */
    Set<String> getDistributionTemplateNames();

    /**
     * This method targets given title to given set of sites. This method will
     * basically create site title entity instances for given sites. These
     * instances can be used for further updating status, adding errors etc.
     * 
     * @param titleId
     *            The master title id to target.
     * @param siteIds
     *            list of site ids for which site title will be created.
     * @return The set of sites associated
     * @throws SiteNotFoundException
     *             If unable to retrieve one of the site specified in the siteIds parameter.
     */
     Set<Site> target(long titleId, List<Integer> siteIds)throws SiteManagementException;

    /**
     * Retrieves the targeting rules for a title. This is a helper method
     * 
     * @param titleId
     *            The title id to target.
     * @return an instance of the TargetResult class with an array of
     *         automatically targeted sites, spanning both manual and dynamic
     *         tracking sites, and an array of the sites returned from the
     *         remove call.
     */
    TargetResult targetWithRules(long titleId);

    /**
     * This method distributes title to sites due for distribution.
     *
     * @param titleId the title Id
     * @throws SiteManagementException if something goes wrong.
     * @throws TitleValidationException if there are errors in content asset mapping and content asset scale on title
     */

    void distribute(long titleId) throws SiteManagementException, TitleValidationException;

    /**
     * This method distributes a given title to a given list of sites, However, it does not change the next distribution
     * time for the specified sites.
     * 
     * @param siteId
     *            The site id
     * @param titleId
     *            The title id
     * @throws SiteManagementException
     *             if something goes wrong.
     */
    void distributeImmediately(int siteId, List<Long> titleId) throws SiteManagementException;

    /**
     * This method distributes a given title to a given site, However, it does
     * not change the next distribution time.
     * 
     * @param titleId
     *            the title id
     * @throws SiteManagementException
     *             if something goes wrong or if site title record of given id
     *             is not found
     */
    void distributeImmediately(long titleId) throws SiteManagementException;

    /**
     * This method distributes ALL ready titles to a given site, without
     * changing next distribution time.
     * 
     * @param siteId
     *            the site id
     * @throws SiteManagementException
     *             if something goes wrong.
     */
    void distributeReadyTitlesImmediately(int siteId) throws SiteManagementException;

    /**
     * This method updates distribution site title status to <code>
     * In_Progress_DS_Distribution</code> This will be done in current TX
     * context.
     * 
     * @param siteTitleId
     *            site title id
     */
    void updateDistributionStatusInProgress(long siteTitleId);

    /**
     * This method updates distribution site title status to
     * <code>Failed</code> This will be done in current TX context.
     * 
     * @param siteTitleId
     *            site title id
     * @param detail
     *            entity representing error details
     */
    void updateDistributionStatusFailed(long siteTitleId, DistributionStatusDetail detail);

    /**
     * This method should be called ONLY and ONLY from JMS data source whenever
     * a feedback is received from underlying systems
     * 
     * @param siteId
     *            site id
     * @param titleId
     *            title id
     * @param trackingStatus
     *            tracking status info
     */
    void updateTrackingStatus(int siteId, long titleId, TrackingStatus trackingStatus);
    
    /**
     * Update the tracking status.
     * 
     * This method should be called ONLY and ONLY from JMS data source whenever
     * a feedback is received from underlying systems.
     * 
     * @param siteName
     *            the site name
     * @param titleId
     *            the title id
     * @param trackingStatus
     *            the tracking status
     */
    void updateTrackingStatus(String siteName, long titleId, TrackingStatus trackingStatus);

    /**
     * Despite the plural parameter name, takes a single master title id.
     */
    List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long titleIds);

    /**
     * updates distribution status from in status to Failed.
     * 
     * @param siteTitles
     *            the site titles
     */
    void updateTitlesStatusFromInProgressToFailed(List<DistributionSiteTitle> siteTitles);

    /**
     * Obtains number of titles targeted to a logical site.
     * 
     * @param logicalSiteId
     *            The site id.
     * @param masterTitleIds
     *            option list of ids to check the titles of interest. If this is
     *            null or empty then the ids are ignored.
     * @return -1 if the site does not exist.
     */
    int getMasterTitleCountOfLogicalSite(int logicalSiteId, List<Long> masterTitleIds);

    /**
     * Obtains number of titles targetd to a distribution site.
     * 
     * @param distributionSiteId
     *            The site id.
     * @param masterTitleIds
     *            option list of ids to check the titles of interest. If this is
     *            null or empty then the ids are ignored.
     * @return -1 if the site does not exist.
     */
    int getMasterTitleCountOfDistributionSite(int distributionSiteId, List<Long> masterTitleIds);

    /**
     * Returns a list of title ids targeted to a logical site.
     * 
     * @param logicalSiteId
     *            the logical site identifier.
     * @param offset
     *            determines start position for supplied page size
     * @param pageSize
     *            how many records needed
     * @param ascending
     *            if true, sort ascending
     * @param masterTitleIds
     *            option list of ids to check the titles of interest. If this is
     *            null or empty then the ids are ignored.
     * @return empty list if the site does not exist.
     */
    List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, int offset, int pageSize,
                    boolean ascending, List<Long> masterTitleIds);

    /**
     * Returns a list of title ids targeted to a distribution site.
     * 
     * @param distributionSiteId
     *            the site identifier.
     * @param offset
     *            determines start position for supplied page size
     * @param pageSize
     *            how many records needed
     * @param ascending
     *            if true, sort ascending
     * @param masterTitleIds
     *            option list of ids to check the titles of interest. If this is
     *            null or empty then the ids are ignored.
     * @return empty list if the site does not exist.
     */
    List<Long> getMasterTitleIdsOfDistributionSite(int distributionSiteId, int offset,
                    int pageSize, boolean ascending, List<Long> masterTitleIds);

    /**
     * Retrieves the per equipment status counts of all the active distribution
     * site copies of the given logical site. If logical site has child tracking
     * sites, it will be ignored. Only distribution site copies will be
     * considered.
     * 
     * @param logicalSiteId
     *            the logical site identifier
     * @param onlyActive
     *            only active titles
     * @param updatedAfter
     *            updated after a given date
     * @param updatedBefore
     *            updated before a given date
     * @return list of list containing [siteId,siteName,status,count]
     */
    List<List<?>> getAggDistStatusCountsOfLogicalSite(int logicalSiteId, boolean onlyActive,
                    long updatedAfter, long updatedBefore, List<Long> masterTitleIds);

    /**
     * Retrieves the per equipment status counts of all the active distribution
     * site copies of the given distribution site.
     * 
     * @param distributionSiteId
     *            the distribution site identifier
     * @param onlyActive
     *            only active titles
     * @param updatedAfter
     *            updated after a given date
     * @param updatedBefore
     *            updated before a given date
     * @return list of list containing [siteId,siteName,status,count]
     */
    List<List<?>> getAggDistStatusCountsOfDistributionSite(int distributionSiteId,
                    boolean onlyActive, long updatedAfter, long updatedBefore, List<Long> masterTitleIds);

    /**
     * Retrieves the per tracking site status counts of all the active tracking
     * titles in specified logical site
     * 
     * @param logicalSiteId
     *            id of the logical site
     * @param onlyActive
     *            indicate if only active titles should be included in the
     *            calculations
     * @param updatedAfter
     *            updated after a given date
     * @param updatedBefore
     *            updated before a given date
     * @return list of list containing [siteId,siteName,status,count]
     */
    List<List<?>> getAggTrackStatusCountsOfLogicalSite(int logicalSiteId, boolean onlyActive,
                    long updatedAfter, long updatedBefore, List<Long> masterTitleIds);

    /**
     * Retrieves the per tracking site status counts of all the active tracking
     * titles in specified distribution site
     * 
     * @param distributionSiteId
     *            id of the distribution site
     * @param onlyActive
     *            indicate if only active titles should be included in the
     *            calculations
     * @param updatedAfter
     *            updated after a given date
     * @param updatedBefore
     *            updated before a given date
     * @return list of list containing [siteId,siteName,status,count]
     */
    List<List<?>> getAggTrackStatusCountsOfDistributionSite(int distributionSiteId,
                    boolean onlyActive, long updatedAfter, long updatedBefore, List<Long> masterTitleIds);

    /**
     * Retrieves the list of distribution sites which has titles in error state
     * 
     * @param masterTitleIds
     *            optional list of master title ids
     * @return list of logical site ids
     */
    Set<Integer> getActiveDistributionSitesInError(List<Long> masterTitleIds);

    /**
     * Retrieves the list of tracking sites which has titles in error state
     * 
     * @param masterTitleIds
     *            optional list of master title ids
     * @return list of tracking site names (used to correlate user access
     *         security)
     */
    Set<String> getActiveTrackingSitesInError(List<Long> masterTitleIds);

    /**
     * This method checks whether the sites name is already used in any of the
     * sites or not.
     * 
     * @param siteName
     *            The site name.
     * @return true if the name is used in any other site else false.
     */
    boolean isSiteNameAlreadyUsed(String siteName);

    /**
     * Checks use of an external id within the given site type, unlike isSiteNameAlreadyUsed which
     * has no type scope.
     */
    boolean isExternalSiteIdAlreadyUsed(String externalId, SiteType siteType);

    /**
     * Get job associated with distribution site.
     * 
     * @param site
     *            Distribution site instance
     * @return job instance. Job instance count be null.
     */
    Job getTimerJob(DistributionSite site);

    /**
     * Get direct parent site id for a given title.
     * 
     * @param titleId
     *            The title id
     * @return The distribution site id. null if logical site has no
     *         distribution site
     */
    Integer getDistributionSiteId(Long titleId);

    /**
     * validates Distribution Site for Distribution.
     * 
     * @param distributionSite
     * @throws MissingInformationException
     *             if any required configuration is missing for automated
     *             distribution of the title to given site.
     */
    void validateDistributionSiteforDistribution(Site distributionSite);

    /**
     * This method validates title for distribution. This method checks whether
     * there is any already distributed title, any trailer missing etc.
     * 
     * @param dsTitle
     * @param masterTitleId
     * @param distributionSiteId
     * @throws MissingInformationException
     *             if any required configuration is missing for automated
     *             distribution of the title to given site.
     */
    void validateTitleforDistribution(DistributionSiteTitle dsTitle, long masterTitleId, int distributionSiteId);

    /**
     * Get a list of DistributionSiteTitle ids for given master title and site
     * names, having empty DepencyIds (meaning they can be distributed)
     * 
     * @param masterTitleId
     *            Master title id
     * @param siteNames
     *            Site names list
     * @return list of site title ids
     */
    List<Long> getSiteTitleIds(long masterTitleId, Set<String> siteNames);

    /**
     * Returns a list of distribution site titles ids, ordered by distribution
     * dependency for all distribution site titles belonging to a given master
     * title.
     * 
     * @param masterTitleId
     *            Master title id
     * @return list of site titles ids ordered by dependency
     */
    List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId);

    /**
     * Get a list of DistributionSiteTitle and their Id, which shares the given
     * master title consuming the same given tracking site
     * 
     * @param masterTitleId
     *            Master title id
     * @param trackingSiteId
     *            Tracking site id
     * @return list of site titles ids
     */
    Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long masterTitleId, String trackingSiteId);

    /**
     * Gets a list of all tracking sites.
     * 
     * @return list of tracking sites.
     */
    List<TrackingSite> getAllTrackingSites();

    /**
     * Checks if any MP site has any of the tracking sites defined or not.
     * 
     * @return true if at least one MP site has any of the tracking site
     *         defined, false otherwise.
     */
    Boolean hasMPWithTrackingSites();

    /**
     * Check if given SiteTitle id is for Media Path or not.
     * 
     * @param siteTitleId
     *            site title id
     * @return true if distribution site of given site title is of type Media
     *         Path.
     */
    Boolean isMediaPathSiteTitle(Integer siteTitleId);

    /**
     * Checks if there is any Site which has Title in Distribution Error or
     * Deployment Error for given masterTitleId
     * 
     * @param masterTitleId
     *            Master title Id
     * @return boolean value
     */
    boolean isDistributionOrDeploymentInError(long masterTitleId);

    /**
     * This API will return the most recently <code>pageSize</code> updated
     * SiteTitles ids. If <code>masterTitleIds</code> are supplied, it will
     * return ids first from those list.
     * 
     * @param siteId
     *            the site identifier
     * @param pageSize
     *            how many records needed
     * @param ascending
     *            if true, sort ascending
     * @param masterTitleIds
     *            option list of ids to check the titles of interest. If this is
     *            null or empty then the ids are ignored.
     * @return List<Long> list of site title ids
     */
    List<Long> getRecentDistributionActivity(int siteId, int pageSize, boolean ascending,
                    List<Long> masterTitleIds);

    /**
     * Restarts the distribution retry timer for some time to distribute
     * waiting_for_dependency titles.
     */
    void restartTimerForWaitingForDependencyTitles();

    /**
     * Gives the parent site ids of the specified site id.
     * 
     * @param siteId
     *            The site id.
     * @return The parent site ids.
     */
    List<Integer> getDependsOnSites(Integer siteId);

    /**
     * Gives the names of all sites having given site ids.
     * 
     * @param siteIds
     *            list of site ids.
     * @return The list of site names.
     */
    List<String> getSiteNamesBySiteIds(List<Integer> siteIds);

    /**
     * Gives list of sites with given list of site ids.
     * 
     * @param siteIds
     *            list of site ids
     * @return a list of sites
     */
    List<Site> getSitesByIds(List<Integer> siteIds);

    /**
     * Removes all distribution attempts for given site title id.
     * 
     * @param siteTitleId
     *            site title id.
     */
    void removeSiteTitleAttempts(Long siteTitleId);

    /**
     * Executes the action specified in rule for given site. If no rule is
     * configured on the site for such action, nothing will be done.
     * 
     * @param siteId
     *            site id for which rule needs to be checked.
     * @param masterTitleId
     *            id of the title for which action wil be performed if needed
     * @param action
     *            attribute name for the action. Only supported time_to_retry
     *            for now.
     */
    void executeActionOnFailure(Long siteId, Long masterTitleId, String action);

    /**
     * Updates the status for a Distribution Site Title and handles the
     * transition from Safeguard Check
     * 
     * @param siteTitleId
     * @param status
     * @param source
     */
    void updateDistributionStatus(long siteTitleId, DistributionStatus status, ITitleActionSource source);

    /**
     * This method distributes title to sites due for distribution.
     * 
     * @param distributionSiteTitle
     */
    void distributeImmediately(DistributionSiteTitle distributionSiteTitle);

    /**
     * Changes Aggregated status of distribution and offer site title depending
     * on the status and soft status of source site title.
     * 
     * @param distributionSiteTitle
     */
    void updateAggregatedDistributionStatus(DistributionSiteTitle distributionSiteTitle);

    /**
     * Updates aggregated distribution status of site title against given site
     * title id. Also, updates aggregated distribution status of ref title, if
     * there is any
     * 
     * @param distributionSiteTitleId
     */
    void updateAggregatedDistributionStatus(Long distributionSiteTitleId);

    /**
     * Return distribution site title by distribution site id and its master
     * title id, or it's ref title id
     * 
     * @param titleId
     *            master or refOfferId
     * @param distributionSiteId
     * @return distributionSiteTitle
     */
    DistributionSiteTitle getDistributionSiteTitle(int distributionSiteId, long titleId);

    /**
     * Same types as getDistributionSiteTitle(int, long) in swapped order; overload choice depends
     * on argument types, so swapping int and long arguments silently calls the other method.
     */
    DistributionSiteTitle getDistributionSiteTitle(long titleId, int distributionSiteId);

    /**
     * Gives the id's of site titles for the given master title id and site ids.
     * 
     * @param masterTitleId
     * @param siteIds
     * @return list of distribution site title ids
     */
    List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIds);

    /**
     * get distribution site using it's id
     * 
     * @param siteId
     */
    DistributionSite getDistributionSite(int siteId);

    /**
     * This method updates distribution site title status to
     * <code>CHECKED_OUT</code> This will be done in current TX context.
     * 
     * @param siteTitleId
     *            site title id
     * @param distributionFailureInfo
     *            distributionFailureInfo failure information
     * @param source
     */
    void updateDistributionStatusFailed(long siteTitleId, DistributionFailureInfo distributionFailureInfo, ITitleActionSource source);

    /**
     * Get all site ids of active distribution sites for given title id
     * matching given site title status
     * 
     * @param titleId
     * @param status
     */
    List<Integer> getActiveSiteIdsByTitleAndStatus(long titleId, DistributionStatus status);

    /**
     * handles scheduling of Journals and jobs requires for given site
     * 
     * @param oldSite
     * @param distributionSite
     */
    void handleDistributionOptionChanges(DistributionSite oldSite, DistributionSite distributionSite);

    /**
     * Selects offer site titles related to the given source site titles on sites that enable
     * partial distribution.
     */
    List<DistributionSiteTitle> getOfferTitlesOnSiteEnablePartialDistribution(List<DistributionSiteTitle> sourceSiteTitles);
}
