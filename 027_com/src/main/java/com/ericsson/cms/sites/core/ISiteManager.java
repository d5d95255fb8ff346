/*
 * Declares the local EJB contract for managing sites and the titles placed on them. It covers
 * looking up logical, distribution and tracking sites; creating, saving, activating, inactivating
 * and deleting them; targeting master titles to sites; distributing site titles; and recording
 * their status. It also offers paged id lists, counts and aggregate status rows for reporting.
 * Callers pass int site ids and long title ids. The DistributionStatus and TrackingStatus written
 * by the update methods are the same enum types the by-status queries filter on. Several
 * operations declare SiteManagementException or EntitiesAssociatedException as checked failures.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface ISiteManager {

    Site getSite(int siteId);

    Site getSiteByName(String siteName);

    List<Site> getSitesByExternalId(String externalId);

    List<Site> getAllSites();

    List<Site> getTopLevelSites();

    List<DistributionSite> getAllDistributionSites();

    List<DistributionSite> getActiveDistributionSites();

    /**
     * includeSiteId is a boxed Integer, so callers may pass null; the no-argument
     * getAllTrackingSites overload further down takes nothing.
     */
    List<TrackingSite> getAllTrackingSites(Integer includeSiteId);

    List<TrackingSite> getShareableTrackingSites(int siteId);

    /**
     * Returns full Title entities, while getSiteCopyIds returns only their long ids for the same
     * titleId.
     */
    List<Title> getSiteCopies(long titleId);
    List<Long> getSiteCopyIds(long titleId);

    DistributionSite getAssociatedDistributionSite(long titleId);

    DistributionSiteTitle getDistributionSiteTitleById(final long distSiteTitleId);

    DistributionSiteTitle getDistributionSiteTitle(long titleId);

    List<DistributionSiteTitle> getDistributionSiteTitles(long titleId);

    List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> filterTitleIds);

    List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status);

    List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status);

    List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status);

    List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status);

    List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int siteId, List<Long> filterTitleIds);

    List<TrackingSiteTitle> getTrackingSiteTitles(long titleId);

    TrackingSiteTitle getTrackingSiteTitle(long titleId, int siteId);

    LogicalSite createLogicalSite(LogicalSite logicalSite);

    /**
     * Same as the single-argument overload but also takes a SitePartner.
     */
    LogicalSite createLogicalSite(LogicalSite logicalSite, SitePartner partner);

    /**
     * Answers with a plain boolean rather than throwing, so what to do at the licence limit is
     * left to the caller.
     */
    boolean hasReachedMaxLicensedDistributionSites();

    /**
     * parentId is boxed and may be null; the overload below also takes a SitePartner.
     */
    DistributionSite createDistributionSite(DistributionSite distributionSite, Integer parentId);

    DistributionSite createDistributionSite(DistributionSite distributionSite, Integer parentId, SitePartner partner);

    boolean hasReachedMaxLicensedTrackingSites();

    TrackingSite createTrackingSite(TrackingSite trackingSite, Integer parentId);

    /**
     * Takes a set of tracking site ids for one distribution site, while dissociateTrackingSite
     * removes a single pair.
     */
    void associateTrackingSites(Set<Integer> trackingSiteIds, int distSiteId);

    void dissociateTrackingSite(int distributionSiteId, int trackingSiteId);

    Site save(Site site);

    /**
     * Unlike save(Site), this returns the SitePartner rather than the Site.
     */
    SitePartner save(Site site, SitePartner partner);

    Site updateSiteProperties(Site site);

    SitePartner updateSitePartnerProperties(Site site, SitePartner partner);

    /**
     * delete(int) and the deprecated delete(long) differ only by parameter type: an int argument
     * selects this site deletion, a long one selects title deletion.
     */
    void delete(int siteId) throws EntitiesAssociatedException;

    void activate(int siteId) throws SiteManagementException;

    /**
     * Each activate and inactivate has a NoCascade twin with the same signature and checked
     * exception.
     */
    void activateNoCascade(int siteId) throws SiteManagementException;

    void inactivate(int siteId) throws SiteManagementException;

    void inactivateNoCascade(int siteId) throws SiteManagementException;

    Set<TemplateInfo> getDistributionTemplatesInfo();

    Set<String> getDistributionTemplateNames();

    Title createSiteCopy(long masterTitleId, int distSiteId) throws SiteManagementException;

    /**
     * Takes an explicit list of site ids and declares a checked exception; targetWithRules takes
     * only the master title id and reports through TargetResult instead.
     */
    Set<Site> target(long masterTitleId, List<Integer> siteIds) throws SiteManagementException;

    TargetResult targetWithRules(long masterTitleId);

    @Deprecated
    void distribute(int distSiteId, List<Long> titleIds) throws SiteManagementException;
    /**
     * distribute(long) and the deprecated distribute(int, List) are told apart by parameter types,
     * so a site id must be passed as an int.
     */
    void distribute(long siteTitleId) throws SiteManagementException;
    void distributeImmediately(long pmmId) throws SiteManagementException;
    void distributeImmediately(int distSiteId, List<Long> titleIds) throws SiteManagementException;
    void distributeReadyTitlesImmediately(int siteId) throws SiteManagementException;

    void updateDistributionStatus(long siteTitleId, DistributionStatus status);

    /**
     * Tracking status is addressed either by site id and pmm id, or by media path name and title
     * id in the overload below.
     */
    void updateTrackingStatus(int siteId, long pmmId, TrackingStatus status);

    void updateTrackingStatus(String siteMediaPathName, long titleId, TrackingStatus status);

    void updateTitlesStatusFromInProgressToFailed();

    /**
     * Returns failures as a map from each Title to its Exception instead of declaring a checked
     * exception.
     */
    Map<Title, Exception> purgeSiteTitles(long masterTitleId);

    @Deprecated
    void delete(long masterTitleId);
    void deleteTitle(long masterTitleId);

    void deleteTrackingSiteTitle(long masterTitleId, int trackingSiteId);

    /**
     * masterTitleId is an int here, while every other master title id in this interface is a long.
     */
    void deleteTrackingSiteTitles(int masterTitleId, int distributionSiteId);

    List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long masterTitleId);

    int getMasterTitleCountOfLogicalSite(int siteId, List<Long> filterMasterTitleIds);

    int getMasterTitleCountOfDistributionSite(int siteId, List<Long> filterMasterTitleIds);

    /**
     * offset and limit select a page of ids, and ascending picks the sort direction.
     */
    List<Long> getMasterTitleIdsOfLogicalSite(int siteId, int offset, int limit, boolean ascending, List<Long> filterMasterTitleIds);

    List<Long> getMasterTitleIdsOfDistributionSite(int siteId, int offset, int limit, boolean ascending, List<Long> filterMasterTitleIds);

    /**
     * Each inner list is a row of mixed-typed values, hence List<?>; startTime and endTime are
     * epoch-style longs.
     */
    List<List<?>> getAggDistStatusCountsOfLogicalSite(int siteId, boolean includeMediaPath, long startTime,
                                                      long endTime, List<Long> filterMasterTitleIds);

    List<List<?>> getAggDistStatusCountsOfDistributionSite(int siteId, boolean includeMediaPath, long startTime,
                                                           long endTime, List<Long> filterMasterTitleIds);

    List<List<?>> getAggTrackStatusCountsOfLogicalSite(int siteId, boolean includeMediaPath, long startTime, long endTime, List<Long> filterMasterTitleIds);

    List<List<?>> getAggTrackStatusCountsOfDistributionSite(int siteId, boolean includeMediaPath, long startTime, long endTime, List<Long> filterMasterTitleIds);
    
    /**
     * Distribution sites in error come back as Integer ids, while the tracking variant below
     * returns String values.
     */
    Set<Integer> getActiveDistributionSitesInError(List<Long> filterMasterTitleIds);

    Set<String> getActiveTrackingSitesInError(List<Long> filterMasterTitleIds);

    boolean isSiteNameAlreadyUsed(String newName);

    boolean isExternalSiteIdAlreadyUsed(String newGroupId, SiteType type);

    Job getTimerJob(DistributionSite distSite);

	/**
	 * Returns a boxed Integer; the parameter is named sideTitleId.
	 */
	Integer getDistributionSiteId(Long sideTitleId);
	
	/**
	 * Both validate methods return void and declare no checked exception.
	 */
	void validateDistributionSiteforDistribution(final Site iSite);

	void validateTitleforDistribution(final DistributionSiteTitle iSiteTitle, final long iMasterTitleId, final int iSiteid);
	
    List<Long> getSiteTitleIds(long masterTitleId, Set<String> distGroups);
    List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId);

    /**
     * Maps Integer keys to Long site title ids for the tracking site named iSiteName.
     */
    Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long masterTitleId, String iSiteName);

	List<TrackingSite> getAllTrackingSites();

	/**
	 * Returns a boxed Boolean, as does isMediaPathSiteTitle.
	 */
	Boolean hasMPWithTrackingSites();
	
	Boolean isMediaPathSiteTitle(Integer iTitleId);
	
	boolean isDistributionOrDeploymentInError(long titleId);

    List<String> getAllGroupNamesByTemplate(String templateName);

    /**
     * Paged like the master title id queries: offset, limit, ascending, optional filter.
     */
    List<Long> getRecentDistributionActivity(int offset, int limit, boolean ascending, List<Long> filterMasterTitleIds);

    void deleteDistributionSiteTitles(int distSiteId);	

    void restartTimerForWaitingForDependencyTitles();

    List<Integer> getDependsOnSites(Integer siteId);

    void updateSitesGraph(DistributionSite site, boolean updateTitles);
}
