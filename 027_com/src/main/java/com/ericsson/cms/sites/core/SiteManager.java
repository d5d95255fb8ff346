/*
 * Manages sites and the per-site copies of master titles. Logical sites group distribution sites,
 * distribution sites hold site copies, and tracking sites mirror the copies of their parent
 * distribution sites. Reads and writes go through the Hibernate session bound to the current
 * transaction. Most status changes are also written to the search index and rolled up onto the
 * master title through the title manager. Targeting orders the chosen sites by the dependency
 * graph cache and sends one control message. Distribution moves a site copy through TARGETED,
 * WAITING_FOR_DEPENDENCY, READY_FOR_DISTRIBUTION and IN_PROGRESS until updateDistributionStatus
 * records DISTRIBUTED or FAILED. Work that runs on its own threads opens its own transactions
 * through the server transaction manager.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.ericsson.cms.sites.core.entities.DistributionOption;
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
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.dependency.SitesDependencyDao;
import com.ericsson.cms.sites.distribution.DistributionManager;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.monitoring.ISiteChangeListener;
import com.ericsson.cms.sites.scheduling.SiteTimerSchedulerCallback;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.transaction.annotation.Transactional;

@Stateless
@TransactionAttribute
public class SiteManager implements ISiteManager {
    private static final Logger logger = Logger.getLogger(SiteManager.class);
    
    /**
     * License property holding the maximum number of distribution sites. A missing or blank value
     * means no limit is enforced.
     */
    private static final String LIC_DISTSITE_MAX_COUNT = "Sites.DistributionSite.MaxCount";
    
    /**
     * License property holding the maximum number of tracking sites, read the same way as the
     * distribution limit.
     */
    private static final String LIC_TRACKSITE_MAX_COUNT = "Sites.TrackingSite.MaxCount";
    
    /**
     * Scheduler entity type for the timer job that a TIMED distribution site owns. These jobs are
     * removed together with the site, while jobs under ASSOCIATED_ENTITY_TYPE_SITE block deletion.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_SITE_TIMER = "sitetimer";
    /**
     * Job name and description are built from the site name. Example: site "North" gives "Timer
     * Job for Site North" and "Site: North [DIST. TIMER]".
     */
    private static final String ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER = "Site: ";
    private static final String ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER = " [DIST. TIMER]";
    private static final String JOB_PREFIX_SITE_TIMER = "Timer Job for Site ";
    /**
     * Used both as the scheduler entity type for non-timer jobs tied to a site and as the source
     * type recorded when a site copy is created or updated.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_SITE = "Sites";
    
    private static final int DISTSITETITLE_PAGESIZE = 1000;
    
    /**
     * Configuration key whose value, parsed as an integer, is handed to DistTimeoutManager as the
     * wait timeout for titles held by dependencies.
     */
    private static final String DIST_DEPENDENCY_TIME_OUT = "site.distributiondependency.timeout";
    
    /**
     * Shared cluster map, looked up again on each delete. An entry under the site id string that
     * is set to true means a search-index resync of that site is running.
     */
    private HazelcastInstance haz;
    private Map<String,Boolean> elaticSearchSiteMapHaz;
    
    @EJB private ITitleCopyService titleCopyService;
    
    @EJB private ITitleManager titleManager;
    
    @EJB private ITitleSearchService searchService;
    
    @EJB private IRuleExecutionHandler ruleExecHandler;
    
    @EJB private IRuleManager ruleManager;
    
    @EJB private ISiteChangeListener siteChangeListener;
    
    @EJB private ILicenseManager licenseManager;
    
    @EJB private IScheduler scheduler;
    
    /**
     * Returns null when no site has the id. Callers that need a site use internalGetSite, which
     * turns null into an exception.
     */
    public Site getSite(int siteId) {
        String queryStr = "from Site where id_ = :siteId"; 
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        return (Site)query.uniqueResult();
    }
    
    /**
     * Returns null when no site has the name, and uniqueResult throws if more than one site
     * matches.
     */
    public Site getSiteByName(String siteName) {
        String queryStr = "from Site where name = :siteName"; 
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteName", siteName);
        return (Site)query.uniqueResult();
    }
    
    /**
     * External ids are not unique here, so a list is returned. updateTrackingStatus(String, ...)
     * uses only the first entry.
     */
    public List<Site> getSitesByExternalId(String externalId) {
        String queryStr = "from Site where externalId = :externalId"; 
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("externalId", externalId);
        return (List<Site>)query.list();        
    }
    
    /**
     * Orders by lower-cased name so the listing ignores letter case.
     */
    @SuppressWarnings("unchecked")
    public List<Site> getAllSites() {
        Session session = getSession();
        String queryStr = "FROM Site ORDER BY LOWER(name)";
        Query query = session.createQuery(queryStr);
        return (List<Site>)query.list();
    }
    
    /**
     * Top level means distribution sites without a parent logical site plus every logical site, so
     * tracking sites are never returned. The results of the two queries are merged and then sorted
     * with SiteListComparator.
     */
    @SuppressWarnings("unchecked")
    public List<Site> getTopLevelSites() {
        Session session = getSession();
        String queryStr1 = "SELECT ds FROM DistributionSite ds WHERE ds.parent is null ";
        Query query1 = session.createQuery(queryStr1);
        List<Site> result = (List<Site>)query1.list();
        String queryStr2 = "SELECT ls FROM LogicalSite ls";
        Query query2 = session.createQuery(queryStr2);
        result.addAll((List<Site>)query2.list());
        sortResultAsc(result);
        return result;
    }
    
    private void sortResultAsc(List<Site> result) {
        Collections.sort(result, new SiteListComparator());
    }

    @SuppressWarnings("unchecked")
    public List<DistributionSite> getAllDistributionSites() {
        String queryStr = "FROM DistributionSite"; 
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return (List<DistributionSite>)query.list();
    }
    
    public List<DistributionSite> getActiveDistributionSites() {
        String queryStr = "FROM DistributionSite WHERE active = true"; 
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return (List<DistributionSite>)query.list();
    }

    /**
     * With a parent id, only that distribution site's tracking children are returned. Otherwise
     * all tracking sites are returned. Both lists are sorted with SiteListComparator.
     */
    @SuppressWarnings("unchecked")
    public List<TrackingSite> getAllTrackingSites(Integer parentDistSiteId) {
        Session session = getSession();
        List<TrackingSite> queryResult;
        if (parentDistSiteId != null) {
            String quesryStr = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :distributionSiteId"; 
            Query query = session.createQuery(quesryStr);
            query.setParameter("distributionSiteId", parentDistSiteId);
            queryResult = (List<TrackingSite>)query.list();
        }
        else {
            String queryStr = "FROM TrackingSite ts"; 
            Query query = session.createQuery(queryStr);
            queryResult = (List<TrackingSite>)query.list();
        }
        if (queryResult != null) {
            Collections.sort(queryResult, new SiteListComparator());
        }
        return queryResult;
    } 

    /**
     * Sharing candidates are all tracking sites minus those already attached to the given
     * distribution site. removeAll matches by equals, and both queries run in one session, which
     * returns the same instance for the same row.
     */
    @SuppressWarnings("unchecked")
    public List<TrackingSite> getShareableTrackingSites(int distributionSiteId) {
        Session session = getSession();

        String queryStr1 = "FROM TrackingSite ts"; 
        Query query1 = session.createQuery(queryStr1);
        List<TrackingSite> result = (List<TrackingSite>)query1.list();
        
        String quesryStr2 = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :distributionSiteId"; 
        Query query2 = session.createQuery(quesryStr2);
        query2.setParameter("distributionSiteId", distributionSiteId);
        result.removeAll((List<TrackingSite>)query2.list());
        return result;
    } 
    
    /**
     * Copies are found through their DistributionSiteTitle link by matching the copy's originalId
     * to the master id, so a copy without a site link is not returned.
     */
    @SuppressWarnings("unchecked")
    public List<Long> getSiteCopyIds(long masterTitleId) {
        String queryStr = "SELECT dst.title.id FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("masterTitleId", masterTitleId);
        return (List<Long>)query.list();
    }

    /**
     * Same selection as getSiteCopyIds, but returns the loaded copies. purgeSiteTitles runs its
     * rules over them.
     */
    @SuppressWarnings("unchecked")
    public List<Title> getSiteCopies(long masterTitleId) {
        String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("masterTitleId", masterTitleId);
        return (List<Title>)query.list();
    }
    
    /**
     * A local title is linked to at most one distribution site. An unlinked title gives null, and
     * a title linked twice would make uniqueResult throw.
     */
    public DistributionSite getAssociatedDistributionSite(long localTitleId) {
        String queryStr = "SELECT distSite FROM DistributionSite distSite JOIN distSite.distributionSiteTitles dst WHERE dst.title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("localTitleId", localTitleId);
        return (DistributionSite)query.uniqueResult();
    }

    /**
     * Returns the distribution site title with the given id
     * @param dstId The distribution site title id
     * @return the distribution site title with the given id
     */
    public DistributionSiteTitle getDistributionSiteTitleById(long dstId) {
        
        // load can return an uninitialised proxy without reading the database, so an unknown id
        // fails on first field access rather than returning null.
        return (DistributionSiteTitle) getSession().load(DistributionSiteTitle.class, dstId);
    }

    /**
     * Looks up the site link by local title id alone, which works because a local title belongs to
     * one distribution site. Returns null when there is no link.
     */
    public DistributionSiteTitle getDistributionSiteTitle(long localTitleId) {
        String queryStr = "FROM DistributionSiteTitle WHERE title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("localTitleId", localTitleId);
        return (DistributionSiteTitle)query.uniqueResult();
    }
    
    /**
     * Same lookup scoped to one site. It returns null when the title is held by a different site.
     */
    private DistributionSiteTitle getDistributionSiteTitle(int distSiteId, long localTitleId) {
        String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :distSiteId AND title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("distSiteId", distSiteId);
        query.setParameter("localTitleId", localTitleId);
        return (DistributionSiteTitle)query.uniqueResult();
    }
    
    /**
     * Arguments are (site, title), while the public overload below takes (title, site). The
     * parameter types decide which one a call reaches.
     */
    private TrackingSiteTitle getTrackingSiteTitle(int trackSiteId, long localTitleId) {
        String queryStr = "FROM TrackingSiteTitle WHERE trackingSite.id = :trackSiteId AND title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("trackSiteId", trackSiteId);
        query.setParameter("localTitleId", localTitleId);
        return (TrackingSiteTitle)query.uniqueResult();
    }
    /**
     * Every site link of the master, across all distribution sites.
     */
    @SuppressWarnings("unchecked")
    public List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId) {
        String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("masterTitleId", masterTitleId);
        return (List<DistributionSiteTitle>)query.list();
    }
    
    /**
     * partnerIds must not be null, and an empty list means no partner filter. The join to the
     * title and the list binding are both guarded by the same emptiness check, so the query text
     * and its parameters stay in step.
     */
    @SuppressWarnings("unchecked")
    public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> partnerIds) {
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT dst FROM DistributionSiteTitle dst ");
        if(!partnerIds.isEmpty()) {
            queryStr.append("JOIN dst.title t WHERE t.partnerId in (:partners) AND ");
        } else {
            queryStr.append("WHERE ");
        }
        queryStr.append("dst.distributionSite.id = :siteId ");
        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        query.setParameter("siteId", siteId);
        if(!partnerIds.isEmpty()) {
            query.setParameterList("partners", partnerIds);
        }
        return (List<DistributionSiteTitle>)query.list();
    }
    
    /**
     * Scans all sites for one status. restartTimerForWaitingForDependencyTitles and
     * updateTitlesStatusFromInProgressToFailed use it over the whole table.
     */
    @SuppressWarnings("unchecked")
    public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status) {
        String queryStr = "FROM DistributionSiteTitle WHERE status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("status", status);
        return (List<DistributionSiteTitle>)query.list();
    }
    
    @SuppressWarnings("unchecked")
    public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status) {
        String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("status", status);
        return (List<DistributionSiteTitle>)query.list();
    }
    
    /**
     * Returns ids only, so the background distribution thread and the release of waiting titles
     * can reload each row inside their own transaction.
     */
    @SuppressWarnings("unchecked")
    public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status) {
        
        String queryStr = "SELECT id FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("status", status);
        return (List<Long>)query.list();
    }
    
    @SuppressWarnings("unchecked")
    public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status) {
        String queryStr = "FROM TrackingSiteTitle WHERE status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("status", status);
        return (List<TrackingSiteTitle>)query.list();
    }
    
    /**
     * Native SQL, because the logical-to-distribution link is read from SITES_SITELINK, with
     * PARENT as the logical site and CHILD as the distribution site. Positional parameters are
     * bound in order of appearance: index 0 is the logical site, followed by one index per
     * partner. Example: partners [7, 9] build "in (?, ?)" with 7 at index 1 and 9 at index 2.
     */
    @SuppressWarnings("unchecked")  
    public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId, List<Long> partnerIds) {
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT DST.* FROM SITES_DISTSITETITLE DST ");
        queryStr.append("JOIN SITES_SITE S ON(DST.SITEID = S.id_) ");
        queryStr.append("JOIN SITES_SITELINK SL ON( S.ID_ = SL.CHILD) ");
        if(!partnerIds.isEmpty()) {
            queryStr.append("JOIN PMM_TITLE T ON(t.id_ = DST.TITLEID) ");
        }
        queryStr.append("WHERE SL.PARENT = ? ");
        if(!partnerIds.isEmpty()) {
            queryStr.append("AND t.partner_Id in (?");
            for (int i = 1; i < partnerIds.size(); i++) {
                queryStr.append(", ?");
            }
            queryStr.append(")");
        }
        Session session = getSession(); 
        Query query = session.createSQLQuery(queryStr.toString()).addEntity(DistributionSiteTitle.class);
        int index = 0;
        query = query.setInteger(index++, logicalSiteId);
        for (Long partnerId : partnerIds) {
            query.setLong(index++, partnerId);
        }
        List<DistributionSiteTitle> list = (List<DistributionSiteTitle>)query.list();
        return list;
    }

    /**
     * Returns null when the master has not yet been targeted to this site. The copy methods use
     * that null to tell a new target from a retarget.
     */
    private Title getLocalTitle(long masterTitleId, int distSiteId) {
        String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst WHERE dst.distributionSite.id = :distSiteId AND dst.title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("distSiteId", distSiteId);
        query.setParameter("masterTitleId", masterTitleId);
        return (Title)query.uniqueResult();
    }
    
    /**
     * Tracking rows of one local title, at most one per tracking site under its distribution site.
     */
    @SuppressWarnings("unchecked")  
    public List<TrackingSiteTitle> getTrackingSiteTitles(long localTitleId) {
        String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("localTitleId", localTitleId);
        return (List<TrackingSiteTitle>)query.list();
    }

    /**
     * Public (title, site) lookup. Returns null when the tracking site has no row for the title.
     */
    @SuppressWarnings("unchecked")  
    public TrackingSiteTitle getTrackingSiteTitle(long localTitleId,
            int trackingSiteId) {
        String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId and trackingSite.id = :trackingSiteId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("localTitleId", localTitleId);
        query.setParameter("trackingSiteId", trackingSiteId);
        return (TrackingSiteTitle)query.uniqueResult();
    }

    /**
     * The partner is created after saving because it needs the site id that saveOrUpdate assigns
     * to the new instance.
     */
    public LogicalSite createLogicalSite(LogicalSite site) {
        LogicalSite logicalSite = (LogicalSite)save(site);
        ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
        sitePartnerManager.createPartnerForSite(site.getId());
        
        return logicalSite;
    }
    
    /**
     * Same as the one-argument version, except that the partner is created from the caller's
     * details.
     */
    public LogicalSite createLogicalSite(LogicalSite site, SitePartner sitePartner) {
        LogicalSite logicalSite = (LogicalSite)save(site);
        ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
        sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
        
        return logicalSite;
    }
    
    /**
     * A blank or missing property means unlimited. Otherwise the limit is parsed as an integer,
     * and non-numeric text throws. The limit counts as reached when the count is at or above it;
     * for example, limit "5" with 5 distribution sites gives true. A license read failure is
     * wrapped in SiteManagementException.
     */
    public boolean hasReachedMaxLicensedDistributionSites() {
        String maxAllowedStr = null;
		try {
			maxAllowedStr = licenseManager.getProperty(LIC_DISTSITE_MAX_COUNT);
		} catch (InvalidLicenseException e) {
			throw new SiteManagementException(e);
		}
        if (maxAllowedStr != null && maxAllowedStr.trim().length() != 0) {
            int maxAllowed = Integer.parseInt(maxAllowedStr);
            if (getDistSitesCount() >= maxAllowed) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * HQL count(*) comes back as a Long and is narrowed to int here.
	 */
	private int getDistSitesCount() {
		Query query = getSession().createQuery("SELECT count(*) FROM DistributionSite");
		return ((Long)query.uniqueResult()).intValue();
	}
	
    /**
     * Runs in this order: license check, link to the optional parent (which must be a logical
     * site), save to get an id, schedule the timer job only for TIMED sites, create the partner,
     * then write the dependency graph. It is synchronized on the bean instance, so calls on the
     * same instance cannot interleave the count check and the save.
     */
    public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId) {   	
        if (hasReachedMaxLicensedDistributionSites()) {
            throw new LicenseException("Reached maximum allowed Distribution Sites as per license.");
        }
        
        if (parentSiteId != null) {
            LogicalSite parentSite = getLogicalSite(parentSiteId);
            site.setParent(parentSite);
        }
        
		DistributionSite savedSite = (DistributionSite)save(site);
		if(DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
		
        ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
        sitePartnerManager.createPartnerForSite(site.getId());

		updateSitesGraph(site, false);
		
		return savedSite;
	}
    
    /**
     * Same steps as the two-argument overload, except that the partner is created from the
     * supplied details.
     */
    public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId, SitePartner sitePartner) {   	
        if (hasReachedMaxLicensedDistributionSites()) {
            throw new LicenseException("Reached maximum allowed Distribution Sites as per license.");
        }
        
        if (parentSiteId != null) {
            LogicalSite parentSite = getLogicalSite(parentSiteId);
            site.setParent(parentSite);
        }
        
		DistributionSite savedSite = (DistributionSite)save(site);
		if(DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}

        ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
        sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);

        updateSitesGraph(site, false);
		
		return savedSite;
	}
    
	/**
	 * Writes the site's dependency edges to the database first and to the in-memory cache second.
	 * The database write is checked against the version read at the start. The flag is set only
	 * after the database write returns, so an earlier failure leaves the cache untouched. With
	 * deleteAction true, the site node is removed instead of updated. Any failure is logged and
	 * rethrown as SiteManagementException.
	 */
	public void updateSitesGraph(final DistributionSite site, final boolean deleteAction) {
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		//Takes care of version as well as rollback incase of exceptions while updating to DB
		Long version = 0L;
		String rollbackJSON = null;
		boolean exceptionFromCacheUpdate = false;
		try {
			// The version and the full JSON snapshot are read before any change. They serve the
			// versioned database write and the cache rollback.
			version = sitesDepSvc.getVersion();
			rollbackJSON = sitesDepSvc.toJSON();
			String sitesGraphJSON = sitesDepSvc.getJSON(site.getId(), site.getDependsOnSites(), deleteAction);
			// First Update DB and then only update in-memory cache.
			SitesDependencyDao.update(sitesGraphJSON, version);
			exceptionFromCacheUpdate = true	;
			// Update in-memory cache
			if (deleteAction) {
				sitesDepSvc.delete(site.getId());
			} else {
				sitesDepSvc.update(site.getId(), site.getDependsOnSites());
			}
			// The write stored the next version; the cache takes it too, so its next write matches.
			sitesDepSvc.refresh(sitesDepSvc.toJSON(), version + 1);
		} catch (Exception ex) {
			if (exceptionFromCacheUpdate) {
				// Only reached after the database write succeeded. Puts the cache back to the
				// snapshot and version read at the start.
				sitesDepSvc.refresh(rollbackJSON, version);
			}
			logger.error("Error updating the sites graph cache", ex);
			throw new SiteManagementException(ex);
		}
	}
	
    /**
     * Same check as for distribution sites, using the tracking site limit and count.
     */
    public boolean hasReachedMaxLicensedTrackingSites() {
        String maxAllowedStr = null;
		try {
			maxAllowedStr = licenseManager.getProperty(LIC_TRACKSITE_MAX_COUNT);
		} catch (InvalidLicenseException e) {
			throw new SiteManagementException(e);
		}
        if (maxAllowedStr != null && maxAllowedStr.trim().length() != 0) {
            int maxAllowed = Integer.parseInt(maxAllowedStr);
            if (getTrackSitesCount() >= maxAllowed) {
                return true;
            }
        }
        return false;
    }
    
	private void checkLicense() {
		LicenseManager.getInstance().canCreateSiteTitles();
	}
	
	private int getTrackSitesCount() {
		Query query = getSession().createQuery("SELECT count(*) FROM TrackingSite");
		return ((Long)query.uniqueResult()).intValue();
	}
	
	/**
	 * Ordered by the stored name, whereas getAllSites orders case-insensitively.
	 */
	@SuppressWarnings("unchecked")
	public List<TrackingSite> getAllTrackingSites() {
		List<TrackingSite> trackList =new ArrayList<TrackingSite>(); 
		Session session = getSession();
		String queryStr1 = "FROM TrackingSite ts order by ts.name";
		Query query1 = session.createQuery(queryStr1);
		trackList = (List<TrackingSite>)query1.list();
		return trackList;		
	}
	
    /**
     * A tracking site must be created under an existing distribution site. A null parent id throws
     * here, and an id that is not a distribution site throws from getDistributionSite. After
     * saving, the session is flushed so the native insert in associateTitles can read the new site
     * row. Every current title of the parent is then copied to the tracking site in TARGETED
     * status.
     */
    public synchronized TrackingSite createTrackingSite(TrackingSite site, Integer parentSiteId) {
        if (hasReachedMaxLicensedTrackingSites()) {
            throw new LicenseException("Reached maximum allowed Tracking Sites as per license.");
        }

        if (parentSiteId == null) {
            throw new RuntimeException("parentSiteId cannot be null. Tracking Site must be associated with a parent.");
        }
        
        DistributionSite parentSite = getDistributionSite(parentSiteId);
        
        site.addParent(parentSite);
        
        TrackingSite savedTrackingSite = (TrackingSite)save(site);
        getSession().flush();
        int numTitles = associateTitles(savedTrackingSite.getId(), parentSite.getId());
        logger.info(numTitles + " titles has been associated to [" + savedTrackingSite + "] from [" + parentSite + "]");
        
        return savedTrackingSite;
    }
    
    /**
     * For each tracking site: attach it to this distribution site, flush so the link exists for
     * the native insert, copy the parent's titles, then notify listeners of the share. A null set
     * only re-saves the distribution site. An id that is not a tracking site throws from
     * getTrackingSite and stops the loop.
     */
    public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) {
        DistributionSite ds = getDistributionSite(distributionSiteId);

        if (trackingSiteIds != null) {
            for (Integer tsId : trackingSiteIds) {
                TrackingSite ts = getTrackingSite(tsId);
                
                ds.addChild(ts);
                getSession().flush();
                
                int numTitles = associateTitles(ts.getId(), ds.getId());
                logger.info(numTitles + " titles has been associated to [" + ts + "] from [" + ds + "]");
                
                siteChangeListener.trackingSiteShared(ds, ts);
            }
        }
        save(ds);
    }

    /**
     * One INSERT ... SELECT adds a tracking row for every title of the distribution site, with
     * TARGETED stored as its enum ordinal and the database time as the update time. For example, a
     * site with 40 titles adds and returns 40. The search-index update follows, and its failure is
     * only logged, so the database count is returned either way.
     */
    private int associateTitles(int trackSiteId, int distSiteId) {
        SQLQuery q = getSession().createSQLQuery(new StringBuilder().append("insert into sites_tracksitetitle (siteid, titleid, status, status_updated_time) select :tsId, titleid, ")
                .append(TrackingStatus.TARGETED.ordinal()).append(", SYSTIMESTAMP ")
                .append(" from sites_distsitetitle where siteid = :dsId").toString());
        q.setInteger("tsId", trackSiteId);
        q.setInteger("dsId", distSiteId);
        
        int sqlUpdateCount = q.executeUpdate();        
        
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            esService.associateTrackingSiteTitles(trackSiteId, distSiteId, new Date());
        } catch (Exception ex) {
           logger.error("Could not associate titles", ex);
        }
        
        return sqlUpdateCount;
    }
    
    /**
     * Removes only the tracking rows whose titles belong to this distribution site, which keeps
     * rows that the tracking site gets from its other parents. A search-index failure is logged,
     * not thrown.
     */
    private int dissociateTitles(int trackSiteId, int distSiteId) {
        Query q = getSession().createSQLQuery("delete from sites_tracksitetitle where siteid = :tsId and titleid in (select titleid from sites_distsitetitle where siteid = :dsId)");
        q.setInteger("tsId", trackSiteId);
        q.setInteger("dsId", distSiteId);
        
        int sqlUpdateCount = q.executeUpdate();
        
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            esService.dissociateTrackingSiteTitles(trackSiteId, distSiteId);
        } catch (Exception ex) {
           logger.error("Could not associate titles", ex);
        }
        
        return sqlUpdateCount;  
    } 
    
    /**
     * Unlinks the tracking site in memory, deletes its rows for this parent's titles, notifies
     * listeners, then saves the distribution site so the removed link is written.
     */
    public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) {
        DistributionSite ds = getDistributionSite(distributionSiteId);
        TrackingSite ts = getTrackingSite(trackingSiteId);
        
        ds.removeChild(ts);
        
        int numTitles = dissociateTitles(ts.getId(), ds.getId());
        logger.info(numTitles + " titles of [" + ds + "] has been dissociated from [" + ts + "]");        
        siteChangeListener.trackingSiteDetached(ds, ts);
        
        save(ds);
    }
	
	/**
	 * For a distribution site whose option is not TIMED, a timer job still attached to it is
	 * deleted from the scheduler before saving, so leaving TIMED does not keep that job scheduled.
	 * A job without an id was never scheduled and is skipped. saveOrUpdate inserts new sites and
	 * reattaches detached ones, and the same instance is returned.
	 */
	public Site save(Site site) {
		if (site.getType() == SiteType.DISTRIBUTION) {
			DistributionSite distSite = (DistributionSite)site;
			if (distSite.getDistributionOption() != DistributionOption.TIMED) {
				Job timerJob = distSite.getTimerJob();
				if (timerJob != null) {
					Long timerJobId = timerJob.getId();
					if (timerJobId != null) {
						scheduler.delete(timerJobId);
					}
				}				
			}
		}
		getSession().saveOrUpdate(site);
		return site;
	}
	
    /**
     * Writes the partner only when both site and partner are given and the partner's context id is
     * positive. Otherwise nothing is written and null is returned. The returned partner is read
     * back by site id after the update.
     */
    public SitePartner save(Site site, SitePartner sitePartner) {
        SitePartner savedSitePartner = null;

        if (site != null && sitePartner != null && sitePartner.getContextId() > 0) {
            ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
            sitePartnerManager.update(sitePartner);
            savedSitePartner = sitePartnerManager.get(site.getId());
        }

        return savedSitePartner;
    }
    
	/**
	 * Copies the editable properties onto the stored site rather than saving the caller's object,
	 * and the site type may not change. For distribution sites, the old and new options are
	 * captured before the option is overwritten, and the transitions between them drive the side
	 * effects below.
	 */
	public Site updateSiteProperties(Site site) {
		Site dbSite = internalGetSite(site.getId());
		if (site.getType() != dbSite.getType()) {
			throw new RuntimeException("Cannot change the Site Type");
		}
		
		dbSite.setName(site.getName());
		dbSite.setExternalId(site.getExternalId());
		dbSite.setDescription(site.getDescription());
		
		// Update Type specific properties
		switch (site.getType()) {
		case DISTRIBUTION:
			DistributionSite dbDistSite = (DistributionSite)dbSite;
			DistributionSite distSite = (DistributionSite)site;
			dbDistSite.setFileLookupKeys(distSite.getFileLookupKeys());
			dbDistSite.setMetadataFormat(distSite.getMetadataFormat());
			dbDistSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());
			
			boolean wasTimed = dbDistSite.getDistributionOption() == DistributionOption.TIMED;
			boolean isTimed = distSite.getDistributionOption() == DistributionOption.TIMED;
			boolean wasImmediate = dbDistSite.getDistributionOption() == DistributionOption.IMMEDIATE;
			boolean isImmediate = distSite.getDistributionOption() == DistributionOption.IMMEDIATE;
			boolean wasDependsOn = dbDistSite.getDistributionOption() == DistributionOption.DEPENDSON;
			boolean isDependsOn = distSite.getDistributionOption() == DistributionOption.DEPENDSON;
			List<Long> waitingList = null;
			
			dbDistSite.setDistributionOption(distSite.getDistributionOption());
			
			// Titles waiting for dependency are released when the site is no longer depends-on
			if(wasDependsOn && !isDependsOn) {
				// The returned ids exclude offers whose referenced titles are still pending. They
				// feed the immediate distribution below when the new option is IMMEDIATE.
				waitingList = updateDistributionStatusFromWaitingToReady(dbDistSite.getId());
			}
			
			// On leaving TIMED, every timer job associated with the site is deleted.
			if (wasTimed && !isTimed) {
				List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
				if (timerJobs != null) {
					for (Job timerJob : timerJobs) {
						scheduler.delete(timerJob.getId());					
					}
				}
			}
			
			// On entering TIMED, the incoming timer job is scheduled. Its active flag is first
			// copied from the stored site, so the job starts in the site's current state.
			if (!wasTimed && isTimed) {
				distSite.setActive(dbDistSite.isActive());
				scheduleTimerJob(distSite);
			}
			
			// When the site stays TIMED, the incoming timer job is rescheduled with a name and
			// description rebuilt from the possibly new site name. Its active flag is then aligned
			// with the stored site.
			if (wasTimed && isTimed) {
		        Job timerJob = distSite.getTimerJob();
		        String jobName = JOB_PREFIX_SITE_TIMER + distSite.getName();
		        String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER + distSite.getName() + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;
		        timerJob.setName(jobName);
		        timerJob.setAssociationDescription(associationDescription);
		        timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
		        Job job = scheduler.schedule(timerJob);
		        if (job.isActive() != dbDistSite.isActive()) {
		            scheduler.setActive(job.getId(), dbDistSite.isActive());
		        }
			}
			
			// Entering IMMEDIATE on an active site starts asynchronous distribution. waitingList
			// is null unless the old option was DEPENDSON. A null list makes the worker read all
			// READY_FOR_DISTRIBUTION titles; otherwise only the released ids are sent. Example: a
			// switch from DEPENDSON that releases [21, 22] sends exactly those two.
			if (!wasImmediate && isImmediate && dbDistSite.isActive()) {
				distributeReadyTitlesImmediately(dbDistSite.getId(), waitingList);
			}
			
			dbDistSite.setDistTemplateName(distSite.getDistTemplateName());
			dbDistSite.setAssociatedGroupName(distSite.getAssociatedGroupName());
			dbDistSite.setDistConfParams(distSite.getDistConfParams());
			dbDistSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
			dbDistSite.setExportPluginName(distSite.getExportPluginName());
			dbDistSite.setExportConfParams(distSite.getExportConfParams());
			dbDistSite.setDependsOnSites(distSite.getDependsOnSites());
			break;
		case TRACKING:
			((TrackingSite)dbSite).setAlertDelayPeriod(((TrackingSite)site).getAlertDelayPeriod());
			break;
		default:
			break;
		}
		
		// The graph cache is rewritten after saving, from the stored site whose depends-on list
		// was just replaced.
		Site savedSite =  save(dbSite);
		if (site.getType() == SiteType.DISTRIBUTION) {
			updateSitesGraph((DistributionSite)dbSite, false);
		}
		return savedSite;		
	}
	
    /**
     * Releases each waiting title of the site to READY_FOR_DISTRIBUTION. An offer stays waiting
     * while any referenced site title is not DISTRIBUTED, and its id is dropped from the list. A
     * failure on one title is logged, and that id stays in the list. Returns null only when the
     * first query fails. Example: ids [5, 6, 7], where 6 is an offer still waiting, return [5, 7].
     */
    public List<Long> updateDistributionStatusFromWaitingToReady(int siteId) {
    	Collection<Long> dstIds = null;
    	
		try {
    		dstIds = getDistributionSiteTitleIdsBySiteAndStatus(siteId, DistributionStatus.WAITING_FOR_DEPENDENCY);
	    	Iterator<Long> ite = dstIds.iterator();
	        while(ite.hasNext()) {
	            Long dstId = ite.next();
	            try {
	                DistributionSiteTitle dst = getDistributionSiteTitleById(dstId);
	                boolean isOffer = true;
	        		try {
    					isOffer = titleManager.isOffer(dst.getTitle().getId());
    				} catch (TitleValidationException e) {
    					throw new SiteManagementException(e.getMessage());
    				}
    				if(isOffer) {
    					if (isWaitingForReferencedSiteTitles(dst.getTitle().getId())) {
        	                ite.remove();
        	            } else {
        	            	changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
            			}
    				} else {
    					changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
    				}
	            } catch (Exception e) {
	                logger.error("Failed to update distribution status to ready_for_distribution of site title: "+ dstId, e);
	            }
	    	}
	    } catch (Exception e) {
	        logger.error("Failure in update distribution status to ready_for_distribution of site: " + siteId, e);
	    }
    	return (List<Long>) dstIds;
    }
	
	public SitePartner updateSitePartnerProperties(Site site, SitePartner sitePartner) {
	    return save(site, sitePartner);
	}
	
	/**
	 * A top-level delete has no parent site.
	 */
	public void delete(int siteId) throws EntitiesAssociatedException {
		delete(internalGetSite(siteId), null);
	}
	
	/**
	 * Steps in order: gather every blocking association (rule sets, non-timer jobs, and partner
	 * schedules for non-tracking sites) and throw them together; remove timer jobs; refuse while a
	 * search resync runs; for distribution sites, refuse if another site depends on this one, then
	 * delete its site copies; recurse into children; release the partner or tracking rows; update
	 * the graph; notify listeners; delete the row. Each child's own checks run only when the
	 * recursion reaches it.
	 */
	private void delete(Site site, Site parentSite) throws EntitiesAssociatedException {
		
		EntitiesAssociatedException eaException = new EntitiesAssociatedException(site);
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);

	       // For a MediapathDistributionSite with attached entries, the entries are cleared in
	       // memory and their link rows are deleted before the blocking checks run.
	       if (site instanceof MediapathDistributionSite) {
	    	   MediapathDistributionSite mps1 = (MediapathDistributionSite)site;
	            if (mps1.getMsos() != null && ! mps1.getMsos().isEmpty()) {
	            	mps1.setMsos(null);
	            	deleteMsoAssociation(site);
	            }
	        }
		
		// Any rule set blocks the delete, but the detail text lists only ids of rule sets in the
		// TARGETING package. Example: set 3 (TARGETING) and set 8 (another package) give
		// "Including targeting rule set(s): 3". With only set 8, the detail is empty but the
		// delete is still refused.
		Collection<ShallowRuleSet> ruleSets = ruleManager.getAllRuleSetsBySite(site.getId());
		if (ruleSets != null && !ruleSets.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (ShallowRuleSet rs: ruleSets) {
				if (rs.packageName.equals("TARGETING")) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(rs.getRuleSetId());
				}
				
			}
			if(!sb.toString().isEmpty()){
				sb.insert(0, "Including targeting rule set(s): ");	
			}
		
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.RULES, sb.toString());
		}
		
		// Non-timer jobs associated with the site block deletion. Timer jobs are removed once all
		// checks pass.
		List<Job> nonTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE, site.getId());
		if (nonTimerJobs != null && nonTimerJobs.size() > 0) {
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.JOBS);
		}
		
		// Partner schedules are only checked for non-tracking sites, since only those sites get a
		// partner record.
		if (site.getType() != SiteType.TRACKING) {
            ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
            if (sitePartnerManager.getSchedulesCountForSite(site.getId()) > 0) {
                eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.SCHEDULES);
            }
		}
		
		if (eaException.hasEntities()) {
			throw eaException;
		}
		
		// Reached only when nothing blocks the delete.
		List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, site.getId());
		if (timerJobs != null) {
			for (Job timerJob : timerJobs) {				
				scheduler.delete(timerJob.getId());					
			}
		}
		/*
         * Checking if ElasticSearch synchronization is in progress for the site.
         * A site delete must not run while an ElasticSearch resync is in progress.
         */
        haz = Hazelcast.getDefaultInstance();
        elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
        // A missing entry or false lets the delete continue.
        Boolean status = elaticSearchSiteMapHaz.get(String.valueOf(site.getId()));
        if (status != null && status == true) {
            logger.error("ElasticSearch sync is in progress for siteId: " + site.getId());
            throw new SiteManagementException("ElasticSearch sync is in progress for siteId: " + site.getId());
        }
		// The dependent-site lookup is called twice, once for the test and once for the message
		// text.
		if (site.getType() == SiteType.DISTRIBUTION) {
			//Check whether the site is the dependency of any other site
			if (!sitesDepSvc.getImmediateDependentSites(site.getId()).isEmpty()) {
				throw new SiteManagementException("This site is a dependent site of site " + sitesDepSvc.getImmediateDependentSites(site.getId()) 
						+ ". Please remove the dependency from the parent site and try again.");
			}
			
			// Removes this site's copies and their tracking rows in bulk. The title rows
			// themselves are deleted on a thread after commit.
			deleteDistributionSiteTitles(site.getId());
 		}
		
		
		// Children are deleted with this site as their parent, which lets a shared tracking site
		// be detached from this parent instead of removed.
		if (site.getSiteChildren() != null) {
			for (Site childSite : site.getSiteChildren()) {
				delete(childSite, site);
			}
		}
		
		if (site.getType() == SiteType.TRACKING) {
			TrackingSite ts = (TrackingSite)site;
			// A tracking site with more than one parent is only dissociated from the parent being
			// deleted, and it is kept. The return skips the listener call and the row delete
			// below.
			if (parentSite != null && ts.getParents().size() > 1) {
				logger.info("Dissociating tracking site: [" + site + "]" + " from site[" + parentSite.getId() + "]");
				dissociateTrackingSite(site.getId(), parentSite.getId());
				return;
			}
			else {
				// The tracking titles are removed for every parent.
				for (Object parent : ts.getParents()) {
					// deleteTrackingSiteTitles deletes database rows by tracking site alone, so
					// the first call clears them all. Later calls only clear the search entries
					// for their parent.
					deleteTrackingSiteTitles(site.getId(), ((DistributionSite)parent).getId());
				}
			}
		}
		else {
		    // Non-tracking sites get a partner record when created, and it is removed here.
		    ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
		    sitePartnerManager.deletePartnerForSite(site.getId());
		}
		if (site.getType() == SiteType.DISTRIBUTION) {
			// The node leaves the dependency graph just before the site row is deleted.
			updateSitesGraph((DistributionSite)site, true);
		}
		siteChangeListener.siteDeleted(site);
		
		logger.info("Deleting site: [" + site + "]");
    	getSession().delete(site);
	}

    /**
     * Deletes the site's link rows with native SQL. A failure is logged, and the site delete
     * continues.
     */
    @Transactional
    private void deleteMsoAssociation(Site site) {

          Session session = getSession();

          try{
                String sql = "delete from sites_mso_site where site_id = ?";

                Query query = session.createSQLQuery(sql).addEntity(MediapathDistributionSite.class).setInteger(0, site.getId());
                query.executeUpdate();
          }catch (Exception e) {
                logger.error("Could not delete mediapath site association: " + e);
          }
    }

    /**
     * Activates the site and, through the cascade, all of its children.
     */
    public void activate(int siteId) {
		Site site = getSite(siteId);
		setSiteActive(site, true, false);
	}
	
	public void inactivate(int siteId) {
		Site site = getSite(siteId);
		setSiteActive(site, false, false);
	}
	
	/**
	 * Work that depends on the state runs only when the flag actually changes: save, toggle the
	 * timer jobs of TIMED sites, start distributing ready titles when an IMMEDIATE site is
	 * activated, and notify listeners. Children are visited whenever noCascade is false, even if
	 * this site already had the requested state, and the recursive calls cascade further. With
	 * noCascade true, no child is touched.
	 */
	private void setSiteActive(Site site, boolean isActive, boolean noCascade) {
		if (site.isActive() != isActive) {
			site.setActive(isActive);
			save(site);
			
			if (site.getType() == SiteType.DISTRIBUTION) {
				DistributionSite distSite = (DistributionSite)site;
				if (distSite.getDistributionOption() == DistributionOption.TIMED) {
					List<Job> siteTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
					if (siteTimerJobs != null) {
						for (Job siteTimerJob : siteTimerJobs) {
							scheduler.setActive(siteTimerJob.getId(), isActive);
						}
					}
				}
				else if (distSite.getDistributionOption() == DistributionOption.IMMEDIATE) {
					if (isActive) {
						distributeReadyTitlesImmediately(distSite.getId());					
					}
				}
			}
			
			if (isActive) {
				siteChangeListener.siteActivated(site);
			}
			else {
				siteChangeListener.siteInactivated(site);
			}
		}
		
		if (!noCascade && site.getSiteChildren() != null) {	
			for (Site child : site.getSiteChildren()) {
				setSiteActive(child, isActive, false);
			}
		}
	}
	
	public Set<TemplateInfo> getDistributionTemplatesInfo() {
		return DistributionManager.getInstance().getDistributionTemplateInfos();
	}
	
	public Set<String> getDistributionTemplateNames() {
		return DistributionManager.getInstance().getDistributionTemplateNames();
	}
	
	/**
     * Creates a site copy of the given title for the given site.
     * 
     * @param masterTitleId Id of the master title to be targeted
     * @param distributionSiteId Id of the site to which the title has to be set
     * 
     * @return newly created site title
     * 
     * @throws SiteManagementException In the following cases:
     *          <li> If given title is not a master title</li>
     *          <li> If given master title is not active</li>
     *          <li> If given site is not a Distribution Site</li>
     *          <li> If given site is not active</li> 
     */
	public Title createSiteCopy(long masterTitleId, int distributionSiteId) throws SiteManagementException {

		// Offers and ordinary masters take separate paths, because an offer first needs copies of
		// its referenced titles in the site. Any failure in the copy step is rethrown as a
		// SiteManagementException that carries only the message text.
		boolean isOffer = false;
		try {
			isOffer = titleManager.isOffer(masterTitleId);
		} catch (TitleValidationException tex) {
			throw new SiteManagementException(tex);
		}

		try {
			if (isOffer) {
				Title siteOfferTitle = null;

				siteOfferTitle = createSiteOfferTitleCopy(masterTitleId, distributionSiteId);

				return siteOfferTitle;
			} else {
				return createMasterTitleSiteCopy(masterTitleId, distributionSiteId);
			}
		} catch (Exception ex) {
			throw new SiteManagementException(ex.getMessage());
		}


	}

	/**
	 * Maps each title the offer references to its copy in this site. It does this by searching the
	 * index for site copies whose originalId is one of the references and whose site is this one.
	 * The result follows reference order, repeats included. If the row count differs from the
	 * number of distinct references, an empty list is returned. Example: references [11, 12, 11]
	 * with copies 31 and 32 give [31, 32, 31]; if only 31 is found, the result is empty.
	 */
	private List<Long> getReferencedTitleIdsCopied(long offerTitleId, int distributionSiteId) throws SiteManagementException, TitleValidationException {

		List<Long> siteOfferRefrencedSiteTitleIds = new ArrayList<Long>();
		List<Long> referencedTitleIds = titleManager
				.getReferencedTitleIdsFromOffer(offerTitleId);
		// An offer must reference at least one title.
		if (referencedTitleIds.size() == 0) {
			throw new SiteManagementException(
					"You can't target an Offer with no title refrences");
		}
		List<String> referencedTitleIdsValue = new ArrayList<String>();
		for (Long referencedTitleId : referencedTitleIds) {
			referencedTitleIdsValue.add(referencedTitleId.toString());
		}
		IElasticSearchService service = (IElasticSearchService) ServiceRegistry.getDefault().lookup(IElasticSearchService.class);

		// based on search input create search parameter
		SearchParameters params = new SearchParameters();
		params.titleIndexType = ElasticSearchIndexType.SITE;
		// Only one page of up to 1000 rows is read, which bounds how many references can be
		// resolved.
		params.pageSize = 1000;
		params.fields = new ArrayList<SearchParameters.FieldInfo>();
		// Field order matters: index 0 is the copy id and index 1 its originalId, and both are
		// read back by position below.
		params.fields.add(new SearchParameters.FieldInfo("id", "long"));
		params.fields.add(new SearchParameters.FieldInfo("originalId", "long"));
		PredicateRightValue predicateTitle = new PredicateRightValue();
		predicateTitle.setFieldLeft("originalId");
		predicateTitle.setDataType("long");
		predicateTitle.setFieldTypeLhs(FieldType.SITE);
		predicateTitle.setOperator(LogicalOperator.IN);
		predicateTitle.setValue(referencedTitleIdsValue);

		PredicateRightValue predicateSite = new PredicateRightValue();
		predicateSite.setFieldLeft("distributionSiteId");
		predicateSite.setDataType("long");
		predicateSite.setFieldTypeLhs(FieldType.SITE);
		predicateSite.setOperator(LogicalOperator.IN);
		predicateSite.setValue(String.valueOf(distributionSiteId));

		ExpList rootNode = new ExpList();
		ExpValue valNode = new ExpValue(predicateTitle);
		ExpValue valNode2 = new ExpValue(predicateSite);

		rootNode.addItem(valNode);
		rootNode.addItem(valNode2);
		TitleSearchResult esResult = null;
		try {
			// try to search in elastic search DB
			esResult = service.advancedSearch(rootNode, params);
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}

		List<SearchRow> searchRows = esResult.getRows();

		int SITE_TITLE_ID = 0;
		int ORIGIONAL_TITLE_ID = 1;
		Map<Long, Long> siteTitleIdsMap = new HashMap<>();

		for (SearchRow sr : searchRows) {
			Long siteTitleId = Long.parseLong(
					sr.getValue(SITE_TITLE_ID).toString(), 10);
			Long origionalsiteTitleId = Long.parseLong(sr.getValue(
					ORIGIONAL_TITLE_ID).toString(), 10);

			siteTitleIdsMap.put(origionalsiteTitleId, siteTitleId);
		}
		for (Long refTitleId : referencedTitleIds) {

			siteOfferRefrencedSiteTitleIds.add(siteTitleIdsMap.get(refTitleId));
		}
		Set<Long> uniqueReferencedTitleIds = new HashSet<>(referencedTitleIds);
		if (searchRows.size() != uniqueReferencedTitleIds.size()) {
			String message = "Not all referenced titles has site copy , current site titles ids "+siteOfferRefrencedSiteTitleIds.toString();
			logger.info(message);
			return new ArrayList<Long>();
		}
		
		return siteOfferRefrencedSiteTitleIds;
	}
	
	/**
     * Creates a site copy of the given offer title for the given site.<br>
     * Requires:<br>
     *    - Offer title should not be in DRAFT state<br>
     *    - All reference titles should have a site copy in the site
     *    
     * @param offerTitleId Id of the offer title to be targeted
     * @param distributionSiteId Id of the site to which the title has to copied
     * 
     * @return the site title
     * 
     * @throws SiteManagementException In the following cases:
     *          <li> If given title is not a master title</li>
     *          <li> If given master title is not active</li>
     *          <li> If not all the reference titles have a site copy</li>
     *          <li> If given site is not a Distribution Site</li>
     *          <li> If given site is not active</li> 
     */
	private Title createSiteOfferTitleCopy(long offerTitleId,
			int distributionSiteId) throws SiteManagementException, TitleValidationException {
		
		// Runs in this order: resolve the referenced copies, check that the site is active, lock
		// the offer and reject drafts, then create or overwrite the copy. Only a new copy runs the
		// license check. The copy's references are then replaced with the copy ids in this site,
		// so the site offer points at site copies rather than masters.
		List<Long> siteOfferRefrencedSiteTitleIds = getReferencedTitleIdsCopied(
				offerTitleId, distributionSiteId);
		if (siteOfferRefrencedSiteTitleIds.size() == 0) {
			throw new SiteManagementException("cannot create site Offer for Offer with offerTitleId :"
							+ offerTitleId
							+ ", not all referenced titles has site copy.");
		}
				

		DistributionSite distSite = getDistributionSite(distributionSiteId);
		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}

		Title offerTitle = getMasterTitle(offerTitleId, true);
		if (offerTitle.getStatus() == TitleStatus.DRAFT) {
			throw new SiteManagementException(
					"Cannot target. Can target only an Offer title that is not in DRAFT status.");
		}

		Title copyOfferTitle = getLocalTitle(offerTitleId, distSite.getId());

		/*
		 * If distribution site title does not exist then we create a copy of
		 * the title from the master title.
		 */
		boolean newTarget = (copyOfferTitle == null);
		if (newTarget) {
			checkLicense();
			try {
				copyOfferTitle = titleCopyService.createTitleCopy(
						offerTitleId, true);
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		} else {
			try {
				copyOfferTitle = titleCopyService
						.overwriteTitleCopy(copyOfferTitle.getId());
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		}

		/*
		 * Site copy file selection : Create a map of asset type to the
		 * restricted set of file look up keys specified in the distribution site
		 * fileLookupKeys list (if any)
		 */
		Map<String, Set<String>> siteAssetTypeFLKsMap = new HashMap<String, Set<String>>();
		// Each configured entry has the form "assetType-key". Only the first two hyphen-separated
		// parts are used, and an entry without a hyphen throws. Example: ["movie-HD", "movie-SD",
		// "poster-L"] give movie → {HD, SD} and poster → {L}.
		List<String> fileLookupKeysList = distSite.getFileLookupKeys();
		if (fileLookupKeysList != null) {
			for (String fileLookupKey : fileLookupKeysList) {
				String[] flkSplitArray = fileLookupKey.split("-");
				String assetType = flkSplitArray[0].trim();

				Set<String> fileLookupKeys = siteAssetTypeFLKsMap
						.get(assetType);
				if (fileLookupKeys == null) {
					fileLookupKeys = new HashSet<String>();
					siteAssetTypeFLKsMap.put(assetType, fileLookupKeys);
				}
				fileLookupKeys.add(flkSplitArray[1].trim());
			}

		}

		// For each asset, the configured keys of its type are intersected with the keys the asset
		// actually has. Two or more matches fail the copy, one match selects that key, and no
		// match or an unconfigured type passes null. Example: configured {HD, SD} and available
		// {HD, 4K} select HD.
		Collection<Asset> assets = copyOfferTitle.getAllAssets(false);
		for (Asset asset : assets) {
			String assetType = asset.getAssetType();
			String lookupKey = null;
			Set<String> chosenFLKs = siteAssetTypeFLKsMap.get(assetType);
			if (chosenFLKs != null) {
				Set<String> availableFLKs = titleManager
						.getFileLookupKeys(asset);
				Set<String> matchingFLKs = new HashSet<String>();

				matchingFLKs.addAll(chosenFLKs);
				matchingFLKs.retainAll(availableFLKs);

				if (matchingFLKs.size() > 1) {
					throw new SiteManagementException(
							"More than one file matched to be copied for the asset: "
									+ asset + ". Matched lookup keys: "
									+ matchingFLKs);
				} else if (matchingFLKs.size() == 1) {
					lookupKey = matchingFLKs.iterator().next();
				}
			}
			titleManager.filterFiles(asset, lookupKey);
			try {
				titleManager.updateWithFileMetadata(asset, lookupKey);
			} catch (Exception e) {
				throw new SiteManagementException(
						"Failed to update asset with file metadata.", e);
			}
		}

		// The copy's root asset is cast to Group, and its references are replaced by the resolved
		// copy ids.
		Group asset = (Group) copyOfferTitle.getAsset();
		asset.setReferencedTitleIds(siteOfferRefrencedSiteTitleIds);

		Title savedTitle = null;
		DistributionSiteTitle dst = null;
		ITitleActionSource source = new TitleActionSource(
				ASSOCIATED_ENTITY_TYPE_SITE, "",
				Integer.toString(distSite.getId()));
		// A new copy is created through the title manager. On a validation error, the retry passes
		// true, which the log describes as saving as a draft, and targeting continues. The site
		// link starts in TARGETED, with one TARGETED tracking row per child tracking site.
		if (newTarget) {
			try {
				savedTitle = titleManager.create(copyOfferTitle, false, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Create error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyOfferTitle, true,
							source).getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}

			dst = new DistributionSiteTitle(distSite, copyOfferTitle,
					DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
			Set<TrackingSite> trackingSites = distSite.getChildren();
			if (trackingSites != null) {
				for (TrackingSite trackingSite : trackingSites) {
					getSession().saveOrUpdate(
							new TrackingSiteTitle(trackingSite,
									copyOfferTitle, TrackingStatus.TARGETED));
				}
			}

		} else {
			// A retarget updates the existing copy and resets its site link to TARGETED, even if a
			// distribution is in progress; that case is only logged.
			try {
				savedTitle = titleManager.update(copyOfferTitle, false, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Update error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyOfferTitle, true,
							source).getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}
			dst = getDistributionSiteTitle(copyOfferTitle.getId());
			if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
				logger.warn("Retargeting a title whose distribution is in progress. Distribution Site: "
						+ dst.getDistributionSite().getId()
						+ " | Local Title Id: " + copyOfferTitle.getId());
			}
			dst.setStatus(DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
		}

		// The master's aggregated status is recomputed, then the saved copy is written to the
		// search index.
		updateAggregatedDistributionStatus(dst);

		saveSiteTitleInElasticSearch(savedTitle);

		return copyOfferTitle;
	}

	/**
	 * Creates a site copy of the given master title for the given site.
	 * 
	 * 
	 * @param masterTitleId
	 *            Id of the master title to be targeted
	 * @param distributionSiteId
	 *            Id of the site to which the title has to set
	 * 
	 * @return newly created site title
	 * 
	 * @throws SiteManagementException
	 *             In the following cases:
	 *             <li>If given master title is not active or is in DRAFT
	 *             status</li>
	 *             <li>If given site is not a Distribution Site</li>
	 *             <li>If given site is not active</li>
	 */
	private Title createMasterTitleSiteCopy(long masterTitleId, int distributionSiteId) throws SiteManagementException {
		// Same flow as the offer copy but without the reference step: check the site is active,
		// lock the master and reject drafts, create or overwrite the copy, select files per asset
		// type, save with a draft fallback, then link the copy to the site.
		DistributionSite distSite = getDistributionSite(distributionSiteId);
		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}

		Title masterTitle = getMasterTitle(masterTitleId, true);
		if (masterTitle.getStatus() == TitleStatus.DRAFT) {
			throw new SiteManagementException(
					"Cannot target. Can target only a title that is not in DRAFT status.");
		}

		Title copyTitle = getLocalTitle(masterTitleId, distSite.getId());

		/*
		 * If distribution site title does not exist then we create a copy of
		 * the title from the master title.
		 */
		boolean newTarget = (copyTitle == null);
		if (newTarget) {
			checkLicense();
			try {
				copyTitle = titleCopyService.createTitleCopy(masterTitleId,
						true);
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		} else {
			try {
				copyTitle = titleCopyService.overwriteTitleCopy(copyTitle
						.getId());
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		}

		/*
		 * Site copy file selection : Create a map of asset type to the
		 * restricted set of file look up keys specified in the distribution site
		 * fileLookupKeys list (if any)
		 */
		Map<String, Set<String>> siteAssetTypeFLKsMap = new HashMap<String, Set<String>>();
		// Same "assetType-key" parsing and per-asset selection as for offers.
		List<String> fileLookupKeysList = distSite.getFileLookupKeys();
		if (fileLookupKeysList != null) {
			for (String fileLookupKey : fileLookupKeysList) {
				String[] flkSplitArray = fileLookupKey.split("-");
				String assetType = flkSplitArray[0].trim();

				Set<String> fileLookupKeys = siteAssetTypeFLKsMap
						.get(assetType);
				if (fileLookupKeys == null) {
					fileLookupKeys = new HashSet<String>();
					siteAssetTypeFLKsMap.put(assetType, fileLookupKeys);
				}
				fileLookupKeys.add(flkSplitArray[1].trim());
			}

		}

		Collection<Asset> assets = copyTitle.getAllAssets(false);
		for (Asset asset : assets) {
			String assetType = asset.getAssetType();
			String lookupKey = null;
			Set<String> chosenFLKs = siteAssetTypeFLKsMap.get(assetType);
			if (chosenFLKs != null) {
				Set<String> availableFLKs = titleManager
						.getFileLookupKeys(asset);
				Set<String> matchingFLKs = new HashSet<String>();

				matchingFLKs.addAll(chosenFLKs);
				matchingFLKs.retainAll(availableFLKs);

				if (matchingFLKs.size() > 1) {
					throw new SiteManagementException(
							"More than one file matched to be copied for the asset: "
									+ asset + ". Matched lookup keys: "
									+ matchingFLKs);
				} else if (matchingFLKs.size() == 1) {
					lookupKey = matchingFLKs.iterator().next();
				}
			}
			titleManager.filterFiles(asset, lookupKey);
			try {
				titleManager.updateWithFileMetadata(asset, lookupKey);
			} catch (Exception e) {
				throw new SiteManagementException(
						"Failed to update asset with file metadata.", e);
			}
		}

		Title savedTitle = null;
		DistributionSiteTitle dst = null;
		ITitleActionSource source = new TitleActionSource(
				ASSOCIATED_ENTITY_TYPE_SITE, "",
				Integer.toString(distSite.getId()));
		if (newTarget) {
			try {
				savedTitle = titleManager.create(copyTitle, false, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Create error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyTitle, true, source)
							.getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}

			dst = new DistributionSiteTitle(distSite, copyTitle,
					DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
			Set<TrackingSite> trackingSites = distSite.getChildren();
			if (trackingSites != null) {
				for (TrackingSite trackingSite : trackingSites) {
					getSession().saveOrUpdate(
							new TrackingSiteTitle(trackingSite, copyTitle,
									TrackingStatus.TARGETED));
				}
			}

		} else {
			try {
				savedTitle = titleManager.update(copyTitle, false, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Update error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyTitle, true, source)
							.getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}
			dst = getDistributionSiteTitle(copyTitle.getId());
			if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
				logger.warn("Retargeting a title whose distribution is in progress. Distribution Site: "
						+ dst.getDistributionSite().getId()
						+ " | Local Title Id: " + copyTitle.getId());
			}
			// Unlike the offer path, a retarget here also resets the status detail to NONE.
			dst.setStatus(DistributionStatus.TARGETED);
			dst.setStatusDetail(DistributionStatusDetail.NONE.ordinal());
			getSession().saveOrUpdate(dst);
		}

		updateAggregatedDistributionStatus(dst);

		saveSiteTitleInElasticSearch(savedTitle);

		return copyTitle;

	}
	
    /**
     * Writes a saved copy to the search index. A failure is logged, and the database state stands.
     */
    private void saveSiteTitleInElasticSearch(Title title) {
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            esService.saveTitle(title);
        } catch (Exception ex) {
           logger.error("Could not save site title", ex);
        }
    }
	
	/**
	 * Keeps the requested ids in the order of the cache's reverse BFS list, then appends ids the
	 * graph does not know, in their given order. The LinkedHashSets also drop duplicates. Example:
	 * requested [5, 2, 9] with reverse order [2, 7, 5] give [2, 5, 9].
	 */
	private Set<Integer> getSitesInDependencyOrder(
			List<Integer> siteIds) {
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		Set<Integer> targetedDistSiteIds = new LinkedHashSet<>(siteIds);
		List<Integer> allDependencySites = sitesDepSvc.getAllSitesFromReverseBFSOrder();
		Set<Integer> orderedTargetingSiteIds = new LinkedHashSet<>();
		if (allDependencySites != null && !allDependencySites.isEmpty()) {
			for (Integer siteId : allDependencySites) {
				if (targetedDistSiteIds.contains(siteId)) {
					orderedTargetingSiteIds.add(siteId);
					targetedDistSiteIds.remove(siteId);
				}
			}
		}
		orderedTargetingSiteIds.addAll(targetedDistSiteIds);
		return orderedTargetingSiteIds;
	}
	
	/**
	 * The master is read without a lock. Logical sites are expanded to their children, and every
	 * resulting site must be an active distribution site. Any failure throws before the single
	 * message is sent, so nothing is sent for a partly valid list. A null or empty list throws
	 * IllegalArgumentException.
	 */
	public Set<Site> target(long masterTitleId, List<Integer> siteIds) throws SiteManagementException {
		if (siteIds != null && !siteIds.isEmpty()) {
			Title masterTitle = getMasterTitle(masterTitleId, false);
			List<Integer> parentDistSiteIds = new ArrayList<>(siteIds);
			List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);

			Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);
			Set<Site> targetedDistSites = new LinkedHashSet<>();
			for(Integer siteId : orderedTargetingSiteIds) {
				Site site = internalGetSite(siteId);
				if (!site.isActive()) {
					throw new InactiveSiteException(site);
				}
				if (site.getType() == SiteType.DISTRIBUTION) {
					targetedDistSites.add(site);
				} else {
					throw new SiteManagementException("Can target only to Distribution or Logical site. Given site: " + siteId + " is of type: " + site.getType());
				}
			}
			if (!targetedDistSites.isEmpty()) {
				target(masterTitle, targetedDistSites);
			}
			return targetedDistSites;
		}
		throw new IllegalArgumentException("siteIds list is null or empty");
	}
	
	/**
	 * The sites come from the rule handler rather than the caller. Inactive sites are collected
	 * and returned instead of rejected, and site types are not checked here. The message is sent
	 * only when at least one active site remains.
	 */
	public TargetResult targetWithRules(long masterTitleId) {
		Title masterTitle = getMasterTitle(masterTitleId, false);

		Set<Integer> siteIds = ruleExecHandler.getTargetedSites(masterTitle);

		Set<Site> activeDistSites = new LinkedHashSet<>();
		Set<Site> inactiveSites = new LinkedHashSet<>();		
		if (siteIds != null) {
			List<Integer> parentDistSiteIds = new ArrayList<>(siteIds);
			List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);
			Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);
			for(Integer siteId : orderedTargetingSiteIds) {
				Site site = internalGetSite(siteId);
				if (site.isActive()) {
					activeDistSites.add(site);
				}
				else {
					inactiveSites.add(site);
				}
			}
		}
		
		if (!activeDistSites.isEmpty()) {
			target(masterTitle, activeDistSites);
		}
		
		return new TargetResult(activeDistSites, inactiveSites);
	}
	
	/**
	 * A logical site with children is replaced by its children, which are appended after the given
	 * ids. Other ids, including logical sites with no children, stay as given.
	 */
	private List<Integer> getParentAndChildSites(
			List<Integer> parentDistSiteIds) {
		List<Integer> allSitesToBeTargeted = new ArrayList<>(parentDistSiteIds);
		for (Integer siteId : parentDistSiteIds) {
			Site site = internalGetSite(siteId);
			if (site.getType() == SiteType.LOGICAL && site.getSiteChildren() != null && !site.getSiteChildren().isEmpty())  {
				allSitesToBeTargeted.remove(site.getId());
				for (Site child : site.getSiteChildren()) {
					allSitesToBeTargeted.add(child.getId());
				}
			}
		}
		return allSitesToBeTargeted;
	}

	/**
	 * Sends one control message, carrying the master id and the comma-joined site ids, through a
	 * SoapRouter. No site copy is created in this method. Any send failure becomes a
	 * RuntimeException.
	 */
	protected void target(Title masterTitle, Collection<Site> sites) {
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0103");
		message.setCommand(new WPCLCommand("create"));
		message.getPayload().putValue("titleId", String.valueOf(masterTitle.getId()));
		message.getPayload().putValue("siteIds", convertToCommaSeparatedListOfSiteIds(sites));
		IRoutingService router = new SoapRouter();
		try {
			router.send(new WPCLConverter().convert(message));
			logger.debug("Sent WPCL message to create targeting WO: " + message.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Example: sites 3 and 8 give "3,8", and an empty collection gives "".
	 */
	protected String convertToCommaSeparatedListOfSiteIds(Collection<Site> sites) {
		StringBuffer sb = new StringBuffer();
		boolean firstTime = true;
		for (Site site : sites) {
			if (firstTime) {
				firstTime = false;
			}
			else {
				sb.append(",");
			}
			sb.append(site.getId());
		}
		return sb.toString();
	}
	
	/**
	 * The site is taken from the title's own link, so only the local title id is needed.
	 */
	public void distribute(long localTitleId) throws SiteManagementException {
		DistributionSite distSite = getAssociatedDistributionSite(localTitleId);
		if (distSite == null) {
			throw new SiteManagementException("Title with the given id: " + localTitleId +  " is not associated with any Distribution Site");
		}
		distribute(distSite, localTitleId);
	}
	
    /**
     * Skips the status rules of distribute() and sends the title straight away. A
     * SiteManagementException passes through unchanged; any other failure is logged and wrapped.
     */
    public void distributeImmediately(long localTitleId) throws SiteManagementException {
        try {
            DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
            if(dst==null){
                logger.error("No DistributionSiteTitle found by localTitleId : "+localTitleId);
                throw new SiteManagementException("No title exist with the given titleId: " + localTitleId);
            }
            distributeImmediately(dst);
            logger.info("Finished immediate distribution of localTitleId: "+localTitleId);
        } catch (SiteManagementException sme) {
            throw sme;
        } catch (Exception e) {
            logger.error("Failure in immediate distribution of localTitleId "+localTitleId, e);
            throw new RuntimeException("Failure in immediate distribution of localTitleId "+localTitleId, e);
        }
    }
    
	/**
	 * Titles are distributed one by one, and the first failure stops the loop.
	 */
	@Deprecated
	public void distribute(int siteId, List<Long> localTitleIds) throws SiteManagementException {
		if (localTitleIds == null) {
			throw new IllegalArgumentException("localTitleIds cannot be null");
		}
		
		DistributionSite distSite = getDistributionSite(siteId);
		for (Long localTitleId : localTitleIds) {
			distribute(distSite, localTitleId);
		}
	}
	
	/**
	 * Reports only by throwing. distributeImmediately(dst) catches any exception from it and reads
	 * its message.
	 */
	private void hasExceededLicensedDistributionLimit() throws InvalidLicenseException {
		LicenseManager.getInstance().canDistributeTitle();
	}
	
	/**
	 * Accepts only TARGETED or WAITING_FOR_DEPENDENCY titles on an active site. Each check below
	 * re-reads the status set by the previous step, so a TARGETED title can move from waiting to
	 * ready to sending in one call when nothing holds it back. On sites that are neither IMMEDIATE
	 * nor DEPENDSON, the title ends at READY_FOR_DISTRIBUTION.
	 */
	protected void distribute(DistributionSite distSite, long localTitleId) throws SiteManagementException {
		logger.debug("Distributing site title " + localTitleId + " for site " + distSite.getName());
		if(!distSite.isActive()){
			throw new InactiveSiteException(distSite);
		}
		DistributionSiteTitle dst = getDistributionSiteTitle(distSite.getId(), localTitleId);
		if (dst == null) {
			throw new SiteManagementException("No title exist with the given titleId: " + localTitleId + " in the given site: " + distSite.getId());
		}
		
		if (dst.getStatus() != DistributionStatus.TARGETED && dst.getStatus() != DistributionStatus.WAITING_FOR_DEPENDENCY) {
			logger.debug("Distributing site title " + localTitleId + " status is " + dst.getStatus());
			throw new SiteManagementException("Title must be in " + DistributionStatus.TARGETED + " or " + DistributionStatus.WAITING_FOR_DEPENDENCY + " status.");
		}
		
		boolean isOffer = false;
		try {
			isOffer = titleManager.isOffer(localTitleId);
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e.getMessage());
		}
		long t1 = System.currentTimeMillis();
		// An offer first moves to waiting and gets a dependency timeout. It proceeds only once
		// every referenced site title is DISTRIBUTED. On a DEPENDSON site it also needs
		// isWaitingForDependency to return false before sending; under other options it becomes
		// ready, and IMMEDIATE sites send it.
		if (isOffer) {
			logger.debug("It is an offer site title "+localTitleId);
			
			if (dst.getStatus() == DistributionStatus.TARGETED) {
				logger.debug("Updating the status of site title " + localTitleId + " to " + DistributionStatus.WAITING_FOR_DEPENDENCY);
				changeDistributionStatus(dst, DistributionStatus.WAITING_FOR_DEPENDENCY);
				// The timeout runs from the move into waiting.
				// restartTimerForWaitingForDependencyTitles starts new timers for titles that are
				// still waiting.
				DistTimeoutManager.getInstance().errorOut(dst, getDistributionDependencyTimeOut());
			}
				
			if (dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY && !isWaitingForReferencedSiteTitles(localTitleId)) {
				logger.debug("Site title " + localTitleId + " is not waiting for reference titles distribution.");
				
				if (distSite.getDistributionOption() == DistributionOption.DEPENDSON) {
                    // When isWaitingForDependency returns false, it has already written
                    // READY_FOR_DISTRIBUTION through its own locked session. The change below
                    // applies the same status to this session's copy and rolls it up.
                    if (!isWaitingForDependency(dst, distSite)) {
                		logger.debug("Site title " + localTitleId + " is not waiting for dependent site titles distribution.");
						changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
						distributeImmediately(dst);
					}
				}
				else {
					logger.debug("Distribution option is not depends-on, setting the status to Ready for Distribtuion.");
					changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
					if (distSite.getDistributionOption() == DistributionOption.IMMEDIATE) {
						distributeImmediately(dst);
					}
				}
			}
			long t2 = System.currentTimeMillis();
			logger.debug("Time to distribute offer - time:" + (t2-t1));	
		} else {
			// An ordinary title on a DEPENDSON site follows the same waiting step. It is sent once
			// the copies in the sites it depends on are distributed.
			if (distSite.getDistributionOption() == DistributionOption.DEPENDSON) {
                if (dst.getStatus() == DistributionStatus.TARGETED) {
					logger.debug("Changing the status of title " + localTitleId + " to Waiting for Dependency.");
					changeDistributionStatus(dst, DistributionStatus.WAITING_FOR_DEPENDENCY);
                	DistTimeoutManager.getInstance().errorOut(dst, getDistributionDependencyTimeOut());
                }
				
				if (dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY && !isWaitingForDependency(dst, distSite)) {
                    logger.debug("Site title " + localTitleId + " is not Waiting for Dependency, distributing it now.");
                	changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
					distributeImmediately(dst);
                }
			} else {
                // Other options go straight to ready. The search index is updated here only when
                // the title is not sent, because sending writes its own index entry.
                logger.debug("Changing the status of title " + localTitleId + " to Ready for Distribution.");
				dst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
				getSession().saveOrUpdate(dst);
				
				if (distSite.getDistributionOption() == DistributionOption.IMMEDIATE) {
					distributeImmediately(dst);
				}
                else {
                	updateDistributionSiteTitleStatusInElasticSearch(localTitleId, dst.getDistributionSite().getId(), dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail());
                }
			}
			long t3 = System.currentTimeMillis();
			logger.debug("Time to distribute title - time:" + (t3-t1));
		}
		// The master's aggregate is recomputed once more at the end, which covers the branch that
		// set the status without changeDistributionStatus.
		updateAggregatedDistributionStatus(dst);		
	}
	
	/**
	 * Each status change is saved, rolled up onto the master (which flushes the session), and
	 * written to the search index, in that order.
	 */
	@Transactional
	private void changeDistributionStatus(DistributionSiteTitle dst, DistributionStatus distStatus) {
		dst.setStatus(distStatus);
		getSession().saveOrUpdate(dst);
		updateAggregatedDistributionStatus(dst);
    	updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(), dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail());
	}
	
	/**
	 * Returns true as soon as one referenced title is not DISTRIBUTED, so an offer with no
	 * references never waits. The ids are looked up as local site copies, which holds for offers
	 * targeted here because their references were replaced with copy ids.
	 */
	private boolean isWaitingForReferencedSiteTitles(Long offerTitleId) throws SiteManagementException {
		logger.debug("Checking for Reference Site Titles status for offer title " + offerTitleId);
		boolean isWaitingForReferencedSiteTitles = false;
		List<Long> referencedSiteTitleIds;
		try {
			referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e.getMessage());
		}
		if (referencedSiteTitleIds != null &&
		        !referencedSiteTitleIds.isEmpty()) {
			logger.debug("List of reference titles "+referencedSiteTitleIds);
			
			for (Long refSiteTitleId : referencedSiteTitleIds) {
				DistributionSiteTitle siteTitle = getDistributionSiteTitle(refSiteTitleId);
								
				if (siteTitle.getStatus() != DistributionStatus.DISTRIBUTED) {
					logger.debug("Status of Reference title "+refSiteTitleId+" is "+siteTitle.getStatus());
					isWaitingForReferencedSiteTitles = true;
					break;
				}
			}
		}
		return isWaitingForReferencedSiteTitles;
	}
	
    /**
     * Collects every referenced title not yet DISTRIBUTED, for the error message in
     * validateTitleforDistribution.
     */
    private List<Long> getListOfWaitingReferencedTitles(Long offerTitleId) {
        List<Long> waitingReferencedTitles = new ArrayList<Long>();
        
        List<Long> referencedSiteTitleIds;
        try {
            referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
        } catch (TitleValidationException e) {
            throw new SiteManagementException(e.getMessage());
        }

        for (Long refSiteTitleId : referencedSiteTitleIds) {
            DistributionSiteTitle siteTitle = getDistributionSiteTitle(refSiteTitleId);

            if (siteTitle.getStatus() != DistributionStatus.DISTRIBUTED) {
                waitingReferencedTitles.add(siteTitle.getTitle().getId());
            }
        }

        return waitingReferencedTitles;
    }
	
	/**
	 * Returns false straight away for non-DEPENDSON sites, for sites with no depend-on sites, and
	 * when the master has no copies in those sites. Otherwise the title's row is locked through a
	 * separate session. The title keeps waiting if any copy in a depend-on site is not DISTRIBUTED
	 * or was made from a newer master version. When nothing holds it, the locked row is set to
	 * READY_FOR_DISTRIBUTION in that session.
	 */
	private boolean isWaitingForDependency(DistributionSiteTitle dst, DistributionSite  distSite) {
        logger.debug("Check : Waiting for Dependency");

        boolean isWaiting = false;

        Long masterTitleId = dst.getTitle().getOriginalId();
        logger.debug("master title Id ="+masterTitleId);
		if (distSite.getDistributionOption() != DistributionOption.DEPENDSON) {
            logger.debug("return with isWaiting ="+isWaiting);
			return isWaiting;
		} 
		logger.debug("ingestInstance SiteDepCacheService/local");
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
        logger.debug("get list of depedendent sites");
        List<Integer> siteIds = sitesDepSvc.getImmediateDependOnSites(distSite.getId(), true);
		if (siteIds == null || siteIds.isEmpty()) {
			logger.debug("return as dependt site list is empty");
			return isWaiting;
		}
		List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId, siteIds);
		logger.debug("Site Title:" + dst.getTitle().getId() + " , child title Ids:" + siteTitleIds);

		if (siteTitleIds == null || siteTitleIds.isEmpty()) {
			return isWaiting;
		}
		logger.debug("Child site titles for  site title " + dst.getTitle().getId() + " are "+siteTitleIds);
		
		// acquire lock for the given site title id
		Session sess = getNewSession();
		try {
		    // LockMode.UPGRADE reads the row for update, so two threads releasing the same title
		    // pass through this block one after the other.
		    DistributionSiteTitle curDst =
		            (DistributionSiteTitle) sess.load(DistributionSiteTitle.class, dst.getId(), LockMode.UPGRADE);

		    // Another thread may already have released this title while the lock was pending. In
		    // that case it is reported as still waiting, so the caller does not move it again.
		    if (curDst.getStatus() != DistributionStatus.WAITING_FOR_DEPENDENCY) {
		        return true;
		    }
		    String siteTitleOriginalVersion = dst.getTitle().getOriginalVersion();
		    logger.debug("Master Title version for parent site's site title " + dst.getTitle().getId() + " is " + siteTitleOriginalVersion);

		    for (Long siteTitleId : siteTitleIds) {
		        DistributionSiteTitle dependOnSiteTitle = getDistributionSiteTitle(siteTitleId);

		        logger.debug("DistributionStatus: " + dependOnSiteTitle.getStatus()
		                + " siteTitleOriginalVersion: " + siteTitleOriginalVersion
		                + " OriginalVersion: " + dependOnSiteTitle.getTitle().getOriginalVersion());

		        // Versions are stored as strings and compared as integers. Example: with this copy
		        // made from version 3, a distributed dependency copy from version 4 keeps it
		        // waiting, while one from version 3 or 2 does not.
		        if ((dependOnSiteTitle.getStatus() != DistributionStatus.DISTRIBUTED)
		                || (Integer.valueOf(siteTitleOriginalVersion) < Integer.valueOf(dependOnSiteTitle.getTitle().getOriginalVersion()))) {
		            logger.debug("Condition for waiting for dependency satisfied, child site title " + dst.getTitle().getId() + "should continue waiting");
		            isWaiting = true;
		            break;
		        }
		    }

		    logger.debug("IsWaiting is set to " + isWaiting);

		    if (!isWaiting) {//change status back to READY_FOR_DISTRIBUTION)
		        logger.debug("Changing from WAITING_FOR_DEPENDENCY to READY_FOR_DISTRIBUTION for site title:" + curDst.getTitle().getId());
		        curDst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
		        sess.saveOrUpdate(curDst);
		    } 
		} finally {		
			//release the lock			
			if (sess != null) {
				sess.close();
			}
		}
		return isWaiting;
	}
    
    /**
     * The set drops repeated site ids before the query.
     */
    private List<Long> getSiteTitlesByMasterTitleId(Long masterTitleId, List<Integer> siteIds) {
		Set<Integer> siteIdsSet = new HashSet<>(siteIds);
		List<Long> siteTitleIds = getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, siteIdsSet);
		return siteTitleIds;
    }
    
	/**
	 * A null list makes the worker read the site's READY_FOR_DISTRIBUTION titles itself.
	 */
	public void distributeReadyTitlesImmediately(final int siteId) {
		distributeReadyTitlesImmediately(siteId, null);
	}
	
	/**
	 * The site must be active at call time. The work runs on a new thread with no container
	 * transaction, so it looks up the server TransactionManager. The id query and each title run
	 * in their own transaction, so a failing title is rolled back and logged while the loop
	 * continues. Ids passed in waitingList are sent without re-reading their status.
	 */
	private void distributeReadyTitlesImmediately(final int siteId, final List<Long> waitingList) throws SiteManagementException {
		DistributionSite distSite = getDistributionSite(siteId);
		if(!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}
		execute(new Runnable() {
            public void run() {
                logger.debug("Beginning asynchronous distribution of ready titles of site: " + siteId);
                TransactionManager transactionManager = null;
                try {
                    transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
                    Collection<Long> dstIds;
                    if (waitingList == null) {
                        transactionManager.begin();
                        dstIds = getDistributionSiteTitleIdsBySiteAndStatus(siteId, DistributionStatus.READY_FOR_DISTRIBUTION);
                        transactionManager.commit();
                    } else {
                        dstIds = waitingList;
                    }
                    for(Long dstId : dstIds) {
                        try {
                            transactionManager.begin();
                            DistributionSiteTitle dst = getDistributionSiteTitleById(dstId);
                            distributeImmediately(dst);
                            updateAggregatedDistributionStatus(dst);
                            transactionManager.commit();
                        } catch (Exception e) {
                            logger.error("Failed to distribute distribution site title: " + dstId, e);
                            try{
                                if(transactionManager.getTransaction() != null){
                                    transactionManager.rollback();
                                }
                            }catch (Exception ex) {                                    
                                logger.error("Unable to rollback the transaction",ex);                                    
                            }
                        }
                    }
                    logger.debug("Finished asynchronous distribution of ready titles of site: " + siteId);
                } catch (Exception e) {
                    logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
                    if (transactionManager != null) {
                        try {
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception ex) {
                            logger.error("Unable to rollback the transaction", ex);
                        }
                    }
                }
            }
        });
        logger.info("Scheduled distribution of ready titles of site: " + siteId);
    }
	
	/**
	 * The site checks run on the caller's thread and can throw. Each title is checked and sent in
	 * its own transaction on a new thread, where failures are only logged.
	 */
	public void distributeImmediately(final int siteId, final List<Long> localTitleIds) throws InactiveSiteException {
		if (localTitleIds == null) {
			throw new IllegalArgumentException("localTitleIds cannot be null");
		}
		
		DistributionSite distSite = getDistributionSite(siteId);
		validateDistributionSiteforDistribution(distSite);
		execute(new Runnable() {
            public void run() {
                logger.debug("Beginning asynchronous distribution of titles of site: " + siteId);
                TransactionManager transactionManager = null;
                try {
                    transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
                    for (Long localTitleId : localTitleIds) {
                        try {
                            transactionManager.begin();
                            DistributionSiteTitle dst = getDistributionSiteTitle(siteId, localTitleId);
                            validateTitleforDistribution(dst, localTitleId, siteId);
                            distributeImmediately(dst);
                            updateAggregatedDistributionStatus(dst);
                            transactionManager.commit();
                        } catch (Exception e) {
                            logger.error("Exception occured distributing titleId : " + localTitleId + " of the given site : "
                                    + siteId + " : " + e, e);
                            try {
                                if (transactionManager.getTransaction() != null) {
                                    transactionManager.rollback();
                                }
                            } catch (Exception ex) {
                                logger.error("Unable to rollback the transaction", ex);
                            }
                        }
                    }
                    logger.debug("Finished asynchronous distribution of titles of site: " + siteId);
                } catch (Exception e) {
                    logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
                    if (transactionManager != null) {
                        try {
                            if (transactionManager.getTransaction() != null) {
                                transactionManager.rollback();
                            }
                        } catch (Exception ex) {
                            logger.error("Unable to rollback the transaction", ex);
                        }
                    }
                }
            }
        });
        logger.info("Scheduled distribution of titles of site: "+siteId);                
    }

    /**
     * Rejects a null site, a non-distribution site, and an inactive site, in that order.
     */
    @Override
    public void validateDistributionSiteforDistribution(Site distSite) {
        if (distSite == null) {
            throw new RuntimeException("No distribution site with given id exists.");
        }
        if (distSite.getType() != SiteType.DISTRIBUTION) {
            throw new RuntimeException("Given siteId: " + distSite.getId() + " does not correspond to a Distribution Site");
        }
        if (!distSite.isActive()) {
            throw new InactiveSiteException(distSite);
        }
    }

    /**
     * TARGETED and IN_PROGRESS titles are refused. Other statuses pass, except an offer still
     * waiting for its referenced titles, whose error lists them. Example: a FAILED or READY
     * ordinary title passes and is sent.
     */
    @Override
    public void validateTitleforDistribution(DistributionSiteTitle dst, long localTitleId, int siteId) {
        if (dst == null) {
            throw new  SiteManagementException("No title exist with the given titleId: " + localTitleId + " in the given site: " + siteId);
        }

        if (dst.getStatus() != DistributionStatus.TARGETED && dst.getStatus() != DistributionStatus.IN_PROGRESS) {
            boolean isOffer = false;
            try {
                isOffer = titleManager.isOffer(localTitleId);
            } catch (TitleValidationException e) {
                throw new SiteManagementException(e.getMessage());
            }
            if (isOffer && dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY) {
                throw new SiteManagementException("Cannot distribute offer title: " + localTitleId  
                        +", referenced site titles " + getListOfWaitingReferencedTitles(localTitleId) 
                        + " are not distributed successfully.");
            }
            return;
        }
        throw new SiteManagementException("Cannot distribute title: " + localTitleId + ", status is: " + dst.getStatus());
	}

    /**
     * Starts a plain thread from the bean. The caller does not wait for it, and the thread carries
     * no container transaction.
     */
    private void execute(Runnable r) {
        new Thread(r).start();
    }
	
	/**
	 * Marks the title IN_PROGRESS, records the title version being sent, and then checks the
	 * distribution license. A license failure sets FAILED with a detail taken from the message
	 * text: containing "Cannot distribute" gives INVALID_LICENSE, and anything else gives
	 * DISTRIBUTION_LIMIT_EXCEEDED. Otherwise a timeout is started, the tracking rows are reset,
	 * all statuses go to the search index in one call, and the title goes to the
	 * DistributionManager. dst is not saved here, so it must be attached to the session for the
	 * flush in updateAggregatedDistributionStatus to write it.
	 */
	protected void distributeImmediately(DistributionSiteTitle dst) {
	    SiteStatusCollection statuses = new SiteStatusCollection();

		dst.setStatus(DistributionStatus.IN_PROGRESS);
        dst.setDistributedVersion(dst.getTitle().getVersion());
		
        boolean limitExceeded = false;
        String error_string = null;
		try {
		
		hasExceededLicensedDistributionLimit();
		
		} catch(Exception e) {
		    limitExceeded = true;
		    error_string = e.getMessage();
		}
		
		if(limitExceeded) {
		    dst.setStatus(DistributionStatus.FAILED);
			if(error_string.contains("Cannot distribute")) {
			    dst.setStatusDetail(DistributionStatusDetail.INVALID_LICENSE.ordinal());
			} else {
			    dst.setStatusDetail(DistributionStatusDetail.DISTRIBUTION_LIMIT_EXCEEDED.ordinal());
			}
			logger.info("Distribution limit exceeded: " + dst);
			int distSiteId = dst.getDistributionSite().getId();
            statuses.setDistributionStatus(distSiteId, dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail());
            updateSiteTitleStatusesInElasticSearch(dst.getTitle().getId(), statuses);
            updateAggregatedDistributionStatus(dst);
		} else {
		    int distSiteId = dst.getDistributionSite().getId();
		    statuses.setDistributionStatus(distSiteId, dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail());
		    // The timeout uses the site's alert delay period, and expiry handling belongs to
		    // DistTimeoutManager.
		    DistTimeoutManager.getInstance().errorOut(dst, dst
					.getDistributionSite().getAlertDelayPeriod());
			DistributionSite distSite = dst.getDistributionSite();
			Collection<TrackingSite> trackingSites = distSite.getChildren();
			if (trackingSites != null) {
				for (TrackingSite ts : trackingSites) {
					TrackingSiteTitle tst = getTrackingSiteTitle(ts.getId(),
							dst.getTitle().getId());

					// Every child tracking row goes back to TARGETED, and a missing row is
					// created. The search entry carries the row's previous update time, or null
					// when the row is new.
					statuses.addTrackingSiteStatus(ts.getId(), TrackingStatus.TARGETED.toString(),
							tst != null ? tst.getStatusUpdatedTime() : null);
					// Update the status of tracking site title
					if (tst != null) {
						tst.setStatus(TrackingStatus.TARGETED);
					} else {
						tst = new TrackingSiteTitle(ts, dst.getTitle(), TrackingStatus.TARGETED);
						getSession().saveOrUpdate(tst);
					}
				}
			}

			updateSiteTitleStatusesInElasticSearch(dst.getTitle().getId(), statuses);
			updateAggregatedDistributionStatus(dst);			

			logger.info("Distributing Title: " + dst);

			// The resource URL is looked up only when the site names a resource. It stays null
			// when that lookup fails.
			String resourceConnectionString = distSite
					.getAssociatedResourceId() != null ? getResourceConnectionString(
					distSite.getAssociatedResourceId()) : null;
			DistributionManager.getInstance().distribute(distSite.getId(),
					dst.getTitle().getId(), distSite.getDistTemplateName(),
					resourceConnectionString, distSite.getDistConfParams());
		}
	}

	/**
	 * Returns the connection string of the resource identified by the given
	 * resourceId.
	 * 
	 * @param resourceId
	 *            Id of the resouce
	 * 
	 * @return connection string of the resource
	 */
	private String getResourceConnectionString(Long resourceId) {
		// Returns null when the resource is unknown or the lookup fails with an I/O error, which
		// is logged.
		try {
			Resource resource = getResource(resourceId);
			if (resource == null) {
				return null;
			}

			return resource.getUrl();
		} catch (IOException e) {
			logger.warn("Failed to get Resource connection string for resource: "
					+ resourceId, e);
			return null;
		}
	}
	
    /**
     * Records the outcome of a distribution: only DISTRIBUTED or FAILED may be set. A title that
     * is back in TARGETED or READY_FOR_DISTRIBUTION is treated as retargeted, and the update is
     * dropped. On DISTRIBUTED, waiting site offers that reference this package are retried. Copies
     * of the same master in sites that depend on this site are released on a background thread.
     */
    public void updateDistributionStatus(long localTitleId, DistributionStatus status) {
        logger.debug("Updating distribution status for title "+localTitleId+ " with distribution status "+status);
        long t1 = System.currentTimeMillis();
        
        if (status != DistributionStatus.DISTRIBUTED && status != DistributionStatus.FAILED) {
            throw new RuntimeException("Status cannot be requested to be set to anything other than: " + DistributionStatus.DISTRIBUTED 
                    + " and " + DistributionStatus.FAILED +" | Requested to set to: " + status);
        }
        
        DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
        if (dst == null) {
            throw new RuntimeException("No title found with id: " + localTitleId + " in any Distribution Site");
        }
        if (dst.getStatus() == DistributionStatus.TARGETED || dst.getStatus() == DistributionStatus.READY_FOR_DISTRIBUTION) {
            logger.info("Ignoring distribution status update for [local title id: " + localTitleId + " | site id: " + dst.getDistributionSite().getId() + " | status: " + status  
                    + "] Reason: Title must have got retargeted. Title is in status: " + dst.getStatus());
            return;
        }
        changeDistributionStatus(dst, status);
        long t2 = System.currentTimeMillis();
        logger.debug("Time to update distribution status - time:" + (t2-t1));
        if (status == DistributionStatus.DISTRIBUTED) {
            List<Long> siteOfferTitleIds = null;

            logger.debug("Checking dependency.");

            try {
                // Only packages are looked up as offer references, so other titles skip the offer
                // retry.
                if (titleManager.isPackage(localTitleId)) {
                    siteOfferTitleIds = titleManager.getOfferIds(localTitleId);
                    logger.debug("Site Title Id " + localTitleId + " is associated with Offers: "+siteOfferTitleIds);
                }
            } catch (TitleValidationException e) {
                throw new RuntimeException(e.getMessage());
            }

            if (siteOfferTitleIds != null && !siteOfferTitleIds.isEmpty()) {
                for (Long siteOfferTitleId : siteOfferTitleIds) {
                    DistributionSiteTitle dsot = getDistributionSiteTitle(siteOfferTitleId);

                    if (dsot.getStatus().equals(DistributionStatus.WAITING_FOR_DEPENDENCY)) {
                        logger.debug("Calling distribute for siteOffer TitleId:" + siteOfferTitleId);
                        distribute(siteOfferTitleId);
                        logger.debug("Came out of distribute for" + siteOfferTitleId);
                    }
                }
            }
            
            // Trigger titles of the sites that depend on this site
            DistributionSite distSite = getAssociatedDistributionSite(localTitleId);
            ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
            List<Integer> parentSiteIds = sitesDepSvc.getImmediateDependentSites(distSite.getId());
            // Sites that depend on this one are read from the graph cache, and the master's copies
            // in them are looked at there.
            if (parentSiteIds != null && !parentSiteIds.isEmpty()) {
            	Long masterTitleId = dst.getTitle().getOriginalId();
            	distributeParentSiteTitlesOnWaitState(masterTitleId, parentSiteIds);
            }
        }
        
        long t3 = System.currentTimeMillis();
        logger.debug("Time to trigger dependency distribution - time:" + (t3-t2));
    }
    
	/**
	 * All copies are checked and retried in one transaction on a new thread, so a failure rolls
	 * back the whole batch. Only copies still WAITING_FOR_DEPENDENCY are retried.
	 */
	private void distributeParentSiteTitlesOnWaitState(final Long masterTitleId, final List<Integer> parentSiteIds) {
		execute(new Runnable() {
	           public void run() {
	        	   TransactionManager transactionManager = null;
	               try {
		        	   transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
	        		   transactionManager.begin();
	        		   List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId, parentSiteIds);
	        	        logger.debug("Trying to trigger distribution for site titles " + siteTitleIds +" associated with parent sites ");
	        	        if (siteTitleIds != null && !siteTitleIds.isEmpty()) {
	        	            for (Long siteTitleId : siteTitleIds) {
	            	                DistributionSiteTitle dspt = getDistributionSiteTitle(siteTitleId);

	            	                if (dspt.getStatus().equals(DistributionStatus.WAITING_FOR_DEPENDENCY)) {
	            	                    logger.debug("Calling distribute for site TitleId:" + siteTitleId);
	            	                    distribute(siteTitleId);
	            	                    logger.debug("Came out of distribute for "+siteTitleId);
	            	                }
	        	            }
	        	        }
	        	        transactionManager.commit();
	               } catch (Exception e) {
	                   logger.error("Failure in trying to check and distribute parent site titles on wait state : masterTitleId=" + masterTitleId, e);
	                   if (transactionManager != null) {
	                       try {
	                           if (transactionManager.getTransaction() != null) {
	                               transactionManager.rollback();
	                           }
	                       } catch (Exception ex) {
	                           logger.error("Unable to rollback the transaction", ex);
	                       }
	                   }
	               }
	        	   
	           }
	       });
	}

	/**
	 * TARGETED is set only by targeting and distribution, so it cannot be reported here. The site
	 * must be a tracking site that holds the title. DEPLOYMENT_IN_PROGRESS starts a timeout with
	 * the tracking site's alert delay.
	 */
	public void updateTrackingStatus(int siteId, long localTitleId, TrackingStatus status) {
		if (status == TrackingStatus.TARGETED) {
			throw new RuntimeException("Status cannot be requested to be set to: " + status);
		}

		TrackingSite ts = getTrackingSite(siteId);
		TrackingSiteTitle tst = getTrackingSiteTitle(siteId, localTitleId);
		if (tst == null) {
			throw new RuntimeException("Title with given id: " + localTitleId + " is not found in site: " + siteId);
		}
		tst.setStatus(status);
		getSession().saveOrUpdate(tst);
		updateTrackingSiteTitleStatusInElasticSearch(localTitleId, siteId, status.toString(), tst.getStatusUpdatedTime());
		if (status == TrackingStatus.DEPLOYMENT_IN_PROGRESS) {
			DistTimeoutManager.getInstance().errorOut(tst, ts.getAlertDelayPeriod());
		}
	}
	
	/**
	 * Bulk updates, using the enum ordinals, move every IN_PROGRESS site copy to FAILED and every
	 * DEPLOYMENT_IN_PROGRESS tracking row to DEPLOYMENT_FAILED. The copies are listed before the
	 * update, so their masters and search entries can be marked afterwards; the tracking rows are
	 * only counted.
	 */
	public void updateTitlesStatusFromInProgressToFailed() {
		List<DistributionSiteTitle> distributionSiteTitleList = getDistributionSiteTitlesByStatus(DistributionStatus.IN_PROGRESS);
		//Update the status of DistributionSiteTitles
		getSession().createQuery("Update DistributionSiteTitle set status = "+ DistributionStatus.FAILED.ordinal()
				+ " where status = "+ DistributionStatus.IN_PROGRESS.ordinal()).executeUpdate();
		logger.info("Updated " + distributionSiteTitleList.size() +  " distribution site titles status from " + DistributionStatus.IN_PROGRESS +  " to " + DistributionStatus.FAILED);
		//Update the status of TrackingSiteTitles
		int updatedRecordsCount = getSession().createQuery("Update TrackingSiteTitle set status = "+ TrackingStatus.DEPLOYMENT_FAILED.ordinal()
				+ " where status = "+ TrackingStatus.DEPLOYMENT_IN_PROGRESS.ordinal()).executeUpdate();
		logger.info("Updated " + updatedRecordsCount +  " tracking site titles status from " + TrackingStatus.DEPLOYMENT_IN_PROGRESS +  " to " + TrackingStatus.DEPLOYMENT_FAILED);
		
		//Update titles status in Elastic Search
		updateStatusToFailed(distributionSiteTitleList);
	}
	
	/**
	 * Starts a new dependency timeout for every title currently waiting, using the configured
	 * timeout.
	 */
	public void restartTimerForWaitingForDependencyTitles() {
		List<DistributionSiteTitle> distributionSiteTitleList = getDistributionSiteTitlesByStatus(DistributionStatus.WAITING_FOR_DEPENDENCY);
		for (DistributionSiteTitle dst : distributionSiteTitleList) {
	    	DistTimeoutManager.getInstance().errorOut(dst, getDistributionDependencyTimeOut());
		}		
		logger.info("Restart Distribution Dependency Timeout for " + distributionSiteTitleList.size() +  " distribution site titles status " + DistributionStatus.WAITING_FOR_DEPENDENCY);		
	}

	/**
	 * Each master is marked FAILED once, tracked through the set, and each copy's search entry is
	 * set to FAILED with the current time. The work runs in a transaction begun on the session,
	 * which is flushed and cleared on iterations 0, 50, 100 and so on. A search-index failure
	 * throws TitlePersistenceException and stops the loop.
	 */
	private void updateStatusToFailed(
			List<DistributionSiteTitle> distributionSiteTitleList) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IElasticSearchService elasticSearchService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
		Session session = getSession();
		Transaction tx = session.beginTransaction();
		int i = 0;
		Set<Long> updatedTitleIds = new HashSet<Long>();
		for (DistributionSiteTitle dst : distributionSiteTitleList) {
			Long masterTitleId = dst.getTitle().getOriginalId();
			
			if (!updatedTitleIds.contains(masterTitleId)) {
				logger.debug("Saving aggregated distribution status for Master Title" + masterTitleId);
				titleManager.updateDistributionStatus(masterTitleId, DistributionStatus.FAILED.toString());
			}
			try {
				if (!updatedTitleIds.contains(masterTitleId)) {
					logger.debug("ES:Saving aggregated distribution status for Master Title" + masterTitleId);
					elasticSearchService.updateMasterTitleDistributionStatus(masterTitleId, DistributionStatus.FAILED.toString());
					updatedTitleIds.add(masterTitleId);
				}

				logger.debug("ES:Save Distribution Status for Site Title " + dst.getTitle().getId());
				updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(), DistributionStatus.FAILED.toString(),
						new Date(), dst.getStatusDetail());
			} catch (Exception ex) {
				throw new TitlePersistenceException(
						"Could not update ElasticSearch", ex);
			}

			if (i % 50 == 0) {
				session.flush();
				session.clear();
			}
			i++;
		}
		tx.commit();
		logger.info("Number of distribution site titles updated to FAILED = " + distributionSiteTitleList.size());
	}
	/**
	 * Runs the purge rules for the site copies of the given master title.
	 *
	 * @param masterTitleId The master title id
	 *
	 * @return Map containing the failed site copies and exceptions
	 */
	public Map<Title, Exception> purgeSiteTitles(long masterTitleId) {
		// Each copy's purge rules run independently. Copies whose run threw are returned with
		// their exception, so an empty map means every run completed.
		Map<Title, Exception> failedTitles = new HashMap<Title, Exception>();

		for (Title localTitle : getSiteCopies(masterTitleId)) {
			try {
				ruleExecHandler.runRuler(localTitle, TreEvent.PURGE, new TrePackage("PROCESSING"));
			} catch (Exception e) {
				failedTitles.put(localTitle, e);
			}
		}

		return failedTitles;
	}

	/**
	 * Same as deleteTitle.
	 */
	@Deprecated
	public void delete(long localTitleId) {
		deleteTitle(localTitleId);
	}
    /**
    * If the given title is a package then check if it is referenced by site offers - If yes throw exception
    * For other titles no checking is needed
    * @param localTitleId
    * @throws SiteManagementException
    */
    private void checkReferences(long localTitleId) {
        // Titles that are not packages pass without any lookup.
        boolean isPackage;
        try {
            isPackage = titleManager.isPackage(localTitleId);
        } catch (TitleValidationException e) {
            throw new SiteManagementException(e);
        }
        if (isPackage) {
            List<Long> siteOfferIds = null;
            try {
                siteOfferIds = titleManager.getOfferIds(localTitleId);
            } catch (TitleValidationException e) {
                throw new SiteManagementException(e);
            }
            if (siteOfferIds != null && siteOfferIds.size() > 0) {
                String message = "Cannot delete a site title that is referenced in site offers :" + siteOfferIds.toString();
                throw new SiteManagementException(message);

            }
        }
    }

	/**
	 * Refuses packages that site offers reference. It then deletes the tracking rows, the site
	 * link and the title, in that order, and recomputes the master's status from the link object
	 * still held in memory.
	 */
	public void deleteTitle(long localTitleId) {
		checkReferences(localTitleId);
		DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
		if (dst == null) {
			throw new RuntimeException("No title found with id: " + localTitleId + " in any Distribution Site");
		}
		Collection<TrackingSite> trackingSites = dst.getDistributionSite().getChildren();
		for (TrackingSite ts : trackingSites) {
			TrackingSiteTitle tst = getTrackingSiteTitle(ts.getId(), localTitleId);
			if (tst != null) {
				getSession().delete(tst);
			}
		}
		getSession().delete(dst);
		titleManager.delete(localTitleId);
		updateAggregatedDistributionStatus(dst);
	}
	
    /**
     * Tracking rows are deleted first because their selection reads this site's
     * DistributionSiteTitle rows, which the second delete removes. Both deletes are bulk
     * statements that bypass objects already loaded in the session. updateSize, the number of
     * links removed, becomes the page size of the follow-up search.
     */
    public void deleteDistributionSiteTitles(
            int distributionSiteId) {

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE TrackingSiteTitle tst WHERE tst.title.id IN ");
        sb.append("(SELECT dst.title.id FROM DistributionSiteTitle dst ");
        sb.append("WHERE dst.distributionSite.id = :distributionSiteId)");
        Session session =  getSession();
        Query query = session.createQuery(sb.toString());
        query.setParameter("distributionSiteId", distributionSiteId);
        query.executeUpdate();
        
        StringBuilder sb2 = new StringBuilder();
        sb2.append("DELETE DistributionSiteTitle WHERE distributionSite.id = :distributionSiteId");

        Query query2 = getSession().createQuery(sb2.toString());
        query2.setParameter("distributionSiteId", distributionSiteId);
        int updateSize = query2.executeUpdate();
        
        // The site titles are already gone from the database. Once that has committed, the matching
        // title rows are deleted, and master statuses recomputed, on a separate thread, driven by a
        // search capped at the number of rows deleted.
        Thread thread = new Thread(new DistributionSiteTitleProcessor( distributionSiteId, updateSize) );
        TransactionalRegister.getInstance().registerCommitCallback(t -> thread.start());

		
    }
	/**
	 * Runs after commit on its own thread. It searches the index for titles of the site, which
	 * still lists them, and for each row deletes the title and recomputes its master's status. Any
	 * failure is logged and ends the run.
	 */
	@SuppressWarnings("rawtypes")
    private class DistributionSiteTitleProcessor implements Runnable {
		
    	private int distributionSiteId;
    	private int updateSize;
    	
    	public DistributionSiteTitleProcessor(int distributionSiteId, int updateSize) {
    		this.distributionSiteId =distributionSiteId;
    		this.updateSize = updateSize;
    	}
    	
		public void run() {
			try {
	            ServiceRegistry registry=ServiceRegistry.getDefault();
	            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);
				List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
				// Column order: index 0 is the title id and index 1 the originalId, which is read
				// below through getFirstValueAsString(1).
				searchColumns.add(new SearchColumn(null, "id", FieldType.PMM_TITLE, "integer", false));
				searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));

				SearchParametersBuilder bld = new SearchParametersBuilder();
				bld.setCriteriaMode(CriteriaMode.SITE);
				bld.setSiteId(distributionSiteId);
				bld.setSiteStatus(com.sysavio.cms.title.search.entities.SiteType.DISTRIBUTION_SITE, null);
				bld.setSearchColumns(searchColumns, distributionSiteId);
				// Reads one page from 0 sized to the rows deleted. For example, 25 removed links
				// fetch at most 25 titles.
				bld.setPagingInfo(new PagingInfo(0, updateSize));
				TitleSearchResult searchResults = esService.quickSearch("", bld.build());
				long searchResultCount = searchResults.getCount();
				
				logger.debug("searchResultCount:" +searchResultCount +" updateSize: "+updateSize);
				
				for(SearchRow row:searchResults.getRows()) {
					logger.debug("Delete siteTitle in DB: " + row.getId());
					titleManager.delete(row.getId());
		            Title masterTitle = titleManager.get(Long.valueOf(row.getFirstValueAsString(1)));
		            try {
		                titleManager.updateDistributionStatus(masterTitle);
		            } catch (TitleValidationException e) {
		                logger.error("Failed to update Title: ", e);
		            }
				}				
			} catch (Exception ex) {
				logger.error("Could not search title", ex);
			}
		}
		
	}
    
    /**
     * Reads the timeout from the sites UI configuration. The key must be present and hold an
     * integer, otherwise the call throws.
     */
    private int getDistributionDependencyTimeOut() {
    	IConfigurationService configService = (IConfigurationService) InjectionUtil.injectInstance(
				"cms/ConfigurationService/local", IConfigurationService.class);
		String path = "com.ericsson.cms.sites.ui";
		Map<String, String> props = configService.getProperties(path);

		String timeoutStr =props.get(DIST_DEPENDENCY_TIME_OUT);
		int timeout = Integer.parseInt(timeoutStr.trim());
    	return timeout;
    }

	/**
	 * Arguments are passed as (title, site), which selects the public lookup overload.
	 */
	public void deleteTrackingSiteTitle(long localTitleId, int trackingSiteId) {
		TrackingSiteTitle tst = getTrackingSiteTitle(localTitleId, trackingSiteId);
		if (tst == null) {
			throw new RuntimeException("No title found with id: " + localTitleId + " in Tracking Site: " + trackingSiteId);
		}
		getSession().delete(tst);
		
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            esService.deleteTrackingSiteTitle(localTitleId, trackingSiteId);
        } catch (Exception ex) {
           logger.error("Could not delete tracking site title", ex);
        }

	}
	
	/**
	 * The database delete is by tracking site alone and removes all of its rows. The search-index
	 * delete is scoped to the given parent.
	 */
	public void deleteTrackingSiteTitles(int trackingSiteId, int distributionSiteId) {
		String queryStr = "DELETE TrackingSiteTitle WHERE trackingSite.id = :trackingSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("trackingSiteId", trackingSiteId);
		query.executeUpdate();
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            esService.deleteTrackingSiteTitles(trackingSiteId, distributionSiteId);
        } catch (Exception ex) {
           logger.error("Could not delete tracking site title", ex);
        }
	}
	
	/**
	 * Returns the site's first timer job, or null when none is scheduled.
	 */
	public Job getTimerJob(DistributionSite distSite) {
		Job timerJob = null;
		List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
		if (jobs != null && jobs.size() > 0) {
			timerJob = jobs.get(0);
		}
		return timerJob;
	}
	
	//----------------------------------------------------------------------
	// Internal helper methods
	//----------------------------------------------------------------------	
    
    protected LogicalSite getLogicalSite(int siteId) {
        // The typed getters throw when the id is unknown or belongs to another site type.
        Site site = internalGetSite(siteId);
        if (site.getType() != SiteType.LOGICAL) {
            throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Logical Site");
        }
        return (LogicalSite)site;
    }
	
	protected DistributionSite getDistributionSite(int siteId) {
		Site site = internalGetSite(siteId);
		if (site.getType() != SiteType.DISTRIBUTION) {
			throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Distribution Site");
		}
		return (DistributionSite)site;
	}
	
	protected TrackingSite getTrackingSite(int siteId) {
		Site site = internalGetSite(siteId);
		if (site.getType() != SiteType.TRACKING) {
			throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Tracking Site");
		}
		return (TrackingSite)site;
	}
	
	/**
	 * Like getSite, but throws for an unknown id.
	 */
	protected Site internalGetSite(int siteId) {
		Site site = getSite(siteId);
		if (site == null) {
			throw new RuntimeException("No site found for the given id: " + siteId);
		}
		return site;
	}
	
	/**
	 * The copy paths pass lock true and read through getForUpdate, while targeting reads without a
	 * lock. Missing, inactive and copy titles are rejected.
	 */
	protected Title getMasterTitle(long titleId, boolean lock) {
		Title title = lock ? titleManager.getForUpdate(titleId) : titleManager.get(titleId);
		if (title == null) {
			throw new SiteManagementException("No master title found for the given id: " + titleId);
		}
		if (!title.getIsActive()) {
			throw new SiteManagementException("The master title for id: " + titleId + " is inactive.");
		}
		if (title.isCopy()) {
			throw new SiteManagementException("Failed to get master title for id: " + titleId +", title with given id is not a master title.");
		}
		return title;
	}

    /**
     * Session bound to the current transaction, which also closes it.
     */
    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }	
    
    /**
     * Independent session that the caller must close. isWaitingForDependency uses it to hold the
     * row lock.
     */
    protected Session getNewSession() {
        return HibernateContext.getContext().openSession();
    } 

	/**
	 * Asks the title search service for site copies sorted by distribution status time. It reads
	 * each row's originalId and keeps the first occurrence of each master.
	 */
	public List<Long> getRecentDistributionActivity(int startIndex, int pageSize, boolean isAscending,
			List<Long> partnerIdsFilter) {
		SortOrder sortingOrder = isAscending ? SortOrder.ASCENDING : SortOrder.DESCENDING;
		SortingInfo sortingInfo = new SortingInfo("distributionStatusUpdatedTime", sortingOrder, null, FieldType.PMM_TITLE);
		TitleFilter tFilter = new TitleFilter(null, sortingInfo, new PagingInfo(startIndex, 1000));
		tFilter.setCriteriaMode(CriteriaMode.SITE);
		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
		searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
		TitleSearchResult result = searchService.getSearchResults(tFilter, partnerIdsFilter, searchColumns);
		List<SearchRow> searchRows = result.getRows();
		if (searchRows.size() == 0) {
			return new ArrayList<Long>();
		}
		List<Long> masterTitleIds = new ArrayList<Long>();
		for (SearchRow searchRow : searchRows) {
			long masterTitleId = Long.parseLong(searchRow.getFirstValueAsString(0));
			if (!masterTitleIds.contains(masterTitleId)) {
				masterTitleIds.add(masterTitleId);
			}
		}
		// The ids were collected from a page of up to 1000 search rows that already started at
		// startIndex, and duplicates were dropped. The end bound is capped so subList never runs
		// past the list. Example: 12 distinct ids and pageSize 5 give the first five ids. The same
		// input with pageSize 20 gives all twelve.
		int end = Math.min(masterTitleIds.size(), pageSize);
		return masterTitleIds.subList(0, end);
	}
	
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long masterTitleId) {
		String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		@SuppressWarnings("unchecked")
		List<DistributionSiteTitle> siteTitles = (List<DistributionSiteTitle>)query.list();
		return siteTitles;
	}
	
	/**
	 * Counts distinct masters with at least one copy in a distribution site whose parent is the
	 * logical site. partnerIds must not be null, and empty means all partners. The count query
	 * yields one row, so returning 0 is only a fallback.
	 */
	@SuppressWarnings("unchecked")
	public int getMasterTitleCountOfLogicalSite(int logicalSiteId, List<Long> partnerIds) {
		String queryStr = "SELECT count(distinct dst.title.originalId) FROM DistributionSiteTitle dst WHERE dst.distributionSite.parent.id = :logicalSiteId";
		if(!partnerIds.isEmpty()) {
			queryStr += " AND  dst.title.partnerId in (:partners) ";
		}
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("logicalSiteId", logicalSiteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		List<Long> res = query.list();
		if (res.size() > 0) {
			return res.get(0).intValue();
		}
		return 0;
	}
	
	/**
	 * Same distinct-master count for one distribution site.
	 */
	@SuppressWarnings("unchecked")
	public int getMasterTitleCountOfDistributionSite(int distSiteId, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder("SELECT count(distinct dst.title.originalId) FROM DistributionSiteTitle dst WHERE dst.distributionSite.id = :distSiteId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND dst.title.partnerId in (:partners) ");
		}
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("distSiteId", distSiteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		List<Long> res = query.list();
		if (res.size() > 0) {
			return res.get(0).intValue();
		}
		return 0;
	}
	
	/**
	 * Grouping by master id makes each master appear once. The grouped rows are ordered by that id
	 * and then paged; for example, startIndex 20 with pageSize 10 returns the 21st to 30th master
	 * ids.
	 */
	@SuppressWarnings("unchecked")
	public List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, int startIndex, int pageSize, 
			boolean isAscending, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder("SELECT t.originalId FROM DistributionSiteTitle dst JOIN dst.title t WHERE dst.distributionSite.parent.id = :logicalSiteId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:partners) ");
		}
		queryStr.append("group by t.originalId order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");
		
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameter("logicalSiteId", logicalSiteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		
		List<Long> masterTitleIds = (List<Long>)query.list();
		return masterTitleIds;
	}
	
	/**
	 * Same paging over the masters of one distribution site.
	 */
	@SuppressWarnings("unchecked")
	public List<Long> getMasterTitleIdsOfDistributionSite(int distSiteId, int startIndex, int pageSize, 
			boolean isAscending, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder("SELECT t.originalId FROM DistributionSiteTitle dst JOIN dst.title t WHERE dst.distributionSite.id = :distSiteId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:partners) ");
		}
		queryStr.append("GROUP BY t.originalId ORDER BY t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		
		query.setParameter("distSiteId", distSiteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		

		List<Long> masterTitleIds = (List<Long>)query.list();
		return masterTitleIds;
	}
	
	/**
	 * Each row is [originalId, status, count] for one master and one status, within the inclusive
	 * id range. Example: master 100 with copies DISTRIBUTED, DISTRIBUTED and FAILED gives [100,
	 * DISTRIBUTED, 2] and [100, FAILED, 1].
	 */
	@SuppressWarnings("unchecked")
	public List<List<?>> getAggDistStatusCountsOfLogicalSite(int logicalSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder("SELECT new list(t.originalId, dst.status, count(*)) FROM DistributionSiteTitle dst JOIN dst.title t WHERE dst.distributionSite.parent.id = :logicalSiteId AND t.originalId >= :startMasterTitleId and t.originalId <= :endMasterTitleId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:partners) ");
		}
		queryStr.append("group by t.originalId, dst.status order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");
		
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		
		query.setParameter("logicalSiteId", logicalSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		
		List<List<?>> aggDistCounts = (List<List<?>>)query.list();
		return aggDistCounts;
	}

	/**
	 * Same rows for one distribution site. The partner filter is placed first in the WHERE clause
	 * here.
	 */
	@SuppressWarnings("unchecked")
	public List<List<?>> getAggDistStatusCountsOfDistributionSite(int distSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT new list(t.originalId, dst.status, count(*))");
		queryStr.append("FROM DistributionSiteTitle dst JOIN dst.title t WHERE ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("t.partnerId in (:partners) AND ");
		}
		queryStr.append("dst.distributionSite.id = :distSiteId and ");
		queryStr.append("t.originalId >= :startMasterTitleId and t.originalId <= :endMasterTitleId ");
		queryStr.append("group by t.originalId, dst.status order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());

		query.setParameter("distSiteId", distSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		
		List<List<?>> aggDistCounts = (List<List<?>>)query.list();
		return aggDistCounts;
	}
	
	/**
	 * Counts tracking rows by master and status. The join through the tracking site's parents to
	 * their site copies keeps only titles held by distribution sites under the logical site. The
	 * partner filter is applied to that site copy.
	 */
	@SuppressWarnings("unchecked")
	public List<List<?>> getAggTrackStatusCountsOfLogicalSite(int logicalSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) FROM TrackingSiteTitle tst JOIN tst.trackingSite.parents distSite JOIN distSite.distributionSiteTitles dst WHERE tst.title.id = dst.title.id AND distSite.parent.id = :logicalSiteId AND tst.title.originalId >= :startMasterTitleId AND tst.title.originalId <= :endMasterTitleId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND dst.title.partnerId in (:partners) ");
		}
		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");
		
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		
		query.setParameter("logicalSiteId", logicalSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<List<?>> aggTrackCounts = (List<List<?>>)query.list();
		return aggTrackCounts;
	}
	
	/**
	 * Same tracking counts for one distribution site.
	 */
	@SuppressWarnings("unchecked")
	public List<List<?>> getAggTrackStatusCountsOfDistributionSite(int distSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) FROM TrackingSiteTitle tst join tst.trackingSite.parents distSite join distSite.distributionSiteTitles dst WHERE tst.title.id = dst.title.id and distSite.id = :distSiteId AND tst.title.originalId >= :startMasterTitleId AND tst.title.originalId <= :endMasterTitleId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND dst.title.partnerId in (:partners) ");
		}
		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");
		
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());

		query.setParameter("distSiteId", distSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<List<?>> aggTrackCounts = (List<List<?>>)query.list();
		return aggTrackCounts;		
	}
	
	/**
	 * Native SQL returning the ids of active distribution sites that hold at least one FAILED
	 * copy. The driver returns the id column as BigDecimal, and intValueExact throws if the value
	 * does not fit an int.
	 */
	@SuppressWarnings("unchecked")
	public Set<Integer> getActiveDistributionSitesInError(List<Long> partnerIds) {
	    StringBuilder querySB = new StringBuilder("SELECT DISTINCT site.ID_ FROM SITES_SITE site, SITES_DISTSITETITLE dst");
	    if (!isNullOrEmpty(partnerIds)) {
	        querySB.append(", PMM_TITLE title");
	    }
	    querySB.append(" WHERE site.active=1 AND site.ID_=dst.siteId AND dst.status=")
	           .append(DistributionStatus.FAILED.ordinal());
	    if (!isNullOrEmpty(partnerIds)) {
	        querySB.append(" AND dst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
	    }
	    
	    SQLQuery query = getSession().createSQLQuery(querySB.toString());
	    if (!isNullOrEmpty(partnerIds)) {
	        query.setParameterList("partnerIds", partnerIds);
	    }
        List<Object> resultList = (List<Object>) query.list();
        HashSet<Integer> result = new HashSet<>();
        if (resultList != null) {
            for (Object o : resultList) {
                result.add(((BigDecimal)o).intValueExact());
            }
        }
        
        return result;		
	}

        /**
         * Each entry is "distributionSiteId_trackingSiteId" for an active tracking site with a
         * DEPLOYMENT_FAILED row, for example "12_40". The distribution site is matched through the
         * shared title id.
         */
        @SuppressWarnings("unchecked")
        public Set<String> getActiveTrackingSitesInError(List<Long> partnerIds) {
            StringBuilder querySB = new StringBuilder("SELECT DISTINCT dst.siteid AS dsid, tst.siteid AS tsid")
               .append(" FROM SITES_TRACKSITETITLE tst, SITES_SITE site, SITES_DISTSITETITLE dst");
             if (!isNullOrEmpty(partnerIds)) {
                 querySB.append(", PMM_TITLE title");
             }
             querySB.append(" WHERE tst.status=")
                    .append(TrackingStatus.DEPLOYMENT_FAILED.ordinal())
                    .append(" AND tst.siteid=site.id_ AND site.active=1")
                    .append(" AND tst.titleid = dst.titleid");
             if (!isNullOrEmpty(partnerIds)) {
                 querySB.append(" AND tst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
             }
             SQLQuery query = getSession().createSQLQuery(querySB.toString());
                
             if (!isNullOrEmpty(partnerIds)) {
                 query.setParameterList("partnerIds", partnerIds);
             }
             List<Object[]> resultList = (List<Object[]>) query.list();
                
             HashSet<String> result = new HashSet<>();
             if (resultList != null) {
            	 for (Object[] cols : resultList) {
            		 int dsid = ((BigDecimal)cols[0]).intValueExact();
            		 int tsid = ((BigDecimal)cols[1]).intValueExact();
            		 
            		 result.add(dsid+"_"+tsid);
            	 }
             }
                
             return result;            
        }
	
	private boolean isNullOrEmpty(List<?> list) {
	    return (list == null) || list.isEmpty();
	}

	/**
	 * Returns true when any site already has this name.
	 */
	public boolean isSiteNameAlreadyUsed(String siteName) {
		boolean isSiteNameAlreadyUsed = false;
		
		String queryStr = "from Site where name = :siteName"; 
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteName", siteName);
		List<Site> sites = query.list();
		if (sites.size() > 0) {
			isSiteNameAlreadyUsed = true;
		}
		return isSiteNameAlreadyUsed;
	}
	
	/**
	 * An external id counts as used only if a site of a different type holds it, so sites of the
	 * same type may share it. Example: an id held by a tracking site gives true when checked for
	 * DISTRIBUTION and false for TRACKING.
	 */
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType siteType) {
		boolean isExternalSiteIdAlreadyUsed = false;
		
		String queryStr = "from Site where externalId = :externalSiteId"; 
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("externalSiteId", externalSiteId);
		List<Site> sites = query.list();
		for (Site site : sites) {
			if (!site.getType().equals(siteType)) {
				isExternalSiteIdAlreadyUsed = true;
			}
		}
		return isExternalSiteIdAlreadyUsed;
	}
	
    /**
     * Does nothing when the site carries no timer job. Otherwise the job is associated with the
     * site id under the timer entity type, named after the site, given SiteTimerSchedulerCallback,
     * and scheduled. Its active flag is then aligned with the site.
     */
    private void scheduleTimerJob(DistributionSite distSite) {
        Job timerJob = distSite.getTimerJob();
        if (timerJob != null) {
            Integer siteId = distSite.getId();
            String siteName = distSite.getName();
            String jobName = JOB_PREFIX_SITE_TIMER + siteName;
            String associatedEntityType = ASSOCIATED_ENTITY_TYPE_SITE_TIMER;
            Set<Long> associatedEntities = new HashSet<Long>();
            // The Integer site id becomes a Long through its string form; for example, 42 becomes
            // 42L.
            associatedEntities.add(Long.valueOf(String.valueOf(siteId)));
            String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER + siteName + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;
            timerJob.setName(jobName);
            timerJob.setAssociatedEntityType(associatedEntityType);
            timerJob.setAssociatedEntities(associatedEntities);
            timerJob.setAssociationDescription(associationDescription);
            timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
            Job job = scheduler.schedule(timerJob);
            if (job.isActive() != distSite.isActive()) {
                scheduler.setActive(job.getId(), distSite.isActive());
            }
        }
    }
    
	/**
	 * Returns null when the title has no site link.
	 */
	public Integer getDistributionSiteId(Long siteTitleId) {
		String queryStr = "SELECT dst.distributionSite.id FROM DistributionSiteTitle dst WHERE title.id = :siteTitleId"; 
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteTitleId", siteTitleId);
		return (Integer)query.uniqueResult();
	}
	
	/**
	 * Uses the first site with the external id. If that site is not a tracking site,
	 * getTrackingSite throws.
	 */
	public void updateTrackingStatus(String externalId, long localTitleId, TrackingStatus status) {
		List<Site> matchingSites = getSitesByExternalId(externalId);
		if (matchingSites != null && !matchingSites.isEmpty()) {
			Site ts = matchingSites.get(0);
			updateTrackingStatus(ts.getId(), localTitleId, status);
			return;
		}
		throw new SiteManagementException("No site with externalId: " + externalId + " was found.");
	}
	
	/**
	 * A hierarchical CONNECT BY query starts at the master (a title with no original) and follows
	 * originaltitle_id through all its copies, skipping titles whose TITLESTATUSID is 5. It keeps
	 * those linked to sites with the given external ids. A null or empty set returns an empty list
	 * without querying.
	 */
	public List<Long> getSiteTitleIds(long masterTitleId, Set<String> externalSiteIds) {
	    if (externalSiteIds == null || externalSiteIds.isEmpty()) {
	        return new ArrayList<Long>();
	    }

	    String queryStr = new StringBuilder()
	            .append("select t.id_ from (select id_ from pmm_title where TITLESTATUSID <> 5 start with originaltitle_id is null and id_ = :masterTitleId connect by  prior id_ = originaltitle_id) t, sites_site s, sites_distsitetitle dst where s.EXTERNALID in (")
	            .append(":externalSiteIds")
	            .append(" )")
	            .append(" and dst.TITLEID = t.ID_")
	            .append(" and dst.SITEID = s.ID_")
	            .toString();
        
        Session session = getSession();
        Query query = session.createSQLQuery(queryStr);
        query.setParameter("masterTitleId", masterTitleId);
        query.setParameterList("externalSiteIds", externalSiteIds);
        List<Long> result = new ArrayList<Long>();
        List<?> resultList = query.list();
        if (resultList != null) {
            for (Object o : resultList) {
                result.add(Long.valueOf(o.toString()));
            }
        }
        return result;
	}
	
	/**
	 * Groups the master's copies by site and emits them in the cache's BFS site order. Copies in
	 * sites the graph does not know come last, in no set order. Example: BFS order [3, 1] with
	 * copy 10 in site 1, 30 in site 3 and 80 in site 8 gives [30, 10, 80].
	 */
	public List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId) {
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		//get site ids ordered by dependency. The order in this list also defines dependency
		List<Integer> orderedSiteIds = sitesDepSvc.getAllSitesFromBFSOrder();
		logger.debug("Sites Dependency order from cache:"+orderedSiteIds);
		//initialize Map with each site as key
		Map<Integer, Set<Long>> site2Titles = new LinkedHashMap<Integer, Set<Long>>();
		for (Iterator<Integer> iter = orderedSiteIds.listIterator(); iter.hasNext();) {
			site2Titles.put(iter.next(), new LinkedHashSet<Long>());
		}

		//get all dst records for the given masterTitleId
		List<DistributionSiteTitle> dstList = getDistributionSiteTitlesByMasterTitleId(masterTitleId);
		Set<Long> nodepTitleDepSet = new HashSet<Long>();
		List<Long> siteTitleIds = new ArrayList<Long>();
		for (DistributionSiteTitle dst : dstList) {
			Integer siteId = dst.getDistributionSite().getId();
			Set<Long> depSiteTitles = site2Titles.get(siteId);
			Long siteTitleId = dst.getTitle().getId();
			if (depSiteTitles != null) {
				depSiteTitles.add(siteTitleId);
			} else {
				nodepTitleDepSet.add(siteTitleId);
			}
			siteTitleIds.add(siteTitleId);
		}
		logger.debug("Master title ID:"+masterTitleId+" Sites Title IDs:"+siteTitleIds.toString());
		//iterate over the Map to get titles in the dependency ordered
		Iterator<Integer> orderedSitesIter = site2Titles.keySet().iterator();
		List<Long> orderedSiteTitleIds = new ArrayList<Long>();
		while (orderedSitesIter.hasNext()) {
			Set<Long> depSiteTitles = site2Titles.get(orderedSitesIter.next());
			orderedSiteTitleIds.addAll(depSiteTitles);
		}
		orderedSiteTitleIds.addAll(nodepTitleDepSet);
		logger.debug("Master title ID:"+masterTitleId+" Sites Title IDs (dependency order):"+orderedSiteTitleIds.toString());
		return orderedSiteTitleIds;
	}
	
    /**
     * Uses the same copy walk as getSiteTitleIds, restricted to copies that also have a row in the
     * tracking site with this external id. The master id is appended to the SQL as a number. The
     * result maps distribution site id to copy id, and a site with several rows keeps the last one
     * read.
     */
    public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long masterTitleId, String trackingSiteExternalId) {
        
        String queryStr = new StringBuilder()
               .append("select distinct t.id_ as siteTitleId, dst.siteid siteId from (select id_ from pmm_title where TITLESTATUSID <> 5 start with originaltitle_id is null and id_ = ")
               .append(masterTitleId)
	           .append(" connect by  prior id_ = originaltitle_id) t, sites_site s, sites_distsitetitle dst, sites_tracksitetitle ts")
	           .append(" where")
	           .append(" dst.TITLEID = t.ID_")
	           .append(" and ts.titleid = t.ID_")
	           .append(" and s.EXTERNALID = :trackingSiteExternalId")
	           .append(" and ts.siteid = s.id_")
               .toString();
        
		SQLQuery query = getSession().createSQLQuery(queryStr);
		query.setParameter("trackingSiteExternalId", trackingSiteExternalId);
		List<Object[]> resultList = (List<Object[]>)query.list();

        Map<Integer, Long> result = new HashMap<>();
        if (resultList != null) {
            for (Object[] cols : resultList) {
                int dstSiteId = ((BigDecimal)cols[1]).intValueExact();
                long dstTitleId = ((BigDecimal)cols[0]).longValueExact();
                result.put(dstSiteId, dstTitleId);
            }
        }
        
        return result;		
    }
    
    /**
     * Returns true when any MediapathDistributionSite has at least one tracking child.
     */
    public Boolean hasMPWithTrackingSites(){
		List<DistributionSite> distSites = getAllDistributionSites();
		if(distSites!=null){
			for (DistributionSite distributionSite : distSites) {
				if(distributionSite instanceof MediapathDistributionSite){
					Set<TrackingSite> trackingSites = distributionSite.getChildren();
					if(trackingSites!= null && !trackingSites.isEmpty()){
						return true;
					}
				}
			}
		}
		return false;
    }
    
    /**
     * Returns false for an unknown id.
     */
    public Boolean isMediaPathSiteTitle(Integer siteId) {
    	Site site = getSite(siteId);
		if (site != null && site instanceof MediapathDistributionSite) {
			return true;
		}
		return false;
	}

	/**
	 * Short-circuits, so tracking rows are queried only when no site copy has failed.
	 */
	public boolean isDistributionOrDeploymentInError(long masterTitleId) {
		return isDistributionInError(masterTitleId) || isDeploymentInError(masterTitleId); 
	}

	/**
	 * setMaxResults(1) limits uniqueResult to one row, so several failed copies do not make it
	 * throw.
	 */
	private boolean isDistributionInError(long masterTitleId) {
		String queryStr = "SELECT title.id FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId AND status = :status"; 
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		query.setParameter("status", DistributionStatus.FAILED);
		query.setMaxResults(1);
		return query.uniqueResult() != null;
	}

	private boolean isDeploymentInError(long masterTitleId) {
		String queryStr = "SELECT title.id FROM TrackingSiteTitle WHERE title.originalId = :masterTitleId AND status = :status"; 
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		query.setParameter("status", TrackingStatus.DEPLOYMENT_FAILED);
		query.setMaxResults(1);
		return query.uniqueResult() != null;
	}

    /**
     * Changes only this site and leaves its children as they are.
     */
    @Override
    public void activateNoCascade(int siteId) throws SiteManagementException {
        Site site = getSite(siteId);
        setSiteActive(site, true, true);
    }

    @Override
    public void inactivateNoCascade(int siteId) throws SiteManagementException {
        Site site = getSite(siteId);
        setSiteActive(site, false, true);
    }
    
    /**
     * Matches template names ignoring case and reloads the matching template by id to read its
     * resource groups. An I/O failure is logged, and the names collected so far are returned.
     */
    public List<String> getAllGroupNamesByTemplate(String templateName) {
		Collection<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		List<String> groupNameList = new ArrayList<String>();
		try {
			// Only templates in the Distribution category are read, at most 100. Group names of
			// the matching template are added once, when it is visited.
			for (Template template : getTemplateList("Distribution")) {
				if (template.getName().equalsIgnoreCase(templateName)) {
					template = getTemplate(template.getId());
					groups = template.getGroups();
					for (ResourceGroup group : groups) {
						groupNameList.add(group.getName());
					}
				}
			}
		} catch (IOException e) {
			logger.warn("Failed to get distribution templates", e);
		}
		return groupNameList;
    }
    

    /**
     * The session is flushed first, so pending status changes are in the database when the title
     * manager recomputes the master's status. A validation failure there is only logged.
     */
    private void updateAggregatedDistributionStatus(DistributionSiteTitle dst) {
        Title masterTitle = titleManager.get(dst.getTitle().getOriginalId());
        try {
            getSession().flush();
            titleManager.updateDistributionStatus(masterTitle);
        } catch (TitleValidationException e) {
            logger.error("Failed to update Title: ", e);
        }
    } 	
	
    /**
     * Search-index writes here and in the two methods below only log failures, so callers are
     * never interrupted by them.
     */
    private void updateTrackingSiteTitleStatusInElasticSearch(long titleId, int siteId, String status, Date statusUpdatedTime) {
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createTrackingSiteInfo(siteId, status, statusUpdatedTime);
            esService.updateSiteTitleStatus(titleId, siteInfo);
        } catch (Exception ex) {
           logger.error("Could not update tracking site title", ex);
        }
    }

    private void updateDistributionSiteTitleStatusInElasticSearch(long titleId, int siteId, String status, Date statusUpdatedTime, int statusDetail) {
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createDistributionSiteInfo(siteId, status, statusUpdatedTime, statusDetail);
            esService.updateSiteTitleStatus(titleId, siteInfo);
        } catch (Exception ex) {
           logger.error("Could not update distribution site title", ex);
        }
    }

    private void updateSiteTitleStatusesInElasticSearch(long titleId, SiteStatusCollection statuses) {
        try {
            ServiceRegistry registry=ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService)registry.lookup(IElasticSearchService.class);            
            esService.updateSiteTitleStatuses(titleId, statuses);
        } catch (Exception ex) {
           logger.error("Could not update site title statuses", ex);
        }
    }
    
    /**
     * Returns at most 100 templates of the category from the workflow API.
     */
    private List<Template> getTemplateList(String category)
	        throws IOException {
	        Templates request = requestTemplates();
	        request.query().category(category).count(100);
	
	        return request.execute().getItems();
	    }
    
    /**
     * Returns null when no template has the id.
     */
    private Template getTemplate(String id) throws IOException {

        Templates request = requestTemplates();
        request.query().id(id);

        TemplateListResponse response = request.execute();

        if (response.getItems().isEmpty()) {
            return null;
        } else {
        	return response.getItems().get(0);
        }
    }
    
    private Templates requestTemplates() {
        return new API.Builder().build().templates();
    }

    /**
     * Returns null when no resource has the id.
     */
    private Resource getResource(Long resourceId) throws IOException {

        Resources request = requestResources();
        request.query().id(String.valueOf(resourceId));

        ResourceListResponse response = request.execute();

        if (response.getItems().isEmpty()) {
            return null;
        } else {
        	return (Resource) response.getItems().get(0);
        }
    }
    
    private Resources requestResources() {
	       return new API.Builder().build().resources();
	}
   
	/**
	 * Site ids are written into the SQL as quoted literals; for example, {4, 7} becomes "'4','7'".
	 * Callers in this class pass a non-empty set. The query walks the master and its copies as
	 * getSiteTitleIds does, and returns the copy ids held by those sites.
	 */
	public List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIds) {

	    StringBuffer sitIds=new StringBuffer();
	    for (Integer id:siteIds){
	        if (sitIds.length() > 0) {
	            sitIds.append(",");
	        }
	        sitIds.append("'" + id +"'");
	    }
		 String queryStr = new StringBuilder()
	        .append("select t.id_ from (select id_ from pmm_title where TITLESTATUSID <> 5 start with originaltitle_id is null and id_ = :masterTitleId connect by  prior id_ = originaltitle_id) t, sites_site s, sites_distsitetitle dst where s.ID_ in (")
	        .append(sitIds)
	        .append(" )")
	        .append(" and dst.TITLEID = t.ID_")
	        .append(" and dst.SITEID = s.ID_")
	        .toString();
		 
		 Session session = getSession();
	     Query query = session.createSQLQuery(queryStr);
	     query.setParameter("masterTitleId", masterTitleId);
	     List<Long> result = new ArrayList<Long>();
	     List<?> resultList = query.list();
	     if (resultList != null) {
	         for (Object o : resultList) {
	             result.add(Long.valueOf(o.toString()));
	         }
	     }
	     logger.debug("Master Titleid:" + masterTitleId +" siteIds:" + siteIds + " siteTitleIds:"+result);
	     return result; 
	}
	
    /**
     * A null site id, or no entry in the cache, gives an empty list.
     */
    public List<Integer> getDependsOnSites(Integer siteId) {
    	ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
        List<Integer> dependsOn = new ArrayList<Integer>();
        if (siteId != null) {
            dependsOn = sitesDepSvc.getImmediateDependOnSites(siteId);
			if (dependsOn == null) {
				return new ArrayList<Integer>();
			}
        }
        return dependsOn;
    }
}
