/*
 * Exposes the site-management operations to remote EJB clients by forwarding each call to a local
 * ISiteManager instance. The constructor looks up that delegate once and stores it in the only
 * field. Each public method then passes its arguments through unchanged and hands back the
 * delegate's result, or lets the delegate's exceptions propagate. No public method adds
 * validation, caching or error translation, so behaviour on null, empty or unknown ids is whatever
 * the delegate does. Calls need no particular order, because the facade keeps no state beyond the
 * delegate reference.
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
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.hibernate.Session;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;

/**
 * Stateless session bean with ISiteManagerRemote as its remote view. The container may create
 * several instances, and each one runs the constructor and so does its own delegate lookup.
 */
@Stateless(mappedName = "cms/SiteManagerRemote/remote")
@Remote(ISiteManagerRemote.class)
public class SiteManagerRemote implements ISiteManagerRemote
{
    /**
     * Receives every business call. It is assigned once in the constructor and never reassigned
     * here, so every method depends on that lookup having produced a usable instance.
     */
    private ISiteManager siteManager;

    public SiteManagerRemote()
    {
        super();
        // Resolves the local site manager by name and interface type. If this yields null, each
        // business method fails with a NullPointerException at its first delegation rather than
        // here.
        this.siteManager = InjectionUtil.injectInstance("/cms/SiteManager/local", ISiteManager.class);
    }

    @Override
    public Site getSite(int siteId)
    {
        // No range check is made here, so a zero or negative id reaches the delegate as is.
        return this.siteManager.getSite(siteId);
    }

    @Override
    public Site getSiteByName(String siteName)
    {
        // The name is passed without trimming or a null check, so case and whitespace handling are
        // the delegate's.
        return this.siteManager.getSiteByName(siteName);
    }

    @Override
    public List<Site> getSitesByExternalId(String externalId)
    {
        // The list is returned as the delegate built it, with no copy, filter or sort added here.
        return this.siteManager.getSitesByExternalId(externalId);
    }

    @Override
    public List<Site> getAllSites()
    {
        return this.siteManager.getAllSites();
    }

    @Override
    public List<Site> getTopLevelSites()
    {
        return this.siteManager.getTopLevelSites();
    }

    @Override
    public List<DistributionSite> getAllDistributionSites()
    {
        return this.siteManager.getAllDistributionSites();
    }

    @Override
    public List<DistributionSite> getActiveDistributionSites()
    {
        return this.siteManager.getActiveDistributionSites();
    }

    @Override
    public List<TrackingSite> getShareableTrackingSites(int distributionSiteId)
    {
        // The argument is a distribution site id, and the result lists tracking sites, so the two
        // id spaces must not be mixed.
        return this.siteManager.getShareableTrackingSites(distributionSiteId);
    }
    
    @Override
    public List<Title> getSiteCopies(long masterTitleId)
    {
        return this.siteManager.getSiteCopies(masterTitleId);
    }
    
    @Override
    public List<Long> getSiteCopyIds(long masterTitleId)
    {
        // This returns only ids for the same master title as getSiteCopies. Each is a separate
        // delegate call, so two calls in a row can disagree if data changes in between.
        return this.siteManager.getSiteCopyIds(masterTitleId);
    }

    @Override
    public DistributionSite getAssociatedDistributionSite(long localTitleId)
    {
        // The argument is a local title id, not a master title id. Both are long, so the compiler
        // cannot catch a mix-up between the two.
        return this.siteManager.getAssociatedDistributionSite(localTitleId);
    }

    @Override
    public DistributionSiteTitle getDistributionSiteTitleById(long dstId)
    {
        // The argument is the site-title's own id, while the one-argument getDistributionSiteTitle
        // takes a local title id. Both are long, so passing the wrong one compiles silently.
        return this.siteManager.getDistributionSiteTitleById(dstId);
    }

    @Override
    public DistributionSiteTitle getDistributionSiteTitle(long localTitleId)
    {
        return this.siteManager.getDistributionSiteTitle(localTitleId);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId)
    {
        return this.siteManager.getDistributionSiteTitles(masterTitleId);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> partnerIds)
    {
        // This overload differs from the master-title one by arity: an int site id plus a partner
        // id list.
        return this.siteManager.getDistributionSiteTitles(siteId, partnerIds);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status)
    {
        return this.siteManager.getDistributionSiteTitlesByStatus(status);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status)
    {
        return this.siteManager.getDistributionSiteTitlesBySiteAndStatus(siteId, status);
    }

    @Override
    public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status)
    {
        // Same arguments as the entity-returning variant above, but only ids come back.
        return this.siteManager.getDistributionSiteTitleIdsBySiteAndStatus(siteId, status);
    }

    @Override
    public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status)
    {
        return this.siteManager.getTrackingSiteTitlesByStatus(status);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId, List<Long> partnerIds)
    {
        return this.siteManager.getDistributionSiteTitlesOfLogicalSite(logicalSiteId, partnerIds);
    }

    @Override
    public List<TrackingSiteTitle> getTrackingSiteTitles(long localTitleId)
    {
        return this.siteManager.getTrackingSiteTitles(localTitleId);
    }

    @Override
    public TrackingSiteTitle getTrackingSiteTitle(long localTitleId, int trackingSiteId)
    {
        // The order is local title id first, tracking site id second, the reverse of
        // updateTrackingStatus(int, long, ...). With two int variables both orders compile, so a
        // swap goes unnoticed.
        return this.siteManager.getTrackingSiteTitle(localTitleId, trackingSiteId);
    }

    @Override
    public LogicalSite createLogicalSite(LogicalSite site)
    {
        return this.siteManager.createLogicalSite(site);
    }

    @Override
    public LogicalSite createLogicalSite(LogicalSite site, SitePartner sitePartner)
    {
        return this.siteManager.createLogicalSite(site, sitePartner);
    }

    @Override
    public DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId)
    {
        // parentSiteId is an Integer, so null can be passed and is forwarded as is.
        return this.siteManager.createDistributionSite(site, parentSiteId);
    }

    @Override
    public DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId, SitePartner sitePartner)
    {
        // Same as the two-argument form, but a SitePartner is also handed to the delegate.
        return this.siteManager.createDistributionSite(site, parentSiteId, sitePartner);
    }

    @Override
    public TrackingSite createTrackingSite(TrackingSite site, Integer parentSiteId)
    {
        return this.siteManager.createTrackingSite(site, parentSiteId);
    }

    @Override
    public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId)
    {
        // Because the ids arrive as a Set, duplicates cannot reach the delegate.
        this.siteManager.associateTrackingSites(trackingSiteIds, distributionSiteId);
    }

    @Override
    public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId)
    {
        this.siteManager.dissociateTrackingSite(trackingSiteId, distributionSiteId);
    }

    @Override
    public Site save(Site site)
    {
        return this.siteManager.save(site);
    }

    @Override
    public SitePartner save(Site site, SitePartner sitePartner)
    {
        // Unlike the one-argument save, this overload returns the SitePartner rather than the
        // Site.
        return this.siteManager.save(site, sitePartner);
    }

    @Override
    public Site updateSiteProperties(Site site)
    {
        return this.siteManager.updateSiteProperties(site);
    }

    @Override
    public SitePartner updateSitePartnerProperties(Site site, SitePartner sitePartner)
    {
        return this.siteManager.updateSitePartnerProperties(site, sitePartner);
    }

    @Override
    public void delete(int siteId) throws EntitiesAssociatedException
    {
        // The checked EntitiesAssociatedException is not caught here, so callers receive it
        // exactly as the delegate throws it.
        this.siteManager.delete(siteId);
    }

    public void deleteTitle(long localTitleId)
    {
        this.siteManager.deleteTitle(localTitleId);
    }

    public Map<Title, Exception> purgeSiteTitles(long masterTitleId)
    {
        // The title-to-exception map is returned without inspection. Nothing here rethrows its
        // entries, so callers must examine the map themselves.
        return this.siteManager.purgeSiteTitles(masterTitleId);
    }

    @Override
    public void activate(int siteId) throws SiteManagementException
    {
        // Any SiteManagementException passes straight through. activateNoCascade below is the
        // separate entry point for the non-cascading variant.
        this.siteManager.activate(siteId);
    }

    @Override
    public void inactivate(int siteId) throws SiteManagementException
    {
        this.siteManager.inactivate(siteId);
    }

    @Override
    public Set<TemplateInfo> getDistributionTemplatesInfo()
    {
        return this.siteManager.getDistributionTemplatesInfo();
    }

    @Override
    public Set<String> getDistributionTemplateNames()
    {
        return this.siteManager.getDistributionTemplateNames();
    }

    @Override
    public Set<Site> target(long masterTitleId, List<Integer> siteIds) throws SiteManagementException
    {
        // The site ids are forwarded in the caller's order. The result is a Set as the delegate
        // returns it.
        return this.siteManager.target(masterTitleId, siteIds);
    }

    @Override
    public TargetResult targetWithRules(long masterTitleId)
    {
        // Only the master title id is passed, so the choice of sites rests entirely with the
        // delegate.
        return this.siteManager.targetWithRules(masterTitleId);
    }

    @Override
    public void distribute(long localTitleId) throws TitleValidationException
    {
        // distribute(long, boolean) below is a separate overload chosen by arity. Its long
        // argument is named as a distribution site title id, not a local title id.
        this.siteManager.distribute(localTitleId);
    }

    @Override
    public void distributeImmediately(long localTitleId) throws SiteManagementException
    {
        // This is one of five distributeImmediately overloads. Only this one and the (int, List)
        // form declare SiteManagementException; the others declare no checked exception.
        this.siteManager.distributeImmediately(localTitleId);
    }

    @Override
    public void distributeImmediately(int siteId, List<Long> localTitleIds) throws SiteManagementException
    {
        this.siteManager.distributeImmediately(siteId, localTitleIds);
    }
    
    @Override
    public void distributeReadyTitlesImmediately(int siteId) throws SiteManagementException
    {
        // Takes only a site id, so the set of titles involved is decided by the delegate.
        this.siteManager.distributeReadyTitlesImmediately(siteId);
    }

    @Override
    public void updateDistributionStatus(DistributionSiteTitle siteTitle, DistributionStatus status)
    {
        this.siteManager.updateDistributionStatus(siteTitle, status);
    }

    @Override
    public void updateDistributionStatus(long localTitleId, DistributionStatus status)
    {
        // The three updateDistributionStatus overloads accept either an entity or a local title
        // id. This one also omits the ITitleActionSource that the three-argument form forwards.
        this.siteManager.updateDistributionStatus(localTitleId, status);
    }

    @Override
    public void updateDistributionStatus(long localTitleId, DistributionStatus status, ITitleActionSource source)
    {
        this.siteManager.updateDistributionStatus(localTitleId, status, source);
    }

    @Override
    public void updateTrackingStatus(int siteId, long localTitleId, TrackingStatus status)
    {
        this.siteManager.updateTrackingStatus(siteId, localTitleId, status);
    }

    @Override
    public void updateTrackingStatus(String externalId, long localTitleId, TrackingStatus status)
    {
        // Identifies the tracking site by external id string instead of the int id used by the
        // overload above.
        this.siteManager.updateTrackingStatus(externalId, localTitleId, status);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long titleId)
    {
        return this.siteManager.getDistributionSiteTitlesByMasterTitleId(titleId);
    }

    @Override
    public int getMasterTitleCountOfLogicalSite(int logicalSiteId, List<Long> partnerIds)
    {
        // The count comes back as a primitive int, so there is no null case for callers to handle.
        return this.siteManager.getMasterTitleCountOfLogicalSite(logicalSiteId, partnerIds);
    }

    @Override
    public int getMasterTitleCountOfDistributionSite(int distSiteId, List<Long> partnerIds)
    {
        return this.siteManager.getMasterTitleCountOfDistributionSite(distSiteId, partnerIds);
    }

    @Override
    public List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, int startIndex, int pageSize, boolean isAscending, List<Long> partnerIds)
    {
        // startIndex, pageSize and isAscending are forwarded without bounds checks. For example, a
        // negative pageSize reaches the delegate unchanged.
        return this.siteManager.getMasterTitleIdsOfLogicalSite(logicalSiteId, startIndex, pageSize, isAscending, partnerIds);
    }

    @Override
    public List<Long> getMasterTitleIdsOfDistributionSite(int distSiteId, int startIndex, int pageSize, boolean isAscending, List<Long> partnerIds)
    {
        return this.siteManager.getMasterTitleIdsOfDistributionSite(distSiteId, startIndex, pageSize, isAscending, partnerIds);
    }

    @Override
    public Set<Integer> getActiveDistributionSitesInError(List<Long> partnerIds)
    {
        return this.siteManager.getActiveDistributionSitesInError(partnerIds);
    }

    @Override
    public Set<String> getActiveTrackingSitesInError(List<Long> partnerIds)
    {
        // Returns string keys, whereas the distribution-site counterpart above returns Integer
        // ids.
        return this.siteManager.getActiveTrackingSitesInError(partnerIds);
    }

    @Override
    public boolean isSiteNameAlreadyUsed(String siteName)
    {
        return this.siteManager.isSiteNameAlreadyUsed(siteName);
    }

    @Override
    public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType siteType)
    {
        // External ids are checked per SiteType, so the same string may be judged differently for
        // different types.
        return this.siteManager.isExternalSiteIdAlreadyUsed(externalSiteId, siteType);
    }

    @Override
    public Job getTimerJob(DistributionSite distSite)
    {
        return this.siteManager.getTimerJob(distSite);
    }

    @Override
    public Integer getDistributionSiteId(Long siteTitleId)
    {
        // The return type is Integer, so assigning the result to an int throws
        // NullPointerException whenever the delegate returns null.
        return this.siteManager.getDistributionSiteId(siteTitleId);
    }

    @Override
    public void validateDistributionSiteforDistribution(Site distSite)
    {
        // No checked exception is declared here, so any validation failure can only surface as an
        // unchecked exception.
        this.siteManager.validateDistributionSiteforDistribution(distSite);
    }

    @Override
    public void validateTitleforDistribution(DistributionSiteTitle dst, long localTitleId, int siteId)
    {
        // Same as above: only unchecked exceptions can report a failed title validation.
        this.siteManager.validateTitleforDistribution(dst, localTitleId, siteId);
    }
    
    protected Session getSession()
    {
        // Reads the current session from HibernateContext directly rather than through the
        // delegate.
        return HibernateContext.getContext().getCurrentSession();
    }

    @Override
    public List<Long> getRecentDistributionActivity(int startIndex, int pageSize, boolean isAscending, List<Long> partnerIdsFilter)
    {
        // Follows the same paging parameters as the master-title paging methods, with the partner
        // filter forwarded unchanged.
        return this.siteManager.getRecentDistributionActivity(startIndex, pageSize, isAscending, partnerIdsFilter);
    }

    @Override
    public List<TrackingSite> getAllTrackingSites(Integer parentDistSiteId)
    {
        // A null parent id binds to this overload only when it is passed typed as Integer. A bare
        // getAllTrackingSites(null) also resolves here, since the other overload takes no
        // arguments.
        return this.siteManager.getAllTrackingSites(parentDistSiteId);
    }

    @Override
    public List<TrackingSite> getAllTrackingSites()
    {
        return this.siteManager.getAllTrackingSites();
    }

    @Override
    public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long titleId, String trackingSiteExternalId)
    {
        // Map keys and values come straight from the delegate; this method does not check whether
        // the map is empty.
        return this.siteManager.getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(titleId, trackingSiteExternalId);
    }
    
    @Override
    public List<Long> getSiteTitleIds(long masterTitleId, Set<String> externalSiteIds)
    {
        return this.siteManager.getSiteTitleIds(masterTitleId, externalSiteIds);
    }

    @Override
    public List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId)
    {
        // The ordering is produced by the delegate; this method adds no sort of its own.
        return this.siteManager.getSiteTitleIdsInDependencyOrder(masterTitleId);
    }

    
    @Override
    public boolean isDistributionOrDeploymentInError(long masterTitleId)
    {
        return this.siteManager.isDistributionOrDeploymentInError(masterTitleId);
    }
    
    @Override
    public void activateNoCascade(int siteId) throws SiteManagementException
    {
        // Non-cascading counterpart of activate. Its exceptions propagate the same way.
        this.siteManager.activateNoCascade(siteId);
    }

    @Override
    public void inactivateNoCascade(int siteId) throws SiteManagementException
    {
        this.siteManager.inactivateNoCascade(siteId);
    }
    

    

    

    
    @Override
    public void restartTimerForWaitingForDependencyTitles()
    {
        // Takes no arguments and returns nothing, so callers get no feedback unless an unchecked
        // exception is thrown.
        this.siteManager.restartTimerForWaitingForDependencyTitles();
    }

    @Override
    public List<Integer> getDependsOnSites(Integer siteId)
    {
        // siteId is an Integer, so a null can be forwarded without an unboxing failure here.
        return this.siteManager.getDependsOnSites(siteId);
    }

    
    @Override
    public List<String> getSiteNamesBySiteIds(List<Integer> siteIds)
    {
        return this.siteManager.getSiteNamesBySiteIds(siteIds);
    }    
    
    @Override
    public List<Site> getSitesByIds(List<Integer> siteIds)
    {
        // The result keeps whatever order and length the delegate chooses. No check here ties it
        // to the order or length of siteIds.
        return this.siteManager.getSitesByIds(siteIds);
    }

    @Override
    public void removeSiteTitleAttempts(Long siteTitleId)
        {
            this.siteManager.removeSiteTitleAttempts(siteTitleId);
        }

    @Override
    public List<LogicalSite> getAllLogicalSites()
    {
        return this.siteManager.getAllLogicalSites();
    }

    @Override
    public void associateLogicalSite(int logicalSiteId, Set<Integer> trackingSiteIds)
    {
        // The argument order is logical site id first, then the set, the reverse of
        // associateTrackingSites(set, id).
        this.siteManager.associateLogicalSite(logicalSiteId, trackingSiteIds);
    }

    @Override
    public List<Long> getDependencySiteTitleIds(DistributionSiteTitle distributionSiteTitle)
    {
        return this.siteManager.getDependencySiteTitleIds(distributionSiteTitle);
    }

    @Override
    public void distribute(long distributionSiteTitleId, boolean titleConfigChanged) throws TitleValidationException
    {
        this.siteManager.distribute(distributionSiteTitleId, titleConfigChanged);
    }

    @Override
    public void requestToDistribute(long titleId, boolean immediate) throws TitleValidationException
    {
        // Unlike distribute, this takes an immediate flag and leaves the choice of path to the
        // delegate.
        this.siteManager.requestToDistribute(titleId, immediate);
    }

    @Override
    public void distributeImmediately(long titleId, Map<String, String> siteParam)
    {
        // A null Map is forwarded as is. This overload declares no checked exception, unlike
        // distributeImmediately(long).
        this.siteManager.distributeImmediately(titleId, siteParam);
    }

    @Override
    public void updateDistributionStatusInProgress(long titleId)
    {
        this.siteManager.updateDistributionStatusInProgress(titleId);
    }

    @Override
    public void updateDistributionStatusFailed(long titleId, DistributionStatusDetail statusDetail)
    {
        // Two updateDistributionStatusFailed overloads exist. This one takes a
        // DistributionStatusDetail and no action source.
        this.siteManager.updateDistributionStatusFailed(titleId, statusDetail);
    }

    @Override
    public void updateTitlesStatusFromInProgressToFailed(List<DistributionSiteTitle> titles)
    {
        // The list is handed over as given, and any element filtering happens in the delegate.
        this.siteManager.updateTitlesStatusFromInProgressToFailed(titles);
    }

    @Override
    public List<List<Object>> getAggDistStatusCountsOfLogicalSite(int portalSiteId, boolean selectable, long beginTime, long endTime, List<Long> folderIds)
    {
        // Each row is an untyped List<Object>, so callers must know the column layout the delegate
        // produces. beginTime and endTime are forwarded without checking that begin precedes end.
        return this.siteManager.getAggDistStatusCountsOfLogicalSite(portalSiteId, selectable, beginTime, endTime, folderIds);
    }

    @Override
    public List<List<Object>> getAggDistStatusCountsOfDistributionSite(int siteId, boolean selectable, long beginTime, long endTime, List<Long> folderIds)
    {
        // Same row shape as the logical-site variant, keyed by a distribution site id.
        return this.siteManager.getAggDistStatusCountsOfDistributionSite(siteId, selectable, beginTime, endTime, folderIds);
    }

    @Override
    public List<List<Object>> getAggTrackStatusCountsOfLogicalSite(int portalSiteId, boolean selectable, long beginTime, long endTime, List<Long> folderIds)
    {
        return this.siteManager.getAggTrackStatusCountsOfLogicalSite(portalSiteId, selectable, beginTime, endTime, folderIds);
    }

    @Override
    public List<List<Object>> getAggTrackStatusCountsOfDistributionSite(int siteId, boolean selectable, long beginTime, long endTime, List<Long> folderIds)
    {
        // Tracking-status counterpart of the distribution-site aggregation above, with the same
        // untyped rows.
        return this.siteManager.getAggTrackStatusCountsOfDistributionSite(siteId, selectable, beginTime, endTime, folderIds);
    }

    @Override
    public void executeActionOnFailure(Long siteOfferTitleId, Long offerElementId, String failureMessage)
    {
        // Both ids are boxed Longs, so nulls are forwarded unchanged.
        this.siteManager.executeActionOnFailure(siteOfferTitleId, offerElementId, failureMessage);
    }

    @Override
    public void distributeImmediately(DistributionSiteTitle distributionSiteTitle)
    {
        // A bare null literal selects this overload over distributeImmediately(long), because a
        // primitive long parameter cannot accept null.
        this.siteManager.distributeImmediately(distributionSiteTitle);
    }

    @Override
    public Map<String, String> getDistSiteConfParams(int siteId)
    {
        // The returned parameter map is passed back as is. The Map-taking distributeImmediately
        // overloads accept a map of the same String-to-String type.
        return this.siteManager.getDistSiteConfParams(siteId);
    }

    @Override
    public void distributeImmediately(DistributionSiteTitle distributionSiteTitle, Map<String, String> param)
    {
        this.siteManager.distributeImmediately(distributionSiteTitle, param);
    }

    @Override
    public void updateAggregatedDistributionStatus(DistributionSiteTitle distributionSiteTitle)
    {
        this.siteManager.updateAggregatedDistributionStatus(distributionSiteTitle);
    }

    @Override
    public void updateAggregatedDistributionStatus(Long masterId)
    {
        // This overload takes a Long, the one above a DistributionSiteTitle. A bare
        // updateAggregatedDistributionStatus(null) fails to compile as ambiguous, because both
        // parameter types accept null and neither is more specific.
        this.siteManager.updateAggregatedDistributionStatus(masterId);
    }

    @Override
    public DistributionSiteTitle getDistributionSiteTitle(int siteId, long titleId)
    {
        // Takes (int siteId, long titleId), while the next overload takes (long masterTitleId, int
        // siteId). A call like getDistributionSiteTitle(5, 7) with two ints is a compile-time
        // ambiguity, so callers must pass a long in the intended position.
        return this.siteManager.getDistributionSiteTitle(siteId, titleId);
    }

    @Override
    public DistributionSiteTitle getDistributionSiteTitle(long masterTitleId, int siteId)
    {
        // With a long first and an int second, only this overload applies, and the long is read as
        // the master title id.
        return this.siteManager.getDistributionSiteTitle(masterTitleId, siteId);
    }

    @Override
    public List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIdSet)
    {
        // The site ids arrive as a Set, so each site id is forwarded at most once.
        return this.siteManager.getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, siteIdSet);
    }

    @Override
    public DistributionSite getDistributionSite(int id)
    {
        return this.siteManager.getDistributionSite(id);
    }

    @Override
    public void updateDistributionStatusFailed(long titleId, DistributionFailureInfo failureInfo, ITitleActionSource source)
    {
        // This overload adds an ITitleActionSource and takes a DistributionFailureInfo in place of
        // a DistributionStatusDetail.
        this.siteManager.updateDistributionStatusFailed(titleId, failureInfo, source);
    }

    @Override
    public List<Integer> getActiveSiteIdsByTitleAndStatus(long masterTitleId, DistributionStatus status)
    {
        // The status is forwarded as given, including null.
        return this.siteManager.getActiveSiteIdsByTitleAndStatus(masterTitleId, status);
    }

    @Override
    public void handleDependsOnAndDistributionOptionChanges(DistributionSite oldSite, DistributionSite distributionSite)
    {
        // Both the old and the new site objects are forwarded, and the comparison between them
        // happens in the delegate.
        this.siteManager.handleDependsOnAndDistributionOptionChanges(oldSite, distributionSite);
    }

    @Override
    public List<DistributionSiteTitle> getOfferTitlesOnSiteEnablePartialDistribution(List<DistributionSiteTitle> dstSiteTitles)
    {
        // The result may differ from the input list; its contents are decided by the delegate.
        return this.siteManager.getOfferTitlesOnSiteEnablePartialDistribution(dstSiteTitles);
    }

    @Override
    public void toReleaseDistributionLockAndTryReDistribute(Long dstSiteTitleId)
    {
        // The id is a boxed Long, so a null is forwarded unchanged.
        this.siteManager.toReleaseDistributionLockAndTryReDistribute(dstSiteTitleId);
    }
}
