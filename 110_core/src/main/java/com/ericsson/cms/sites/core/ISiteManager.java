/*
 * Declares the local service contract for sites and the titles placed on them. It covers lookup
 * and creation of distribution, tracking and logical sites, linking tracking sites to logical
 * ones, and saving, activating and deleting sites. It also covers reading and changing the
 * distribution and tracking status of per-site title copies. Targeting methods pick the sites a
 * title goes to, the distribute family starts delivery, and the count, id and aggregate queries
 * feed status reporting filtered by folder ids and time range. Most methods identify a title by a
 * long id and a site by an int id.
 */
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
 * As an EJB local business interface it serves callers in the same application, and arguments and
 * results pass by reference, so a caller that changes a returned entity changes the very object
 * the bean handed out.
 */
@Local
public interface ISiteManager {

	public Site getSite(int siteId);

	public Site getSiteByName(String siteName);

	/**
	 * Returns a list, so callers must cope with several sites sharing one external id, or with
	 * none.
	 */
	public List<Site> getSitesByExternalId(String siteExternalId);

	public List<Site> getAllSites();

	public List<Site> getTopLevelSites();

	public List<DistributionSite> getAllDistributionSites();

	/**
	 * Interface methods are implicitly public, so leaving out the modifier here and on later
	 * methods changes nothing.
	 */
	List<DistributionSite> getActiveDistributionSites();

	/**
	 * The boxed Integer lets a caller pass null as the site to exclude, unlike
	 * getShareableTrackingSites, whose int cannot be null; the no-argument overload further down
	 * takes no exclusion.
	 */
	public List<TrackingSite> getAllTrackingSites(Integer excludeSiteId);

	public List<TrackingSite> getShareableTrackingSites(int excludeSiteId);

	public List<LogicalSite> getAllLogicalSites();

	public List<Title> getSiteCopies(long titleId);

	/**
	 * Same lookup key as getSiteCopies, but answers only the ids, for callers that need no Title
	 * objects.
	 */
	public List<Long> getSiteCopyIds(long titleId);

	public DistributionSite getAssociatedDistributionSite(long titleId);

	public DistributionSiteTitle getDistributionSiteTitleById(long id);

	public DistributionSiteTitle getDistributionSiteTitle(long titleId);

	/**
	 * This overload takes one long; the next one narrows to one site and a list of title ids.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitles(long titleId);

	public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> titleIds);

	public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status);

	public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status);

	public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status);

	public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status);

	public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId, List<Long> titleIds);

	public List<TrackingSiteTitle> getTrackingSiteTitles(long titleId);

	public TrackingSiteTitle getTrackingSiteTitle(long titleId, int siteId);

	public LogicalSite createLogicalSite(LogicalSite logicalSite);

	public LogicalSite createLogicalSite(LogicalSite logicalSite, SitePartner partner);

	/**
	 * partnerId is boxed and so may be null; the three-argument form also receives a SitePartner
	 * alongside it.
	 */
	public DistributionSite createDistributionSite(DistributionSite distributionSite, Integer partnerId);

	public DistributionSite createDistributionSite(DistributionSite distributionSite, Integer partnerId, SitePartner partner);

	public TrackingSite createTrackingSite(TrackingSite trackingSite, Integer partnerId);

	public void associateTrackingSites(Set<Integer> trackingSiteIds, int logicalSiteId);

	/**
	 * Takes the same two values as associateTrackingSites but in the opposite order; the types
	 * differ, so swapped arguments fail to compile.
	 */
	public void associateLogicalSite(int logicalSiteId, Set<Integer>trackingSiteIds);

	/**
	 * final on an interface parameter binds no implementing class; each implementation decides for
	 * itself.
	 */
	public void dissociateTrackingSite(int logicalSiteId, final int trackingSiteId);


	/*****************************************************************************************
	 * Saves non-type-specific properties only (across Site and all subtypes)
	 *****************************************************************************************/
	public Site save(Site site);

	/*****************************************************************************************
	 * Saves the properties of SitePartner for site.siteId
	 *****************************************************************************************/
	public SitePartner save(final Site site, final SitePartner partner);
	
	/*****************************************************************************************
	 * Updates the type-independent properties of a Site
	 *****************************************************************************************/
	public Site updateSiteProperties(Site newSiteIn);
	
	/*****************************************************************************************
	 * Updates the properties of a SitePartner
	 *****************************************************************************************/
	public SitePartner updateSitePartnerProperties(final Site site, final SitePartner partner);

	public void delete(int siteId);

	public void activate(int siteId);

	public void activateNoCascade(int siteId);

	public void inactivate(int siteId);

	public void inactivateNoCascade(int siteId);

	public Set<TemplateInfo> getDistributionTemplatesInfo();

	public Set<String> getDistributionTemplateNames();

	public List<Long> getDependencySiteTitleIds(DistributionSiteTitle distributionSiteTitle);

	/**
	 * @param titleId
	 * @param groupIds
	 *          - logical group Id list. if NULL, no rules
	 * @return set of target sites on which the title is ready "AFTER" TargetEnvelope distribution
	 */
	public Set<Site> target(long titleId, List<Integer> groupIds);

	/**
	 * targetWithRules: target a title onto the group chain and then immediately trigger the target engine.
	 * the rules set on the DistributionSiteGroups in the chain will govern what target sites will be.
	 * @param titleId - the title to be targeted
	 * @return TargetResult containing the old and new target sites
	 */
	public TargetResult targetWithRules(long titleId);

	/**
	 * This form takes a title id while the two-argument form takes a distribution site title id;
	 * both are long, so passing one id where the other is meant still compiles.
	 */
	public void distribute(long titleId) throws TitleValidationException;

	public void distribute(long distributionSiteTitleId, boolean titleConfigChanged) throws TitleValidationException;

	/**
	 * Like both distribute overloads it declares the checked TitleValidationException, which the
	 * distributeImmediately overloads below do not.
	 */
	public void requestToDistribute(long titleId, boolean immediate) throws TitleValidationException;

	public void distributeImmediately(long titleId);

	void distributeImmediately(long titleId, Map<String, String> siteParam);

	public void distributeImmediately(int siteId, List<Long> titleIds);

    /**
     * Find ready titles for the distribution site immediately
     * 
     * @param distributionSiteId - The ID of the target distribution site 
     */
	public void distributeReadyTitlesImmediately(int distributionSiteId);

	public void updateDistributionStatusInProgress(long titleId);

	/**
	 * Failure is reported here with a DistributionStatusDetail; the overload further down takes a
	 * DistributionFailureInfo plus an action source instead.
	 */
	public void updateDistributionStatusFailed(long titleId, DistributionStatusDetail statusDetail);

	public void updateTrackingStatus(int siteId, long titleId, TrackingStatus status);

	/**
	 * Same update as the previous method, but the site is named by a String rather than an int id.
	 */
	public void updateTrackingStatus(String siteName, long titleId, TrackingStatus status);

	public void updateTitlesStatusFromInProgressToFailed(List<DistributionSiteTitle> titles);

	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long titleId);

	public int getMasterTitleCountOfLogicalSite(int siteId, List<Long> folderIds);

	public int getMasterTitleCountOfDistributionSite(int siteId,List<Long> folderIds);

	/**
	 * Pairs with getMasterTitleCountOfLogicalSite for the same site and folderIds: the count gives
	 * the total, while start and limit select a slice of the ids.
	 */
	public List<Long> getMasterTitleIdsOfLogicalSite(int siteId, int start, int limit, boolean selectable, List<Long> folderIds);

	public List<Long> getMasterTitleIdsOfDistributionSite(int siteId,int start, int max, boolean selectable, List<Long>folderIds);

	/**
	 * Rows come back as untyped List<Object>, so callers depend on the column order the
	 * implementation produces; beginTime and endTime are plain longs whose unit the type does not
	 * state.
	 */
	public List<List<Object>> getAggDistStatusCountsOfLogicalSite(int portalSiteId, boolean selectable, long beginTime,
			long endTime, List<Long> folderIds);

	public List<List<Object>> getAggDistStatusCountsOfDistributionSite(int siteId, boolean selectable, long beginTime,
			long endTime, List<Long> folderIds);

	public List<List<Object>> getAggTrackStatusCountsOfLogicalSite(int portalSiteId, boolean selectable, long beginTime,
			long endTime, List<Long> folderIds);

	public List<List<Object>> getAggTrackStatusCountsOfDistributionSite(int siteId, boolean selectable, long beginTime,
			long endTime, List<Long> folderIds);

	public Set<Integer> getActiveDistributionSitesInError(List<Long> folderIds);

	/**
	 * Sites in error are answered as int ids for distribution sites but as String values for
	 * tracking sites.
	 */
	public Set<String> getActiveTrackingSitesInError(List<Long> folderIds);

	public boolean isSiteNameAlreadyUsed(String name);

	public boolean isExternalSiteIdAlreadyUsed(String externalId, SiteType siteType);

	public Job getTimerJob(DistributionSite distributionSite);

	/**
	 * Returns a boxed Integer, so callers must allow for null before unboxing.
	 */
	public Integer getDistributionSiteId(Long titleId);

	public void validateDistributionSiteforDistribution(Site distributionSite);

	/**
	 * Besides the site title it takes the video size and a system cap as plain numbers; the caller
	 * supplies both.
	 */
	public void validateTitleforDistribution(DistributionSiteTitle distributionSiteTitle, long videoSize, int systemCap);

	public List<Long> getSiteTitleIds(long titleId, Set<String> environment);

	public List<Long> getSiteTitleIdsInDependencyOrder(long titleId);

	public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long masterTitleId, String shareLocation);

	/**
	 * Overload with no site to exclude, unlike the Integer variant above.
	 */
	public List<TrackingSite> getAllTrackingSites();

	public boolean isDistributionOrDeploymentInError(long titleId);

	/**
	 * @return list of master titleIds
	 */
	public List<Long> getRecentDistributionActivity(int siteId, int duration, boolean selectable, List<Long> folderIds);

	public void restartTimerForWaitingForDependencyTitles();

	/**
	 * Takes a boxed Integer, so a null site id can reach the implementation.
	 */
	List<Integer> getDependsOnSites(Integer siteId);

	List<String> getSiteNamesBySiteIds(List<Integer> siteIds);

	List<Site> getSitesByIds(List<Integer> siteIds);

	public void removeSiteTitleAttempts(Long siteTitleId);

	public void executeActionOnFailure(Long siteOfferTitleId, Long offerElementId, String failureMessage);

	/**
	 * Three overloads share this name: this one records who caused the change through
	 * ITitleActionSource, and the two below drop the source or work on an already loaded
	 * DistributionSiteTitle.
	 */
	public void updateDistributionStatus(long titleId, DistributionStatus status, ITitleActionSource source);

	/** As above, without an action source (distribution time-out). */
	public void updateDistributionStatus(long titleId, DistributionStatus status);

	/** Puts a site title back to IN_PROGRESS for a retry; any other status is refused. */
	public void updateDistributionStatus(DistributionSiteTitle siteTitle, DistributionStatus status);

	public void distributeImmediately(DistributionSiteTitle distributionSiteTitle);

	Map<String, String> getDistSiteConfParams(int siteId);

	void distributeImmediately(DistributionSiteTitle distributionSiteTitle,
			Map<String, String> param);

	void updateAggregatedDistributionStatus(DistributionSiteTitle distributionSiteTitle);

	void updateAggregatedDistributionStatus(Long masterId);

	/**
	 * This overload and the next differ only in parameter order, and Java picks by argument types:
	 * an int then a long calls this one, a long then an int calls the next, and two int arguments
	 * are ambiguous and do not compile.
	 */
	DistributionSiteTitle getDistributionSiteTitle(int siteId, long titleId);
	
	public DistributionSiteTitle getDistributionSiteTitle(long masterTitleId, int siteId);

	/**
	 * siteIdSet limits the answer to site titles of the given sites for that master title.
	 */
	List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIdSet);

	public DistributionSite getDistributionSite(int id);

	/**
	 * Failure overload that carries both a DistributionFailureInfo and the ITitleActionSource
	 * behind the change.
	 */
	public void updateDistributionStatusFailed(long titleId, DistributionFailureInfo failureInfo, ITitleActionSource source);

	public List<Integer> getActiveSiteIdsByTitleAndStatus(long masterTitleId, DistributionStatus status);

	public void handleDependsOnAndDistributionOptionChanges(DistributionSite oldSite, DistributionSite distributionSite);

    public List<DistributionSiteTitle> getOfferTitlesOnSiteEnablePartialDistribution(List<DistributionSiteTitle> dstSiteTitles);

	/**
	 * Takes a boxed Long distribution site title id, not a master title id.
	 */
	void toReleaseDistributionLockAndTryReDistribute(Long dstSiteTitleId);

	/** Deletes a site copy (its tracking copies, its distribution site title and the title); the device handlers call it. */
	void deleteTitle(long localTitleId);

	/** Purges every site copy of a master title; per-copy failures come back keyed by the copy. */
	Map<Title, Exception> purgeSiteTitles(long masterTitleId);
}
