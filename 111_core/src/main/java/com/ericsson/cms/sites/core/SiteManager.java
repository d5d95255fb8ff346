/*
 * Manages sites and the per-site copies of titles. It looks up, creates, saves, links, activates
 * and deletes logical, distribution and tracking sites through the current Hibernate session, and
 * moves each distribution site title through its distribution status. Targeting turns logical
 * sites into their child distribution sites, orders them by the graph in the dependency cache
 * service and sends one workflow control message. Work that must follow a successful commit, such
 * as cache refreshes, ElasticSearch status updates, aggregated status messages and the
 * distribution call itself, is registered as a commit callback. Bulk or follow-up distribution
 * runs as processors on a shared cached thread pool. For offers on sites with partial offer
 * distribution, a cluster-wide Hazelcast lock per offer and a shared pending set let only one
 * distribution of an offer run at a time across nodes.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.ericsson.cms.scheduler.ScheduleMessageBundle;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.DistributionManager;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.monitoring.ISiteChangeListener;
import com.ericsson.cms.sites.scheduling.SiteTimerSchedulerCallback;
import com.ericsson.cms.sites.util.SitesConfigurationUtil;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.message.IAggregateDistributionStatusProducer;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.springframework.util.CollectionUtils;

/**
 * SiteManager class provides methods to manage the sites.
 *
 */
@Stateless
@TransactionAttribute
public class SiteManager implements ISiteManager {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SiteManager.class));
    /**
     * Plain log4j logger for the titles-distributed metric line, so that line is written directly
     * and not through the wrapping logger above.
     */
    private static final Logger METRICS_LOGGER = Logger.getLogger(SiteManager.class);

    /**
     * Keeps its trailing space, because callers append a condition straight after it.
     */
    private static final String QUERY_WHERE = "WHERE ";
    private static final String QUERY_PARAM_LOCAL_TITLE_ID = "localTitleId";
    private static final String QUERY_PARAM_DIST_SITE_ID = "distSiteId";
    private static final String QUERY_PARAM_PARTNERS = "partners";
    private static final String QUERY_PARAM_STATUS = "status";
    private static final String QUERY_PARAM_START_MASTER_TITLE_ID = "startMasterTitleId";
    private static final String QUERY_PARAM_END_MASTER_TITLE_ID = "endMasterTitleId";
    /**
     * Starts with AND, so it can only follow a WHERE clause that already holds a condition; any
     * query that uses it must also bind the partners list parameter.
     */
    private static final String QUERY_IN_PARTNERS = "AND dst.title.partnerId in (:partners) ";
    /**
     * The offer title id is appended to this prefix, which gives one named lock per offer shared
     * by every cluster node.
     */
    private static final String DISTRIBUTE_OFFER_LOCK_PREFIX = "distributeOfferLock_";
    /**
     * Name of the cluster-wide Hazelcast set holding offer ids whose distribution was asked for
     * while that offer's lock was held.
     */
    private static final String HAZELCAST_OFFER_SET = "OfferSetPendingForNextDistribute";
    private static final String TITLE_HISTORY_DESCRIPTION_DIST_SUCCESS = "Distribution Successful";
    private static final String TITLE_HISTORY_DESCRIPTION_DIST_FAILD = "Distribution Failed";
    /**
     * Used in place of the plain failure text when a FAILED update comes without an action source;
     * see sendProgressItemForDistributed.
     */
    private static final String TITLE_HISTORY_DESCRIPTION_DIST_TIMEOUT = "Distribution Failed due to Timeout";

    /**
     * Scheduler entity type and name texts for the timer job of a TIMED distribution site. The job
     * name is the prefix, which ends in a space, followed by the site name. The description is
     * prefix, site name and suffix.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_SITE_TIMER = ScheduleAssociatedEntityType.SITETIMER.getEntityType();
    private static final String ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER = ScheduleMessageBundle.getString("scheduleDiscriptionPrefix.sitetimer") + " ";
    private static final String ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER = " " + ScheduleMessageBundle.getString("scheduleDiscriptionSuffix.sitetimer");
    private static final String JOB_PREFIX_SITE_TIMER = ScheduleMessageBundle.getString("scheduleNamePrefix.sitetimer") + " ";

    /**
     * Entity type for site jobs that are not timer jobs. Such jobs block site deletion. It is also
     * the component name of the default title action source.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_SITE = ScheduleAssociatedEntityType.SITES.getEntityType();
    /**
     * Fixed row count that getRecentDistributionActivity asks of the search service, whatever page
     * size the caller wants.
     */
    private static final int DISTSITETITLE_PAGESIZE = 1000;
    private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";
    private static final String SITE_ID = "siteId";
    private static final String SITE_IDS = "siteIds";
    private static final String MASTER_TITLE_ID = "masterTitleId";
    /**
     * Metric name prefix. The site name, the site id, a count of 1 and a timestamp are appended
     * per distributed title.
     */
    private static final String TITLES_DISTRIBUTED_BY_SITE = "application-metrics.cms-web.titles_distributed_site";

    /**
     * One cached pool shared by every background processor submitted in this bean. It makes
     * threads on demand and reuses idle ones, so each submit returns at once without waiting for
     * the work.
     */
    private ExecutorService processorExecutor = Executors.newCachedThreadPool();

    @EJB
    private ITitleCopyService titleCopyService;
    @EJB
    private ITitleManager titleManager;
    @EJB
    private ITitleSearchService searchService;
    @EJB
    private IRuleExecutionHandler ruleExecHandler;
    @EJB
    private IRuleManager ruleManager;
    @EJB
    private ISiteChangeListener siteChangeListener;
    @EJB
    private ILicenseManager licenseManager;
    @EJB
    private IScheduler scheduler;
    @EJB
    private ISitePartnerManager sitePartnerManager;
    @EJB
    private ISitesDepCacheService sitesDepSvc;
    @EJB
    private ICISPersistenceManager cisManager;

    @EJB
    private ISiteTitleManager siteTitleManager;
    @EJB
    private ISitesCacheService cacheService;
    
    /**
     * Resolved by service name on first use in getAggregateDistributionStatusProducer and kept for
     * later calls.
     */
    private IAggregateDistributionStatusProducer aggregateDistributionStatusProducer;
    /**
     * Taken from the cluster service on first use in getHazelcastInstance and reused after that.
     */
    private HazelcastInstance haz;

    /**
     * Get a particular site.
     *
     * @param siteId the site id
     * @return the site
     */
    @Override
    public Site getSite(int siteId) {
        // HQL that uses the id_ property. uniqueResult gives null for an unknown id, and
        // internalGetSite turns that null into SiteNotFoundException.
        String queryStr = "from Site where id_ = :siteId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(SITE_ID, siteId);
        return (Site)query.uniqueResult();
    }

    /**
     * Get Site by name
     */
    @Override
    public Site getSiteByName(String siteName) {
        String queryStr = "from Site where name = :siteName";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteName", siteName);
        // Returns null when no site has the name. uniqueResult throws if more than one site shares
        // it.
        return (Site)query.uniqueResult();
    }

    @Override
    public List<String> getSiteNamesBySiteIds(List<Integer> siteIds) {
        List<String> siteNames = new ArrayList<>();
        for (Integer siteId : siteIds) {
            // Names come back in the order of the ids given. Every id must exist, because the null
            // from getSite is dereferenced here.
            siteNames.add(getSite(siteId).getName());
        }
        return siteNames;
    }

    @Override
    public List<Site> getSitesByExternalId(String externalId) {
        String queryStr = "from Site where externalId = :externalId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("externalId", externalId);
        // Returns a list because the external id is not unique across site types; see
        // isExternalSiteIdAlreadyUsed.
        return query.list();
    }

    /**
     * Get all the sites.
     *
     * @return the list of all sites in the system
     */
    @Override
    public List<Site> getAllSites() {
        Session session = getSession();
        // Sorted case-insensitively by name in the database.
        String queryStr = "FROM Site ORDER BY LOWER(name)";
        Query query = session.createQuery(queryStr);
        return query.list();
    }

    /**
     * Get a list of all distribution sites that are not children of any other sites, and all the logical sites.
     *
     * @return the list of top level sites
     */
    @Override
    public List<Site> getTopLevelSites() {
        Session session = getSession();
        // Distribution sites with no parent logical site. Logical sites are added next, so
        // tracking sites and distribution sites placed under a logical site are left out.
        String queryStr1 = "SELECT ds FROM DistributionSite ds WHERE ds.parent is null ";
        Query query1 = session.createQuery(queryStr1);
        List<Site> result = query1.list();

        String queryStr2 = "SELECT ls FROM LogicalSite ls";
        Query query2 = session.createQuery(queryStr2);
        result.addAll(query2.list());
        // Both result lists are merged before sorting, so logical and distribution sites come out
        // mixed in the comparator's order rather than grouped by type.
        sortResultAsc(result);
        return result;
    }

    private void sortResultAsc(List<Site> result) {
        Collections.sort(result, new SiteListComparator());
    }

    /**
     * Get all the distribution sites for assigning titles to a site.
     *
     * @return the list of all distribution sites
     */
    @Override
    public List<DistributionSite> getAllDistributionSites() {
        String queryStr = "FROM DistributionSite";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return query.list();
    }

    /**
     * Get all the active distribution sites for assigning titles to a site.
     *
     * @return the list of all active distribution sites
     */
    @Override
    public List<DistributionSite> getActiveDistributionSites() {
        String queryStr = "FROM DistributionSite WHERE active = true";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        return query.list();
    }

    /**
     * Get tracking sites for the given distribution site.
     *
     * @param parentDistSiteId The parent site id. Can be null to be ignored the parent site criteria
     * @return the list of all tracking sites for the given distribution site.
     *
     */
    @Override
    public List<TrackingSite> getAllTrackingSites(Integer parentDistSiteId) {
        Session session = getSession();
        List queryResult;
        if (parentDistSiteId != null) {
            // Selecting the children collection returns the tracking sites under that one
            // distribution site; with no parent id, every tracking site is returned.
            String quesryStr = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :distributionSiteId";
            Query query = session.createQuery(quesryStr);
            query.setParameter(DISTRIBUTION_SITE_ID, parentDistSiteId);
            queryResult = query.list();
        } else {
            String queryStr = "FROM TrackingSite ts";
            Query query = session.createQuery(queryStr);
            queryResult = query.list();
        }
        // Sorts the list from query.list in place with the same comparator used for top-level
        // sites.
        if (queryResult != null) {
            Collections.sort(queryResult, new SiteListComparator());
        }
        return queryResult;
    }

    @Override
    public List<TrackingSite> getShareableTrackingSites(int distributionSiteId) {
        Session session = getSession();
        String queryStr1 = "FROM TrackingSite ts";
        Query query1 = session.createQuery(queryStr1);
        List<TrackingSite> result = query1.list();

        String quesryStr2 = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :distributionSiteId";
        Query query2 = session.createQuery(quesryStr2);
        query2.setParameter(DISTRIBUTION_SITE_ID, distributionSiteId);
        // Removes the tracking sites already under this distribution site, which leaves the ones
        // that could still be shared to it. Removal depends on equality of the entities loaded in
        // this session.
        result.removeAll(query2.list());

        return result;
    }

    /**
     * Get all the logical sites.
     *
     * @return the list of logical sites
     */
    @Override
    public List<LogicalSite> getAllLogicalSites() {
        Session session = getSession();
        String queryStr = "FROM LogicalSite ls order by ls.name";
        Query query = session.createQuery(queryStr);
        return query.list();
    }

    /**
     * Get the site title ids for the given master title id.
     *
     * @param masterTitleId the master title id
     * @return the list of site title ids
     */
    @Override
    public List<Long> getSiteCopyIds(long masterTitleId) {
        // A site copy is a title whose originalId is the master title id and that a
        // DistributionSiteTitle links to a distribution site. Only the ids are selected.
        String queryStr = "SELECT dst.title.id FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        return query.list();
    }

    @Override
    public List<Title> getSiteCopies(long masterTitleId) {
        String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        return query.list();
    }

    /**
     * Get the DistributionSite associated with the given local title id.
     *
     * @param localTitleId the local title id
     * @return associated distribution site
     */
    @Override
    public DistributionSite getAssociatedDistributionSite(long localTitleId) {
        String queryStr = "SELECT distSite FROM DistributionSite distSite JOIN distSite.distributionSiteTitles dst" +
                " WHERE dst.title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
        // Null when the local title is not the copy of any distribution site; distribute(long)
        // turns that into a SiteManagementException.
        return (DistributionSite)query.uniqueResult();
    }

    /**
     * Get DistributionSiteTitle by the given DST id.
     *
     * @param dstId the DST id
     * @return DistributionSiteTitle
     */
    @Override
    public DistributionSiteTitle getDistributionSiteTitleById(long dstId) {
        // Hibernate load can return an uninitialised proxy without querying; a missing row only
        // fails when the proxy is first used, unlike a query that returns null.
        return getSession().load(DistributionSiteTitle.class, dstId);
    }

    /**
     * Get DistributionSiteTitle by the given local title id.
     *
     * @param localTitleId the local title id
     * @return DistributionSiteTitle
     */
    @Override
    public DistributionSiteTitle getDistributionSiteTitle(long localTitleId) {
        String queryStr = "FROM DistributionSiteTitle WHERE title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
        // Assumes a local title belongs to at most one distribution site; uniqueResult throws if
        // it finds more than one row.
        return (DistributionSiteTitle)query.uniqueResult();
    }

    /**
     * Get DistributionSiteTitle by the distribution site id and the local title id.
     *
     * @param distSiteId the distribution site id
     * @param localTitleId the local title id
     * @return DistributionSiteTitle
     */
    @Override
    public DistributionSiteTitle getDistributionSiteTitle(int distSiteId, long localTitleId) {
        // Parameter order (site id int, local title id long) tells this overload apart from the
        // next one (master title id long, site id int). Swapping the argument types calls the
        // other query.
        String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :distSiteId AND title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_DIST_SITE_ID, distSiteId);
        query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
        return (DistributionSiteTitle)query.uniqueResult();
    }

    /**
     * Get DistributionSiteTitle for the given master title id and site id
     *
     * @param masterTitleId the master title id
     * @param distSiteId the distribution site id
     * @return DistributionSiteTitle
     */
    @Override
    public DistributionSiteTitle getDistributionSiteTitle(long masterTitleId, int distSiteId) {
        // Matches on the master title, so it finds that master's copy on the given site, or null
        // when the title has not been targeted there.
        String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId " +
                "AND distributionSite.id = :distSiteId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        query.setParameter(QUERY_PARAM_DIST_SITE_ID, distSiteId);
        return (DistributionSiteTitle)query.uniqueResult();
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId) {
       // Returns every copy of the master title on any site.
       return getDistributionSiteTitlesByMasterTitleId(masterTitleId);
    }

    /**
     * Get the ids of the active sites where the site title of the given master title has the given status.
     *
     * @param masterTitleId the master title id
     * @param status the distribution status
     * @return the list of site ids
     */
    @Override
    public List<Integer> getActiveSiteIdsByTitleAndStatus(long masterTitleId, DistributionStatus status) {
        // Only active sites count. The status enum is bound as a parameter, not written into the
        // query text.
        String queryStr = "SELECT distributionSite.id FROM DistributionSiteTitle " +
                           "WHERE title.originalId = :masterTitleId AND distributionSite.active = true " +
                           "AND status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        query.setParameter(QUERY_PARAM_STATUS, status);
        return query.list();

    }

    /**
     * Get DistributionSiteTitles for given distribution site and partner ids
     *
     * @param siteId the site id
     * @param partnerIds Set of partner ids
     * @return lit of DistributionSiteTitles
     */
    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> partnerIds) {
        StringBuilder queryStr = new StringBuilder("SELECT dst FROM DistributionSiteTitle dst ");
        // With partners, the title join and the partner condition come first and end in AND. In
        // both branches the site condition appended next completes the WHERE clause. partnerIds
        // must not be null.
        if (!partnerIds.isEmpty()) {
            queryStr.append("JOIN dst.title t WHERE t.partnerId in (:partners) AND ");
        } else {
            queryStr.append(QUERY_WHERE);
        }
        queryStr.append("dst.distributionSite.id = :siteId ");
        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        query.setParameter(SITE_ID, siteId);
        if(!partnerIds.isEmpty()) {
            query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
        }
        return query.list();
    }

    /**
     * Get list of DistributionSiteTitle for the given distributionStatus
     *
     * @param status the distribution status
     * @return List of DistributionSiteTitle
     */
    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status) {
        // Covers every site. restartTimerForWaitingForDependencyTitles uses it to re-arm timers.
        String queryStr = "FROM DistributionSiteTitle WHERE status = :status" ;
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_STATUS, status);
        return query.list();
    }

    /**
     * Get list of DistributionSiteTitle by site and distribution status
     *
     * @param siteId the distribution site id to get DistributionSiteTitle for
     * @param status the DistributinoStatus of the DistributionSiteTitle
     * @return List of DistributionSiteTitle
     */
    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status) {
        String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status" ;
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(SITE_ID, siteId);
        query.setParameter(QUERY_PARAM_STATUS, status);
        return query.list();
    }

    @Override
    public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status) {
	// Ids rather than entities, because handleDistributionOptionChanges passes this list to a
	// background processor.
	String queryStr = "SELECT id FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status" ;
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(SITE_ID, siteId);
        query.setParameter(QUERY_PARAM_STATUS, status);
        return query.list();
    }

    @Override
    public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status) {
        // Every tracking site, filtered only by tracking status.
        String queryStr = "FROM TrackingSiteTitle WHERE status = :status" ;
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_STATUS, status);
        return query.list();
    }

    /**
     * Get lists of DistributionSiteTitle of a Logical Site with associated Partners
     *
     * @param logicalSiteId the logical site id to get DistributionSiteTitle for
     * @param partnerIds Set of partner ids
     * @return List of DistributionSiteTitle
     */
    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId, List<Long> partnerIds) {
        // Native SQL with numbered positional parameters. ?1 is the logical site, then one
        // parameter per partner from ?2 upward. Example: three partner ids give "in (?2, ?3, ?4)".
        // The logical site is reached through the site link table, whose PARENT column holds the
        // logical site.
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT DST.* FROM SITES_DISTSITETITLE DST ");
        queryStr.append("JOIN SITES_SITE S ON(DST.SITEID = S.id_) ");
        queryStr.append("JOIN SITES_SITELINK SL ON( S.ID_ = SL.CHILD) ");
        // The title table is joined only when partner filtering needs its partner column.
        if(!partnerIds.isEmpty()) {
            queryStr.append("JOIN PMM_TITLE T ON(t.id_ = DST.TITLEID) ");
        }
        queryStr.append("WHERE SL.PARENT = ?1 ");
        if(!partnerIds.isEmpty()) {
            queryStr.append("AND t.partner_Id in (?2");
            for(int i=1; i< partnerIds.size();i++) {
                queryStr.append(", ?"+(2+i));
            }
            queryStr.append(")");
        }
        Session session = getSession();
        // addEntity maps each native row to a managed DistributionSiteTitle.
        Query query = session.createSQLQuery(queryStr.toString()).addEntity(DistributionSiteTitle.class);
        int index=1;
        // Binding starts at index 1 and follows the placeholder order built above: the logical
        // site first, then the partners in list order.
        query = query.setParameter(index++, logicalSiteId);
        for (Long partnerId:partnerIds) {
            query.setParameter(index++, partnerId);
        }
        return query.list();
    }

    /**
     * Get TrackingSiteTitles by the given local title id.
     *
     * @param localTitleId the local title id
     * @return TrackingSiteTitles
     */
    @Override
    public List<TrackingSiteTitle> getTrackingSiteTitles(long localTitleId) {
        String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
        return query.list();
    }

    @Override
    public TrackingSiteTitle getTrackingSiteTitle(long localTitleId, int trackingSiteId) {
        String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId and trackingSite.id = :trackingSiteId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
        query.setParameter("trackingSiteId", trackingSiteId);
        // Null when the title has no row for that tracking site.
        return (TrackingSiteTitle)query.uniqueResult();
    }

    /**
     * Create a logical site.
     *
     * @param site the logical site to be created
     * @return the created logical site
     */
    @Override
    public LogicalSite createLogicalSite(LogicalSite site) {
        LogicalSite logicalSite = (LogicalSite)save(site);
        // Creates the partner record from the site id, so this call must come after the save.
        sitePartnerManager.createPartnerForSite(site.getId());
        return logicalSite;
    }

    /**
     * Create a logical site with partner membership.
     *
     * @param site the logical site to be created
     * @param sitePartner the site partner
     * @return the created logical site
     */
    @Override
    public LogicalSite createLogicalSite(LogicalSite site, SitePartner sitePartner) {
        LogicalSite logicalSite = (LogicalSite)save(site);
        // Same as the overload above, but the given partner membership is stored instead of a new
        // one.
        sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
        return logicalSite;
    }

    /**
     * Create a distribution site.
     *
     * @param site the distribution site to be created
     * @param parentSiteId the parent/logical site id. Can be null if the site has no parent
     * @return the created distribution site
     */
    @Override
    public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId) {
        // A null parent creates a top-level distribution site. getLogicalSite throws if the id is
        // not a logical site.
        if (parentSiteId != null) {
            LogicalSite parentSite = getLogicalSite(parentSiteId);
            site.setParent(parentSite);
        }
        DistributionSite savedSite = (DistributionSite)save(site);
        // Only TIMED sites get a timer job. For other options, save has already deleted any timer
        // job the site carries.
        if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
            scheduleTimerJob(site);
        }
        sitePartnerManager.createPartnerForSite(site.getId());
        
        // Adds the new site to the dependency graph. The false flag marks it as not deleted; the
        // delete path passes true.
        sitesDepSvc.updateSitesGraph(site, false);
        
        return savedSite;
    }

        @Override
    public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId, SitePartner sitePartner) {
        // Same flow as the overload above; only the partner creation uses the given membership.
        if (parentSiteId != null) {
            LogicalSite parentSite = getLogicalSite(parentSiteId);
            site.setParent(parentSite);
        }
        DistributionSite savedSite = (DistributionSite)save(site);
        if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
            scheduleTimerJob(site);
        }
        sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);

        sitesDepSvc.updateSitesGraph(site, false);
        
        return savedSite;
    }

    @Override
    public List<TrackingSite> getAllTrackingSites() {
        Session session = getSession();
        // Sorted by name in the database, unlike the filtered overload, which sorts with
        // SiteListComparator.
        String queryStr = "FROM TrackingSite ts order by ts.name";
        Query query = session.createQuery(queryStr);
        return query.list();
    }

    /**
     * Create a tracking site.
     *
     * @param site the tracking site to be created
     * @param parentSiteId the parent/distribution site id. Must not be null.
     * @return the created tracking site
     */
    @Override
    public synchronized TrackingSite createTrackingSite(TrackingSite site, Integer parentSiteId) {
        // A tracking site must always have at least one parent distribution site.
        if (parentSiteId == null) {
            throw new SiteManagementException("parentSiteId cannot be null. Tracking Site must be " +
                "associated with a parent. ");
        }

        // getDistributionSite throws if the parent id is unknown or not a distribution site.
        DistributionSite parentSite = getDistributionSite(parentSiteId);
        site.addParent(parentSite);
        TrackingSite savedTrackingSite = (TrackingSite) save(site);

        // Flush writes the new tracking site row before the native insert in associateTitles
        // refers to its id.
        getSession().flush();
        // Copies each title of the parent distribution site into a TARGETED tracking row for the
        // new site.
        int numTitles = associateTitles(savedTrackingSite.getId(), parentSite.getId());
        logger.info(numTitles + " titles has been associated to [" + savedTrackingSite + "] from [" + parentSite + "]");

        return savedTrackingSite;
    }

    /**
     * Associate tracking sites to the specified distribution site.
     *
     * @param trackingSiteIds the set of tracking site ids to be associated to the distribution site
     * @param distributionSiteId the distribution site id
     */
    @Override
    public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) {

        DistributionSite ds  = getDistributionSite(distributionSiteId);
        // A null set only re-saves the distribution site.
        if (trackingSiteIds != null) {
            for (Integer tsId : trackingSiteIds) {
                TrackingSite ts = getTrackingSite(tsId);
                ds.addChild(ts);

                // Flushes the new parent link before the native insert for each tracking site, as
                // in createTrackingSite.
                getSession().flush();
                int numTitles = associateTitles(ts.getId(), ds.getId());
                logger.info(numTitles + " titles has been associated to [" + ts + "] from [" + ds + "]");

                // Listeners hear about each shared tracking site separately, after its titles are
                // associated.
                siteChangeListener.trackingSiteShared(ds, ts);
            }
        }

        // One save at the end stores every child added in the loop.
        save(ds);
    }

    /**
     * Associate the specified distribution sites to the given parent logical site.
     *
     * @param logicalSiteId the parent logical site id
     * @param distributionSiteIds the set of site ids
     */
    @Override
    public void associateLogicalSite(int logicalSiteId, Set<Integer> distributionSiteIds) {

        LogicalSite ls = getLogicalSite(logicalSiteId);
        for (Integer distributionSiteId : distributionSiteIds) {
            DistributionSite ds = getDistributionSite(distributionSiteId);
            // Only a site whose parent changes is saved. One already under this logical site is
            // left as it is, and one under another logical site is moved here.
            if (ds.getParent() == null || !ds.getParent().getId().equals(ls.getId())) {
                ds.setParent(ls);
                save(ds);
            }
        }
    }

    private int associateTitles(int trackSiteId, int distSiteId) {
        // Native insert-select that adds one TARGETED tracking row per title of the distribution
        // site, stamped with the database's transaction_timestamp(). The status is written as the
        // enum ordinal, so the order of TrackingStatus constants decides the stored value.
        Query q = getSession().createSQLQuery(new StringBuilder("insert into sites_tracksitetitle (siteid, titleid, status, status_updated_time) ")
                .append("select :tsId, titleid, ").append(TrackingStatus.TARGETED.ordinal())
                .append(", transaction_timestamp() ")
                .append(" from sites_distsitetitle where siteid = :dsId").toString());
        q.setParameter("tsId", trackSiteId);
        q.setParameter("dsId", distSiteId);
        // The row count is returned and logged by the callers.
        int sqlUpdateCount = q.executeUpdate();

        // Update elastic search index
        try {
            // A failure to update the index is only logged, so the inserted rows stay and the
            // insert count is still returned.
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
            esService.associateTrackingSiteTitles(trackSiteId, distSiteId, new Date());
        } catch (Exception ex) {
            logger.error("Could not associate titles", ex);
        }

        return sqlUpdateCount;
    }
    
    private int dissociateTitles(int trackSiteId, int distSiteId) {
        // Deletes only this tracking site's rows for titles of this distribution site. Rows the
        // tracking site holds through its other parents are kept.
        Query q = getSession().createSQLQuery("delete from sites_tracksitetitle "
                + "where siteid = :tsId and titleid in (select titleid from sites_distsitetitle where siteid = :dsId)");
        q.setParameter("tsId", trackSiteId);
        q.setParameter("dsId", distSiteId);
        int sqlUpdateCount = q.executeUpdate();

        // Update elastic search index
        try {
            // As in associateTitles, a failed index update is logged and does not undo the
            // database delete.
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
            esService.dissociateTrackingSiteTitles(trackSiteId, distSiteId);
        } catch (Exception ex) {
            logger.error("Could not associate titles", ex);
        }
        
        return sqlUpdateCount;
    }

    /**
     * Dissociate a tracking site from the parent distribution site.
     *
     * @param trackingSiteId the tracking site id
     * @param distributionSiteId the parent distribution site id
     */
    @Override
    public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) {
        DistributionSite ds  = getDistributionSite(distributionSiteId);
        TrackingSite ts = getTrackingSite(trackingSiteId);
        // Both sides of the many-to-many link are changed, so the in-memory objects agree with
        // what the final save writes.
        ds.removeChild(ts);
        ts.getParents().remove(ds);
        
        // Titles are removed before the listener is called and the site saved.
        int numTitles = dissociateTitles(ts.getId(), ds.getId());
        logger.info(numTitles + " titles of [" + ds + "] has been dissociated from [" + ts + "]");

        // Listeners are told of the detachment before the distribution site is saved.
        siteChangeListener.trackingSiteDetached(ds, ts);
        save(ds);
    }

    /**
     * Saves any type of site.
     *
     * @param site the site to be saved
     * @return the saved site
     */
    @Override
    public Site save(Site site) {
        // When a distribution site is not TIMED, its timer job is deleted from the scheduler. The
        // job is found through the site's timerJob field, and only a job with an id is deleted.
        if (site.getType() == SiteType.DISTRIBUTION) {
            DistributionSite distSite = (DistributionSite) site;

            if (distSite.getDistributionOption() != DistributionOption.TIMED) {
                deleteTimerJobs(distSite);
            }
        }

        // saveOrUpdate inserts a new site or updates a known one in the current session.
        getSession().saveOrUpdate(site);

        //After commit, cache
        TransactionalRegister.getInstance().registerCommitCallback( t-> cacheService.update(new SiteCachable(site)));
        
        return site;
    }

    private void deleteTimerJobs(DistributionSite distSite) {
        Job timerJob = distSite.getTimerJob();
        if (timerJob != null) {
            Long timerJobId = timerJob.getId();
            if (timerJobId != null) {
                scheduler.delete(timerJobId);
            }
        }
    }

    /**
     * Save the partner membership of a site.
     *
     * @param site the site to have the partner membership saved
     * @param sitePartner the partner membership to be saved
     * @return the saved partner membership
     */
    @Override
    public SitePartner save(Site site, SitePartner sitePartner) {
        SitePartner savedSitePartner = null;
        // Returns null and writes nothing unless both arguments are given and the partner has a
        // positive context id. The stored value is read back by site id.
        if (site != null && sitePartner != null && sitePartner.getContextId() > 0) {
            sitePartnerManager.update(sitePartner);
            savedSitePartner = sitePartnerManager.get(site.getId());
        }
        return savedSitePartner;
    }

    /**
     * Update properties of any type of site except for the partner membership and relationship.
     *
     * @param site the site with the properties updated
     * @return the site with the updated properties
     */
    @Override
    public Site updateSiteProperties(Site site) {
        // Throws SiteNotFoundException for an unknown id, before any change.
        Site dbSite = internalGetSite(site.getId());

        // The type decides the entity subclass, so it can never change through an update.
        if (site.getType() != dbSite.getType()) {
            throw new SiteManagementException("Cannot change the Site Type. ");
        }

        // Update all properties controlled by Site Management
        dbSite.setName(site.getName());
        dbSite.setExternalId(site.getExternalId());
        dbSite.setDescription(site.getDescription());

        // Logical sites only take name, external id and description. Tracking sites also take
        // their alert delay.
        switch (site.getType()) {
            case DISTRIBUTION:
                updatePropertiesForDistributionSite((DistributionSite)site, (DistributionSite)dbSite);
                break;
            case TRACKING:
                ((TrackingSite)dbSite).setAlertDelayPeriod(((TrackingSite)site).getAlertDelayPeriod());
                break;
            default:
                break;
        }
 
        // Saves the loaded entity, not the argument, so fields not copied above keep their stored
        // values.
        Site savedSite = this.save(dbSite);
        
        // The dependency graph is rebuilt after the save, so the depends-on handling above still
        // saw the old graph from the cache.
        if(site.getType() == SiteType.DISTRIBUTION){
            sitesDepSvc.updateSitesGraph((DistributionSite)dbSite, false);
        }
        
        return savedSite;
    }

    private void updatePropertiesForDistributionSite(DistributionSite site, DistributionSite dbSite) {

        // Copies the editable fields onto the stored entity. The distribution option and
        // depends-on list go through handleDependsOnAndDistributionOptionChanges, which needs the
        // stored values to tell what changed.
        dbSite.setFileLookupKeys(site.getFileLookupKeys());
        dbSite.setMetadataFormat(site.getMetadataFormat());
        dbSite.setAlertDelayPeriod(site.getAlertDelayPeriod());
        dbSite.setCisMode(site.getCisMode());
        
        //handle depends on and distribution option changes
        handleDependsOnAndDistributionOptionChanges(dbSite, site);

        // These fields are copied after the option and dependency handling; that handling does not
        // read them.
        dbSite.setDistTemplateName(site.getDistTemplateName());
        dbSite.setAssociatedGroupName(site.getAssociatedGroupName());
        dbSite.setDistConfParams(site.getDistConfParams());
        dbSite.setAssociatedResourceId(site.getAssociatedResourceId());
        dbSite.setExportPluginName(site.getExportPluginName());
        dbSite.setExportConfParams(site.getExportConfParams());
        dbSite.setActionOnFailure(site.getActionOnFailure());
        dbSite.setRetryAttempt(site.getRetryAttempt());
        dbSite.setRetryWaitTime(site.getRetryWaitTime());
        dbSite.setPartialOfferDistribution(site.isPartialOfferDistribution());
    }

    /**
     * Handle distribution option and depends on change
     * 
     * @param dbSite the db site
     * @param site the site with the properties updated
     * 
     */
    @Override
    public void handleDependsOnAndDistributionOptionChanges(DistributionSite dbSite, DistributionSite site) {
        //handle depends on change first
        handleDependsOnChange(dbSite, site);
        
        //handle distribution option change
        handleDistributionOptionChanges(dbSite, site);
    }
    
    /**
     * Reads the stored option before overwriting it, so wasTimed is the old value and isTimed and
     * isAutomatic the requested one. Example: TIMED to AUTOMATIC on an active site deletes the
     * timer jobs and queues distribution of its READY_FOR_DISTRIBUTION titles.
     */
    private void handleDistributionOptionChanges(DistributionSite dbDistSite, DistributionSite distSite) {
        boolean wasTimed = dbDistSite.getDistributionOption().equals(DistributionOption.TIMED);
        boolean isTimed = distSite.getDistributionOption().equals(DistributionOption.TIMED);
        boolean isAutomatic = distSite.getDistributionOption().equals(DistributionOption.AUTOMATIC);
        
        //update the distribution option.
        dbDistSite.setDistributionOption(distSite.getDistributionOption());

        //timer change
        handleTimedChange(dbDistSite, distSite, wasTimed, isTimed);

        //If the distribution option is automatic and the site is active, trigger distribution
        //of those titles in READY_FOR_DISTRIBUTION status
        if (isAutomatic && dbDistSite.isActive()) {
            // Runs whenever the new option is AUTOMATIC and the site is active, even if it was
            // already AUTOMATIC, so any such update retries the site's ready titles.
            List<Long> dstIdsReadyForDist = getDistributionSiteTitleIdsBySiteAndStatus(dbDistSite.getId(), DistributionStatus.READY_FOR_DISTRIBUTION);
            logger.debug("distribution site titles which are ready for distribution, distributionSiteTitleIds:"+ dstIdsReadyForDist);
            if(!CollectionUtils.isEmpty(dstIdsReadyForDist)) {
                // Uses the variant without the active check, since it was just made here.
                distributeReadyTitlesImmediatelySimply(dbDistSite.getId(), dstIdsReadyForDist);
            }
        }
    }
    
    /**
     * wasTimed and isTimed decide which branch runs. Exactly one branch acts when the option is or
     * was TIMED, and none when neither is.
     */
    private void handleTimedChange(DistributionSite dbDistSite, DistributionSite distSite, boolean wasTimed, boolean isTimed) {
        // Copies the stored id onto the incoming site, so the scheduler calls below look up and
        // name jobs for the stored site.
        distSite.setId(dbDistSite.getId());
        
        //If the original distribution option is TIMED, then we need to handle that
        if (wasTimed && !isTimed) {
            // Every timer job linked to the site id is deleted, not only the one referenced from
            // the site.
            List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
            if (timerJobs != null) {
                for (Job timerJob : timerJobs) {
                    scheduler.delete(timerJob.getId());
                }
            }
        }

        // Moving to TIMED creates and schedules the job carried by the incoming site.
        if (!wasTimed && isTimed) {
            //set schedule active is the same as the dist site active
            distSite.setActive(dbDistSite.isActive());
            scheduleTimerJob(distSite);
        }

        //Update timed job
        if (wasTimed && isTimed) {
            // Stays TIMED: the job carried by the incoming site is rescheduled with a fresh name
            // and description built from the submitted name, then its active flag is matched to
            // the stored site's.
            Job timerJob = distSite.getTimerJob();
            String jobName = JOB_PREFIX_SITE_TIMER + distSite.getName();
            String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER
                    + distSite.getName() + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;
            timerJob.setName(jobName);
            timerJob.setAssociationDescription(associationDescription);
            timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
            Job job = scheduler.schedule(timerJob);
            if (job.isActive() != dbDistSite.isActive()) {
                scheduler.setActive(job.getId(), dbDistSite.isActive());
            }
        }
    }

    /**
     * Compares the stored prerequisite sites with the requested ones, stores the requested list,
     * and then checks the site's titles again only when the two differ.
     */
    private void handleDependsOnChange(DistributionSite dbSite, DistributionSite site) {
        //get the original dependsOn first
        List<Integer> dbDependsOnSites = sitesDepSvc.getImmediateDependOnSites(dbSite.getId(), false);
        //get the current user specified dependsOn
        List<Integer> dependsOnSites = site.getDependsOnSites();
        
        // isEqualCollection ignores order but counts repeats, so [3, 5] against [5, 3] is no
        // change, while [3] against [3, 3] is a change.
        boolean isDependsOnChange = !org.apache.commons.collections.CollectionUtils.isEqualCollection(dbDependsOnSites, dependsOnSites);
        logger.debug("original Depends On value:" + dbDependsOnSites + " | current Depends On value::"+dependsOnSites+" | isDependsOnChange:"+isDependsOnChange);
        
        //update the site depends on with the user specified value
        dbSite.setDependsOnSites(dependsOnSites);
    
        // The new list is already stored on dbSite, so returning early still keeps it.
        if (!isDependsOnChange) {
            return;
        }
        
        //do nothing when originalDependsOn sites is empty and original DistributionOption is AUTOMATIC
        if (CollectionUtils.isEmpty(dbDependsOnSites) && dbSite.getDistributionOption().equals(DistributionOption.AUTOMATIC)) {
            logger.debug("do nothing when original Depends On sites is empty and original DistributionOption is AUTOMATIC");
            return;
        }
        
        //current dependsOn sites is empty, but the original dependsOn sites is not empty, change the DST status from 
        //WAITING_FOR_DEPENDENCY to READY_FOR_DISTRIBUTION
        if (CollectionUtils.isEmpty(dependsOnSites)) {
            // With every prerequisite removed, only the waiting titles need checking; ready titles
            // stay ready.
            handleDependsOnChangeWhenCurrentValueIsEmpty(dbSite, site);
            return;
        }
        
        // current dependsOn site is not equals to original dependsOn sites, need to check the related DST that in status 
        // READY_FOR_DISTRIBUTION and WAITING_FOR_DEPENDENCY
        handleDependsOnChangeWhenCurrentValueIsNotOriginalSites(dbSite, site);
        
    }
    
    /**
     * With no prerequisite sites left, a waiting non-offer title becomes ready at once. A waiting
     * offer stays waiting while its referenced titles are not distributed, as judged by the site's
     * partial offer setting.
     */
    private void handleDependsOnChangeWhenCurrentValueIsEmpty(DistributionSite dbSite, DistributionSite site) {
        //change DST which is in state of waiting for dependency to ready for distribution
        List<DistributionSiteTitle> dstWaitForDep = getDistributionSiteTitlesBySiteAndStatus(dbSite.getId(), DistributionStatus.WAITING_FOR_DEPENDENCY);
        if (CollectionUtils.isEmpty(dstWaitForDep)) {
            return;
        }
        // Each title is handled on its own; a failing offer check throws and stops the loop.
        for (DistributionSiteTitle dst : dstWaitForDep) {
            boolean isOffer = isOfferTitle(dst); 
            if (isOffer) {
                handleDependsOnChangeForOffer(site, dst);
            } else {
                updateStatusToReadyForDistWhenHandleDependsOn(dst);
            }
        }
    }

    /**
     * Both ready and waiting titles are checked again, since a new prerequisite can send a ready
     * title back to waiting.
     */
    private void handleDependsOnChangeWhenCurrentValueIsNotOriginalSites(DistributionSite dbSite, DistributionSite site) {
        //we need to check the normal title whether should be moved to ready for distribution or waiting for dependency
        //meanwhile, we need to check offer title which is in status of waiting for dependency
        List<DistributionSiteTitle> dstReadyForDist = getDistributionSiteTitlesBySiteAndStatus(dbSite.getId(), DistributionStatus.READY_FOR_DISTRIBUTION);
        List<DistributionSiteTitle> dstWaitForDep = getDistributionSiteTitlesBySiteAndStatus(dbSite.getId(), DistributionStatus.WAITING_FOR_DEPENDENCY);
        List<DistributionSiteTitle> dstNeedToHandle = new ArrayList<>();
        if (!CollectionUtils.isEmpty(dstReadyForDist)) {
            dstNeedToHandle.addAll(dstReadyForDist);
        }
        if (!CollectionUtils.isEmpty(dstWaitForDep)) {
            dstNeedToHandle.addAll(dstWaitForDep);
        }
        
        // isWaitingForDependency gets false, so it reads the new prerequisite list from the
        // incoming site rather than from the dependency cache, which still holds the old graph.
        // When it finds no wait, it also sets READY_FOR_DISTRIBUTION on the row through a separate
        // session.
        for (DistributionSiteTitle dst : dstNeedToHandle) {
            if (isWaitingForDependency(dst, site, false)) {
                updateStatusToWaitFoDepWhenHandleDependsOn(dst);
            } else {
                boolean isOffer = isOfferTitle(dst);
                if (isOffer) {
                    handleDependsOnChangeForOffer(site, dst); 
                } else {
                    updateStatusToReadyForDistWhenHandleDependsOn(dst);
                }
            }
        }
    }
    
    /**
     * Uses the site's partial flag. With partial on, the offer waits only while none of its
     * referenced titles is distributed on this site; with partial off, it waits until all of them
     * are.
     */
    private void handleDependsOnChangeForOffer(DistributionSite site, DistributionSiteTitle dst) {
    	
        if (isWaitingForReferencedSiteTitles(dst, site.isPartialOfferDistribution())) {
            updateStatusToWaitFoDepWhenHandleDependsOn(dst);
        } else {
            updateStatusToReadyForDistWhenHandleDependsOn(dst);
        }
    }

    /**
     * The dependency timeout is restarted even when the title is already waiting, so a changed
     * prerequisite list gives it a fresh timeout. Only a real status change also sends an
     * aggregate status update.
     */
    private void updateStatusToWaitFoDepWhenHandleDependsOn(DistributionSiteTitle dst) {
        if (DistributionStatus.WAITING_FOR_DEPENDENCY.equals(dst.getStatus())) {
            DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());
        } else {
            logger.debug("will change status to WAITING_FOR_DEPENDENCY for siteTitle:" + dst.getTitle().getId());
            changeDistributionStatus(dst, DistributionStatus.WAITING_FOR_DEPENDENCY);
            DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());
            updateAggregatedDistributionStatus(dst);
        }
    }
    
    /**
     * Leaves an already ready title alone. No distribution starts here; for an active AUTOMATIC
     * site, handleDistributionOptionChanges, which runs right after, queues the ready titles.
     */
    private void updateStatusToReadyForDistWhenHandleDependsOn(DistributionSiteTitle dst) {
        if (DistributionStatus.READY_FOR_DISTRIBUTION.equals(dst.getStatus()) ) {
            return;
        }
        logger.debug("will change status to READY_FOR_DISTRIBUTION for siteTitle:" + dst.getTitle().getId());
        changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
        updateAggregatedDistributionStatus(dst);
    }
    
    /**
     * Turns the title manager's checked exception into the unchecked SiteManagementException, so
     * callers, including stream filters, need no try block.
     */
    private boolean isOfferTitle(DistributionSiteTitle dst) {
        boolean isOffer = false;
        try {
            isOffer = titleManager.isOffer(dst.getTitle().getId());
        } catch (TitleValidationException e) {
            throw new SiteManagementException(e);
        }
        return isOffer;
    }
    
    /**
     * Update site partner properties of any type of site except for the partner membership.
     *
     * @param site the site with the site partner properties updated
     * @param sitePartner the site partner properties to be updated
     * @return the site partner properties with the updated properties
     */
    @Override
    public SitePartner updateSitePartnerProperties(Site site, SitePartner sitePartner) {
        // Same rule as save(Site, SitePartner): null unless both are given and the context id is
        // positive.
        return this.save(site, sitePartner);
    }

    /**
     * Delete a particular site together with its child sites.
     * The site cannot be deleted if:
     * - the site has associated rule(s), job(s) or schedule(s)
     * - the site is a prerequisite site of another site
     * - an ElasticSearch sync is in progress for the site
     *
     * @param siteId the site id
     */
    @Override
    public void delete(int siteId) {
        // A null parent marks a direct delete, so a shared tracking site given here is fully
        // deleted rather than detached.
        delete(internalGetSite(siteId), null);
    }

    /**
     * Recursive: each child is deleted with this site as its parent before the site itself is
     * removed, and every call repeats the validation. A child with blockers throws and aborts the
     * whole delete.
     */
    private void delete(Site site, Site parentSite) {
        // Throws EntitiesAssociatedException when rules, site jobs or schedules are attached to
        // the site.
        validateSiteForDeletion(site);

        // Timer jobs are found by associated entity, so any timer job linked to the site id is
        // removed, not only the one the site references.
        List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, site.getId());
        if (timerJobs != null) {
            for (Job timerJob : timerJobs) {
                scheduler.delete(timerJob.getId());
            }
        }
        // A site whose ElasticSearch sync is marked running in the cluster map cannot be deleted.
        checkElasticSearchSyncProcess(site);
        // Handle associations
        if (site.getType() == SiteType.DISTRIBUTION) {
            // A distribution site that another site lists as an immediate prerequisite cannot be
            // deleted; the message names those dependent sites.
            if (!sitesDepSvc.getImmediateDependentSites(site.getId()).isEmpty()) {
            	throw new SiteManagementException("This site is a prerequisite site of site "+
            			getSiteNamesBySiteIds(sitesDepSvc.getImmediateDependentSites(site.getId()))+
            			". Please remove the dependency from the dependent site and try again. ");
            }
            //delete all DistributionSiteTitles of this distribution Site
            siteTitleManager.deleteDistributionSiteTitles(site.getId());
        }
        // For a logical site the children are its distribution sites; for a distribution site, its
        // tracking sites.
        if (site.getSiteChildren() != null) {
            for (Site childSite : site.getSiteChildren()) {
                delete(childSite, site);
            }
        }

        if (site.getType() == SiteType.TRACKING) {
            TrackingSite ts = (TrackingSite) site;
            // A shared tracking site reached through one parent is only detached from that parent
            // and survives. Deleted directly, or with a single parent, it loses its tracking
            // titles for every parent, and then the site itself is deleted.
            if (parentSite != null && ts.getParents().size() > 1) { // shared
                logger.info("Dissociating tracking site: [" + site + "]" + " from site[" + parentSite.getId() + "]");
                dissociateTrackingSite(site.getId(), parentSite.getId());
                return;
            }
            // delete first
            for (Object parent : ts.getParents()) {
                // Removes the tracking rows under each parent, so none of this site's tracking
                // rows are left before it is deleted.
                siteTitleManager.deleteTrackingSiteTitles(site.getId(), ((DistributionSite) parent).getId());
            }
        } else {
            // Tracking sites never get a partner record on creation, so only the other types
            // delete one.
            sitePartnerManager.deletePartnerForSite(site.getId());
        }

        // Handle Site
        if (site.getType() == SiteType.DISTRIBUTION) {
            // A failure here throws and stops the delete.
            deleteCisData(site);

            //update site graph to remove the deleted sites
            sitesDepSvc.updateSitesGraph((DistributionSite)site, true);
        }

        // Listeners are told before the session delete, while the site's fields are still loaded.
        siteChangeListener.siteDeleted(site);

        logger.info("Deleting site: [" + site + "]");
        // The cache entry is removed only after a successful commit, through the callback below.
        getSession().delete(site);
       
        // After commit, update the cache
        TransactionalRegister.getInstance().registerCommitCallback( t -> cacheService.delete(new SiteCachable(site)));
    }

    private void checkElasticSearchSyncProcess(Site site) {
        // Reads a cluster-wide map keyed by the site id as a string. Only an explicit TRUE blocks
        // the delete; a missing entry or FALSE lets it go on.
        Map<String, Boolean> elaticSearchSiteMapHaz = getHazelcastInstance().getMap("elaticSearchSiteMapHaz");
        Boolean status = elaticSearchSiteMapHaz.get(String.valueOf((site.getId())));
        if(Boolean.TRUE.equals(status)) {
            String errMsg = String.format("ElasticSearch sync is in progress for siteId: %d. ", site.getId());
            logger.error(errMsg);
            throw new SiteManagementException(errMsg);
        }
    }

    private void deleteCisData(Site site) {
        try {
            // Any CIS persistence failure is logged and rethrown unchecked, so the delete stops.
            cisManager.delete(site.getId());
        } catch (CISPersistenceException e) {
            logger.error("Fail to delete CIS Notification Data siteId :"+site.getId(), e);
            throw new SiteManagementException(e);
        }
    }

    private void validateSiteForDeletion(Site site) {
        // Collects every kind of association found and throws once, so one message lists every
        // blocker.
        EntitiesAssociatedException eaException = new EntitiesAssociatedException(site);

        // MSO links of a Mediapath site never block deletion. They are cleared in memory and
        // removed with a native delete.
        if (isMPSiteHasMsoAssociation(site)) {
            ((MediapathDistributionSite)site).setMsos(null);
            deleteMsoAssociation(site);
        }

        // Any rule set linked to the site counts as a blocker.
        checkIfRulesExistForTheSite(site, eaException);

        // Only jobs of the plain site entity type block deletion; timer jobs are removed in delete
        // instead.
        List<Job> nonTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE, site.getId());
        if (nonTimerJobs != null && !nonTimerJobs.isEmpty()) {
            eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.JOBS);
        }

        // Tracking sites have no partner schedules, so only the other types are checked.
        if (site.getType() != SiteType.TRACKING && sitePartnerManager.getSchedulesCountForSite(site.getId()) > 0) {
            eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.SCHEDULES);
        }

        if (eaException.hasEntities()) {
            throw eaException;
        }
    }

    private void checkIfRulesExistForTheSite(Site site, EntitiesAssociatedException eaException) {
        Collection<ShallowRuleSet> ruleSets = ruleManager.getAllRuleSetsBySite(site.getId());
        // No rule sets means no blocker is added.
        if (CollectionUtils.isEmpty(ruleSets)) {
            return;
        }
        List<Integer> ruleSetIdList = new ArrayList<>();
        for (ShallowRuleSet rs : ruleSets) {
            // Only rule sets in the TARGETING package are named in the message.
            if (rs.packageName.equals("TARGETING")) {
                ruleSetIdList.add(rs.getRuleSetId());
            }
        }
        StringBuilder sb = new StringBuilder(50);
        if (!CollectionUtils.isEmpty(ruleSetIdList)) {
            sb.append("Including targeting rule set(s): ");
            sb.append(StringUtils.join(ruleSetIdList, ","));
        }
        // A blocker is added for rule sets of any package. The detail text lists only targeting
        // rule-set ids and is empty when none are targeting.
        eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.RULES, sb.toString());
    }

    private boolean isMPSiteHasMsoAssociation(Site site) {
        if (!(site instanceof MediapathDistributionSite)) {
            return false;
        }
        return !CollectionUtils.isEmpty(((MediapathDistributionSite)site).getMsos());
    }

    private void deleteMsoAssociation(Site site) {
        Session session = getSession();
        try {
            // Deletes every MSO link row for the site in one native statement.
            Query query = session.createSQLQuery("delete from sites_mso_site where site_id = ?1")
                    .addEntity(MediapathDistributionSite.class).setParameter(1, site.getId());
            query.executeUpdate();
        } catch (Exception e) {
            // A failure is only logged, so the site delete goes on.
            logger.error("Could not delete mediapath site association: " + e);
        }
    }

    /**
     * Activate a particular site.
     *
     * @param siteId the site id to activate
     */
    @Override
    public void activate(int siteId) {
        // Activates the site and, through setSiteActive, every descendant.
        Site site = getSite(siteId);
        setSiteActive(site, true, false);
    }

    /**
     * Inactivate a particular site
     *
     * @param siteId the site id to inactivate
     */
    @Override
    public void inactivate(int siteId) {
        Site site = getSite(siteId);
        setSiteActive(site, false, false);
    }

    /**
     * Walks down depth-first: logical to distribution to tracking. noCascade only affects the top
     * call; recursive calls pass false, but with noCascade set they are never reached.
     */
    private void setSiteActive(Site site, boolean isActive, boolean noCascade) {
        // Current site
        setCurrentSiteActive(site, isActive);

        // Activate/inactivate all children sites
        if (noCascade || site.getSiteChildren() == null) {
            return;
        }
        // Children are visited even when the parent was already in the requested state.
        for (Site child : site.getSiteChildren()) {
            setSiteActive(child, isActive, false);
        }
    }

    private void setCurrentSiteActive(Site site, boolean isActive) {
        // Does nothing when the site is already in the requested state: no save, scheduler change
        // or listener event.
        if (site.isActive() == isActive) {
            return;
        }

        // update site first
        site.setActive(isActive);
        // The active flag is saved before the scheduler and listeners act.
        this.save(site);

        // update scheduler
        if (site.getType() == SiteType.DISTRIBUTION) {
            DistributionSite distSite = (DistributionSite)site;
            // TIMED sites switch their timer jobs with the site. AUTOMATIC sites queue their ready
            // titles only on activation.
            if (distSite.getDistributionOption() == DistributionOption.TIMED) {
                setSchedulerActiveForTimerJob(isActive, distSite);
            } else if (distSite.getDistributionOption() == DistributionOption.AUTOMATIC && isActive) {
                distributeReadyTitlesImmediatelySimply(distSite.getId(), null);
            }

            // The cluster-wide dependency notice is sent only after commit, once the new active
            // flag is stored.
            TransactionalRegister.getInstance().registerCommitCallback("notifyClusterAfterActiveSite", t -> sitesDepSvc.notifyCluster());
        }

        // send notification to listener
        if (isActive) {
            siteChangeListener.siteActivated(site);
        } else {
            siteChangeListener.siteInactivated(site);
        }
    }

    private void setSchedulerActiveForTimerJob(boolean isActive, DistributionSite distSite) {
        // Every timer job linked to the site id is switched, not only the one the site references.
        List<Job> siteTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
        if (siteTimerJobs != null) {
            for (Job siteTimerJob : siteTimerJobs) {
                scheduler.setActive(siteTimerJob.getId(), isActive);
            }
        }
    }

    /**
     * Get all the distribution templates.
     *
     * @return the list of all the distribution templates
     */
    @Override
    public Set<TemplateInfo> getDistributionTemplatesInfo() {
        // Templates come from the shared DistributionManager instance, not from the database.
        return DistributionManager.getInstance().getDistributionTemplateInfos();
    }

    /**
     * Get all the distribution template names.
     *
     * @return the list of all the distribution templates
     */
    @Override
    public Set<String> getDistributionTemplateNames() {
        return DistributionManager.getInstance().getDistributionTemplateNames();
    }
    
    /**
     * Orders the given ids by the cache's reverse breadth-first site order, then appends the ids
     * missing from that order in their given order, without repeats. Example: ids [7, 3, 9] with
     * cache order [3, 5, 7] give [3, 7, 9].
     */
    private Set<Integer> getSitesInDependencyOrder(List<Integer> siteIds) {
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
        // Add the remaining sites which are not in the dependency graph to the very end.
        orderedTargetingSiteIds.addAll(targetedDistSiteIds);
        return orderedTargetingSiteIds;
    }
    
    /**
     * Target the given master title to a list of distribution sites.
     *
     * @param masterTitleId the master title id to target
     * @param siteIds the list of site ids for distributing the title
     * @return the set of targeted distribution sites
     */
    @Override
    public Set<Site> target(long masterTitleId, List<Integer> siteIds) {
        // An empty list is rejected here, while targetWithRules accepts an empty rule result.
        if (siteIds == null || siteIds.isEmpty()) {
            throw new IllegalArgumentException("siteIds list is null or empty. ");
        }
        // The master title is loaded before any site check, so a bad title id fails first.
        Title masterTitle = siteTitleManager.getMasterTitle(masterTitleId);
        List<Integer> parentDistSiteIds = new ArrayList<>(siteIds);
        // Logical site ids are replaced by their children before ordering.
        List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);
        Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);
        Set<Site> targetedDistSites = new LinkedHashSet<Site>();
        // Any inactive or non-distribution site aborts the call before a message is sent, so a
        // request is all or nothing.
        for (Integer siteId : orderedTargetingSiteIds) {
            Site site = internalGetSite(siteId);
            if (!site.isActive()) {
                throw new InactiveSiteException(site);
            } else if (site.getType() != SiteType.DISTRIBUTION) {
                throw new SiteManagementException(String.format("Can target only to Distribution or Logical site. "
                        + "Given site: %d is of type: %s. ", siteId, site.getType()));
            }
            targetedDistSites.add(site);
        }
        // Empty only when the only sites given were logical sites without children; then nothing
        // is sent and an empty set is returned.
        if (!targetedDistSites.isEmpty()) {
            target(masterTitle, targetedDistSites);
        }
        return targetedDistSites;
    }

    /**
     * Target a title to distribution sites determined by the rules engine.
     *
     * @param masterTitleId the master title id
     * @return TargetResult
     */
    @Override
    public TargetResult targetWithRules(long masterTitleId) {
        Title masterTitle = siteTitleManager.getMasterTitle(masterTitleId);
        // The rule engine picks the sites. A null result targets nothing and returns empty sets.
        Set<Integer> siteIds = ruleExecHandler.getTargetedSites(masterTitle);
        Set<Site> activeDistSites = new LinkedHashSet<>();
        Set<Site> inactiveSites = new LinkedHashSet<>();
        if (siteIds != null) {
            // Unlike target(long, List), inactive sites are returned as skipped instead of failing
            // the call, and site types are not checked.
            List<Integer> parentDistSiteIds = new ArrayList<>(siteIds);
            List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);
            Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);
            for (Integer siteId : orderedTargetingSiteIds) {
                Site site = internalGetSite(siteId);
                if (site.isActive()) {
                    activeDistSites.add(site);

                } else {
                    inactiveSites.add(site);
                }
            }
        }

        // Only active sites go into the targeting message; inactive ones are only reported in the
        // result.
        if (!activeDistSites.isEmpty()) {
            target(masterTitle, activeDistSites);
        }

        return new TargetResult(activeDistSites, inactiveSites);
    }

    /**
     * Replaces each logical site id with its children's ids, added at the end; other ids stay
     * where they are. Example: [2, 5], where 2 is logical with children 10 and 11, gives [5, 10,
     * 11]. Repeated ids can appear and are removed later by the ordered set.
     */
    private List<Integer> getParentAndChildSites(List<Integer> parentDistSiteIds) {
        List<Integer> allSitesToBeTargeted = new ArrayList<>(parentDistSiteIds);

        for (Integer siteId : parentDistSiteIds) {
            Site site = internalGetSite(siteId);
            // Non-logical ids are kept. The removal below passes an Integer, so
            // List.remove(Object) drops that value rather than the element at that index.
            if (site.getType() != SiteType.LOGICAL) {
                continue;
            }

            // Remove parent logical site id from list because it is not needed for targeting
            allSitesToBeTargeted.remove(site.getId());

            if (site.getSiteChildren() != null && !site.getSiteChildren().isEmpty()) {
                for (Site child : site.getSiteChildren()) {
                    allSitesToBeTargeted.add(child.getId());
                }
            }
        }
        return allSitesToBeTargeted;
    }

    /**
     * Target a master title to a list of distribution sites.
     *
     * @param masterTitle the master title to target
     * @param sites the set of sites
     */
    protected void target(Title masterTitle, Collection<Site> sites) {

        // One control message covers every site. The site ids go as one comma-separated string in
        // the collection's iteration order, which for the callers here is the dependency order.
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0103");

        message.setCommand(new WPCLCommand("create"));
        message.getPayload().putValue("titleId", String.valueOf(masterTitle.getId()));
        message.getPayload().putValue("siteIds", convertToCommaSeparatedListOfSiteIds(sites));

        try {
            WorkflowCreationSender.send(message);
            logger.debug("Sent WPCL message to create targeting WO: " + message.toString());
        } catch (Exception e) {
            // Any send failure becomes a SiteManagementException, so targeting fails as a whole.
            throw new SiteManagementException(e);
        }

    }

    /**
     * Example: sites with ids 3, 7 and 9 give "3,7,9"; an empty collection gives an empty string.
     */
    protected String convertToCommaSeparatedListOfSiteIds(Collection<Site> sites) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Site site : sites) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(",");
            }
            sb.append(site.getId());
        }
        return sb.toString();
    }

    /**
     * Distribute a title to a site.
     *
     * @param localTitleId the local title id
     */
    @Override
    public void distribute(long localTitleId) throws TitleValidationException {
        // The site is found from the local title, so a title that no distribution site owns is
        // rejected here.
        DistributionSite distSite = getAssociatedDistributionSite(localTitleId);
        if (distSite == null) {
            throw new SiteManagementException("Title with the given id: " + localTitleId
                    + " is not associated with any Distribution Site. ");
        }
        // Moves to the protected overload, which checks the site is active and the request is
        // valid.
        distribute(distSite, localTitleId);
    }

    /**
     * Distribute a title to a site immediately.
     *
     * @param localTitleId the local title id
     */
    @Override
    public void distributeImmediately(long localTitleId) {
        // A SiteManagementException passes through as it is; any other exception is logged and
        // wrapped with the local title id in the message.
        try {
            DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
            if (dst == null) {
                logger.error("No DistributionSiteTitle found by localTitleId : " + localTitleId);
                throw new SiteManagementException("No title exist with the given titleId: " + localTitleId + ". ");
            }
            distributeImmediately(dst);
            logger.info("Finished immediate distribution of localTitleId: " + localTitleId);

        } catch (SiteManagementException sme) {
            throw sme;
        } catch (Exception e) {
            String errImmediateDist = String.format("Failure in immediate distribution of localTitleId %d. ", localTitleId);
            logger.error(errImmediateDist, e);
            throw new SiteManagementException(errImmediateDist, e);
        }
    }

    /**
     * Distribute a local title to a DS site.
     *
     * @param distSite dist site
     * @param localTitleId the local title id
     */
    protected void distribute(DistributionSite distSite, long localTitleId) throws TitleValidationException {
        // Checks run in order: site active, site title exists, status allows the request; only
        // then is a destination status chosen.
        logger.info("Distributing site title " + localTitleId + " for site " + distSite.getName());
        if (!distSite.isActive()) {
            throw new InactiveSiteException(distSite);
        }
        DistributionSiteTitle dst = getDistributionSiteTitle(distSite.getId(),
                localTitleId);
        // Throws before any lock is taken, so a rejected request never holds the offer lock.
        validateDistributeRequest(distSite, localTitleId, dst);

        long t1 = System.currentTimeMillis();
        // Timing covers the status decision and its handling, not the validation above.
        boolean isOffer = titleManager.isOffer(localTitleId);
        DistributionStatus destStatus;
        // Only an offer on a site with partial offer distribution takes the lock; every other
        // title goes through the fixed-point status search below.
        if (isOffer && Boolean.TRUE.equals(dst.getDistributionSite().isPartialOfferDistribution())) {
            // On sites with partial offer distribution, a cluster-wide Hazelcast lock per offer id
            // lets only one distribution of the offer proceed at a time. If the lock is held, the
            // offer id is put in a shared set and this request returns without changing anything.
            // triggerPartialOfferDistribution later releases the lock and replays one distribution
            // for a recorded id. The lock stays held after this method returns only when an
            // automatic site starts the distribution; the commit or rollback callback of a later
            // distribution status update releases it then. Any other outcome releases it here.
            if (!getDistributeOfferLock(dst.getTitle().getId()).tryLock()) {
                logger.info("There's already a distribution running now for offer "+dst.getTitle().getId());
                getOfferPendingForNextDistributeSet().add(dst.getTitle().getId());
                return;// return and do nothing onward
            }
            // A one-step decision, unlike determineDestinationStatus.
            destStatus = determineDestinationStatusForOfferWithPartialDist(distSite, dst);
        } else {
            // Any title that is not a partial-distribution offer repeats transitions until the
            // status stops changing.
            destStatus = determineDestinationStatus(isOffer, distSite, dst);
        }
        // When the status does not change, the call below releases a held offer lock and replays
        // any pending request for that offer.
        if (destStatus.equals(dst.getStatus())) {
            logger.info("Distribution Status still keeps in "+ dst.getStatus() +
                    " after attempting to move, no further action to proceed.");
            triggerPartialOfferDistribution(dst);
        } else {
            // A real change either starts distribution or stores the new status.
            handleDestinationStatus(destStatus, distSite, dst, isOffer);
        }
        long t2 = System.currentTimeMillis();
        logger.info("Time to distribute " + (isOffer ? "offer" : "title") + " - time: " + (t2 - t1));
    }

    private void validateDistributeRequest(DistributionSite distSite, long localTitleId, DistributionSiteTitle dst) {
        if (dst == null) {
            throw new SiteManagementException(String.format(
                    "No title exist with the given titleId: %d in the given site: %d. ", localTitleId, distSite.getId()));
        }
        // Sites with partial offer distribution skip the status check, so a request is accepted in
        // any status there. Otherwise the status must allow distribute requests.
        if ( ! Boolean.TRUE.equals(distSite.isPartialOfferDistribution()) &&
             ! dst.getStatus().allowDistributeRequest()) {
            logger.debug("Distributing site title " + localTitleId + " status is " + dst.getStatus());
            throw new SiteManagementException("Title must be in "+
                    String.join(" or ", DistributionStatus.getStatusesAllowDistributionRequest()) +
                    " status to distribute.");
        }
    }

    /**
     * A single step, not a loop. TARGETED moves to waiting or ready based on prerequisite sites
     * only. DISTRIBUTED, FAILED and WAITING_FOR_DEPENDENCY move straight to
     * READY_FOR_DISTRIBUTION, so a partial offer can be sent again. Referenced titles are not
     * checked here.
     */
    private DistributionStatus determineDestinationStatusForOfferWithPartialDist(DistributionSite distSite, DistributionSiteTitle dst) {
        DistributionStatus currentStatus = dst.getStatus();
        switch (currentStatus) {
            case TARGETED:
                // Uses the prerequisites from the dependency cache. When no wait is found,
                // isWaitingForDependency also sets READY_FOR_DISTRIBUTION through its own session.
                if (isWaitingForDependency(dst, distSite, true)) {
                    return DistributionStatus.WAITING_FOR_DEPENDENCY;
                } else {
                    return DistributionStatus.READY_FOR_DISTRIBUTION;
                }
            // These three statuses all lead to redistribution of a partial offer.
            case DISTRIBUTED:
            case FAILED:
            case WAITING_FOR_DEPENDENCY:
                return DistributionStatus.READY_FOR_DISTRIBUTION;
            default:
                return currentStatus;
        }
    }

    /**
     * Applies transitions until the status stops changing. Example: a TARGETED non-offer on a site
     * with an active prerequisite becomes WAITING_FOR_DEPENDENCY; if the prerequisite copy is
     * DISTRIBUTED and not newer, the next step gives READY_FOR_DISTRIBUTION, which maps to itself
     * and ends the loop.
     */
    private DistributionStatus determineDestinationStatus(boolean isOffer, DistributionSite distSite, DistributionSiteTitle dst) {
        DistributionStatus currentStatus = dst.getStatus();
        DistributionStatus nextStatus = null;
        // The first pass starts from the stored status; later passes start from the previous
        // result.
        do {
            if (nextStatus != null) {
                currentStatus = nextStatus;
            }
            nextStatus = tryTransitToNextStatus(isOffer, distSite, dst, currentStatus);
        } while (!currentStatus.equals(nextStatus));
            return nextStatus;
    }

    /**
     * Only TARGETED and WAITING_FOR_DEPENDENCY can move; every other status maps to itself, which
     * ends the loop in determineDestinationStatus.
     */
    private DistributionStatus tryTransitToNextStatus(boolean isOffer, DistributionSite distSite,
                                                      DistributionSiteTitle dst, DistributionStatus currentStatus) {
        switch (currentStatus) {
            case TARGETED:
                return tryTransitFromTargeted(isOffer, distSite);
            case WAITING_FOR_DEPENDENCY:
                return tryTransitFromWaitingForDependency(isOffer, distSite, dst);
            default:
                return currentStatus;
        }
    }

    /**
     * Every offer, and every title on a site with active prerequisites, goes through
     * WAITING_FOR_DEPENDENCY first; the next loop step decides whether it may leave.
     */
    private DistributionStatus tryTransitFromTargeted(boolean isOffer, DistributionSite distSite) {
        if (isOffer || !CollectionUtils.isEmpty(
                sitesDepSvc.getImmediateDependOnSites(distSite.getId(), true))) {
            return DistributionStatus.WAITING_FOR_DEPENDENCY;
        } else {
            return DistributionStatus.READY_FOR_DISTRIBUTION;
        }
    }

    private DistributionStatus tryTransitFromWaitingForDependency(boolean isOffer, DistributionSite distSite,
                                                                  DistributionSiteTitle dst) {
        // Offers must have all referenced titles distributed. When an offer is still waiting, the
        // || skips the prerequisite check and its side effect on the row.
        if (isOfferWaitingForReferenceTitles(isOffer, dst) || isWaitingForDependency(dst, distSite, true)) {
            return DistributionStatus.WAITING_FOR_DEPENDENCY;
        } else {
            return DistributionStatus.READY_FOR_DISTRIBUTION;
        }
    }

    /**
     * Always uses the full rule, where every referenced title must be distributed, whatever the
     * site's partial setting.
     */
    private boolean isOfferWaitingForReferenceTitles(boolean isOffer, DistributionSiteTitle dst) {
        if (isOffer && isWaitingForReferencedSiteTitles(dst)) {
            return true;
        }
        return false;
    }

    private void handleDestinationStatus(DistributionStatus destStatus, DistributionSite distSite, DistributionSiteTitle dst,
                                        boolean isOffer) {
        // READY on an AUTOMATIC site starts distribution at once. distributeImmediately sets
        // IN_PROGRESS itself, so the status change below is skipped in this branch.
        if(destStatus.equals(DistributionStatus.READY_FOR_DISTRIBUTION) &&
                distSite.getDistributionOption().equals(DistributionOption.AUTOMATIC)) {
            distributeImmediately(dst);
        } else {
            // Stores the destination status; the ElasticSearch update follows after commit.
            changeDistributionStatus(dst, destStatus);
            if (destStatus.equals(DistributionStatus.WAITING_FOR_DEPENDENCY)) {
                // A waiting title gets the dependency timeout timer.
                DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil
                        .getDistributionDependencyTimeOut());
                // A waiting partial offer releases its lock and drops its pending entry here, so
                // the trigger call below finds nothing to replay.
                if (isOffer && Boolean.TRUE.equals(dst.getDistributionSite().isPartialOfferDistribution()) &&
                        getDistributeOfferLock(dst.getTitle().getId()).isLocked()) {
                    getDistributeOfferLock(dst.getTitle().getId()).forceUnlock();
                    getOfferPendingForNextDistributeSet().remove(dst.getTitle().getId());
                }
            }
            // No distribution starts either for another status, so a partial-distribution offer's
            // lock is released here too.
            triggerPartialOfferDistribution(dst);
            updateAggregatedDistributionStatus(dst);
        }
    }

    /**
     * Non-failure changes carry the no-error failure info.
     */
    private void changeDistributionStatus(DistributionSiteTitle dst, DistributionStatus distStatus) {
        changeDistributionStatus(dst, distStatus, DistributionFailureInfo.NO_ERR);
    }

    /**
     * Only FAILED stores failure info. The reason stored is the fixed text that the status detail
     * maps to, or the supplied reason when the detail has none.
     */
    private void changeDistributionStatus(DistributionSiteTitle dst, DistributionStatus distStatus, DistributionFailureInfo failureInfo) {
        if (distStatus == DistributionStatus.FAILED) {
            dst.updateDistributionFailureInfo(failureInfo);
            fillFixedFailureReason(dst, failureInfo.getFailureReason());
        }
        dst.setStatus(distStatus);

        // The lambda reads dst's status fields when the commit happens, so ElasticSearch gets the
        // last values set in this transaction.
        TransactionalRegister.getInstance().registerCommitCallback( t ->
                updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(),
                                        dst.getStatus().toString(), dst.getStatusUpdatedTime(),
                                        dst.getStatusDetail(), dst.getFailureReason()));
    }

    /**
     * Example: a detail with a fixed reason always stores that text, ignoring the reason passed
     * in; a detail without one stores the passed reason, which may be null.
     */
    private void fillFixedFailureReason(DistributionSiteTitle dst, String failureReason) {
        String fixedFailureReason = DistributionStatusDetail.mapFixFailureReason(dst.getStatusDetail());
        dst.setFailureReason(fixedFailureReason != null? fixedFailureReason:failureReason);
    }

    /**
     * The default form uses the full rule: every referenced title must be distributed.
     */
    private boolean isWaitingForReferencedSiteTitles(DistributionSiteTitle siteOffer) {
        return isWaitingForReferencedSiteTitles(siteOffer, false);
    }

    /*
        If 'enablePartialOfferDistribution' is true, will return true if no any referenced title is in DISTRIBUTED
        If 'enablePartialOfferDistribution' is false, will return true if any of referenced title is not in DISTRIBUTED
     */
    private boolean isWaitingForReferencedSiteTitles(DistributionSiteTitle siteOffer, Boolean enablePartialOfferDistribution) {
        // Example with 4 referenced titles of which 1 is DISTRIBUTED on the offer's site: partial
        // mode gives false, since 1 > 0, and full mode gives true, since 1 < 4. An offer with no
        // referenced titles never waits.
        boolean isRefSiteTitleWaitingForDist = false;

        Long offerTitleId = siteOffer.getTitle().getId();
        logger.debug("Checking for Reference Site Titles status for offer title " + offerTitleId);

        List<Long> referencedSiteTitleIds;
        try {
            referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
        } catch (TitleValidationException e) {
            throw new SiteManagementException(e);
        }

        if ((referencedSiteTitleIds != null) && (!referencedSiteTitleIds.isEmpty())) {
            // Ids are made unique first, so full mode compares the count against distinct titles.
            Set<Long> referencedSiteTitleIdSet = new HashSet<>(referencedSiteTitleIds);
            Long distributedReferencedSiteTitleCount = siteTitleManager.getDistributedReferencedSiteTitleCount(
                    referencedSiteTitleIdSet, siteOffer.getDistributionSite().getId());
            // Boolean.TRUE.equals treats a null flag as full mode.
            if (Boolean.TRUE.equals(enablePartialOfferDistribution)) {
                if (distributedReferencedSiteTitleCount <= 0) {
                    isRefSiteTitleWaitingForDist = true;
                } else {
                    isRefSiteTitleWaitingForDist = false;
                }
            } else {
                if (distributedReferencedSiteTitleCount < referencedSiteTitleIdSet.size()) {
                    isRefSiteTitleWaitingForDist = true;
                } else {
                    isRefSiteTitleWaitingForDist = false;
                }
            }
        }

        return isRefSiteTitleWaitingForDist;
    }
    
    /**
     * Used only for the error message in validateTitleforDistribution. Each referenced id is
     * looked up as a local title id and must have a distribution site title.
     */
    private List<Long> getListOfWaitingReferencedTitles(Long offerTitleId) {
        List<Long> waitingReferencedTitles = new ArrayList<>();
        List<Long> referencedSiteTitleIds;

        try {
            referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
        } catch (TitleValidationException e) {
            throw new SiteManagementException(e);
        }

        // Keeps the ids of referenced copies whose status is not yet DISTRIBUTED.
        for(Long refSiteTitleId : referencedSiteTitleIds) {
            DistributionSiteTitle siteTitle = getDistributionSiteTitle(refSiteTitleId);
            // Collect the referenced titles that are not distributed yet
            if (siteTitle.getStatus() != DistributionStatus.DISTRIBUTED) {
                waitingReferencedTitles.add(siteTitle.getTitle().getId());
            }
       }
        return waitingReferencedTitles;
    }



    /**
     * Decides whether a site title must keep waiting for copies of the same master title on the
     * site's active prerequisite sites. When there is no wait, it also sets READY_FOR_DISTRIBUTION
     * on the row, loaded under lock in a new session.
     */
    private boolean isWaitingForDependency(DistributionSiteTitle dst, DistributionSite distSite, boolean getDependsOnSitesFromDB) {
    	logger.debug("Check : Waiting for Dependency");
        // Get the master title id of the current site title.
        Long masterTitleId = dst.getTitle().getOriginalId();
        logger.debug("master title Id ="+masterTitleId);

        List<Integer> activeSiteIds = new ArrayList<>();
        // true reads prerequisites from the dependency cache, already limited to active sites.
        // false reads the site's own list and keeps the active ones with a query.
        if(getDependsOnSitesFromDB){
            activeSiteIds = sitesDepSvc.getImmediateDependOnSites(distSite.getId(), true);
        }else {
            List<Integer> siteIds = distSite.getDependsOnSites();
            activeSiteIds = getDistributionSiteIdsInActive(siteIds);
        }
        logger.info("get list of active depedendent sites: " + activeSiteIds);

        // No active prerequisite means no wait, and the row is left as it is.
        if(CollectionUtils.isEmpty(activeSiteIds)){
             logger.debug("return false since active dependent site list is empty");
             return false;
        }

        // No copy of this master title on the prerequisite sites also means no wait.
        List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId, activeSiteIds);
        logger.debug("Site Title:" + dst.getTitle().getId() +" , child title Ids:" + siteTitleIds);

        if(CollectionUtils.isEmpty(siteTitleIds)){
            logger.debug("return false since dependent site title list is empty");
            return false;
        }

        // A separate session, closed in finally, loads the row with an upgrade lock. The READY
        // status set below goes through that session, not the caller's.
        Session sess = getNewSession();
        boolean isWaiting = false;
        try {
            // check again with a lock
            DistributionSiteTitle curDst = sess.load(DistributionSiteTitle.class, dst.getId(), LockOptions.UPGRADE);

            // Versions are compared as integers parsed from strings, so each must be numeric.
            String siteTitleOriginalVersion = dst.getTitle().getOriginalVersion();
            logger.debug("Master Title version for parent site's site title " + dst.getTitle().getId() + " is " + siteTitleOriginalVersion);

            for (Long siteTitleId : siteTitleIds) {
                DistributionSiteTitle dependOnSiteTitle = getDistributionSiteTitle(siteTitleId);

                logger.debug("DistributionStatus: " + dependOnSiteTitle.getStatus() + " siteTitleOriginalVersion: " + siteTitleOriginalVersion + " OriginalVersion: "+ dependOnSiteTitle.getTitle().getOriginalVersion());

                // Waits when a prerequisite copy is not DISTRIBUTED, or when it came from a newer
                // master version than this title. Example: this copy has original version 3 and a
                // prerequisite copy version 4, so it waits even if that copy is DISTRIBUTED.
                if (dependOnSiteTitle.getStatus() != DistributionStatus.DISTRIBUTED ||
                        (Integer.valueOf(siteTitleOriginalVersion) < Integer.valueOf(dependOnSiteTitle.getTitle().getOriginalVersion())))  {
                    logger.debug("Condition for waiting for dependency satisfied, child site title " + dst.getTitle().getId() + " should continue waiting");
                    //title can still be updated. Wait.
                    isWaiting = true;
                    break;
                }
            }
            logger.debug("IsWaiting is set to " + isWaiting);
            // The READY change is made only on the locked copy; the dst passed in keeps its old
            // status.
            if (!isWaiting) {//title is allowed to be distributed.
                logger.debug("Changing from WAITING_FOR_DEPENDENCY to READY_FOR_DISTRIBUTION for site title:" + curDst.getTitle().getId());
                curDst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
                sess.saveOrUpdate(curDst);
            }
        }finally {
            if(sess != null){
                sess.close();
            }
        }
        return isWaiting;
    }

    /**
     * Returns the given ids whose site is active. A null or empty list gives an empty list without
     * a query.
     */
    private List<Integer> getDistributionSiteIdsInActive(List<Integer> siteIds) {
        if (CollectionUtils.isEmpty(siteIds)) {
            return new ArrayList<>();
        }
        String queryStr = "SELECT id FROM DistributionSite WHERE id in (:siteIds) AND active = true";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameterList(SITE_IDS, siteIds);
        return query.list();
    }

    /**
     * The set removes repeated site ids before the native query.
     */
    private List<Long> getSiteTitlesByMasterTitleId(Long masterTitleId, List<Integer> siteIds) {
        Set<Integer> siteIdsSet = new HashSet<>(siteIds);
        return getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, siteIdsSet);
    }

    /**
     * Distribute all the titles that are in READY_FOR_DISTRIBUTION state to the given distribution site.
     *
     * @param siteId The site id
     */
    @Override
    public void distributeReadyTitlesImmediately(int siteId) {
        distributeReadyTitlesImmediately(siteId, null);
     }

    /**
     * Checks on the calling thread that the site is active, so an inactive site throws right away
     * instead of inside the processor.
     */
    private void distributeReadyTitlesImmediately(int siteId, List<Long> waitingList) {
        DistributionSite distSite = getDistributionSite(siteId);
        if (!distSite.isActive()) {
            throw new InactiveSiteException(distSite);
        }

        // The public entry point passes a null id list to the processor.
        processorExecutor.submit(new ImmediatelyDistributeReadyTitlesProcessor(siteId, waitingList));
        logger.info("Scheduled distribution of ready titles of site: " + siteId);
    }

    /**
     * No active check here; both callers already hold an active site.
     */
    private void distributeReadyTitlesImmediatelySimply(int siteId, List<Long> waitingList) {
        processorExecutor.submit(new ImmediatelyDistributeReadyTitlesProcessor(siteId, waitingList));
        logger.info("Scheduled distribution of ready titles of site: " + siteId);
    }

    /**
     * Distribute the given list of titles immediately
     *
     * @param siteId The site id
     * @param localTitleIds the list of local title ids to distribute
     */
    @Override
    public void distributeImmediately(int siteId, List<Long> localTitleIds) {

        // A null list is rejected, while an empty list is queued as it is.
        if (localTitleIds == null) {
            throw new IllegalArgumentException("localTitleIds cannot be null. ");
        }

        DistributionSite distSite = getDistributionSite(siteId);
        // Throws for a missing, non-distribution or inactive site before anything is queued.
        validateDistributionSiteforDistribution(distSite);

        // Titles are checked and distributed later, in the processor.
        processorExecutor.submit(new ImmediatelyDistributeTitlesProcessor(siteId, localTitleIds));
        logger.info("Scheduled distribution of titles of site: " + siteId);
    }

    @Override
    public void validateDistributionSiteforDistribution(Site distSite) {
        // A null site means no site was found for the id the caller looked up.
        if (distSite == null) {
            throw new SiteManagementException("No distribution site with given id exists. ");
        } else if (distSite.getType() != SiteType.DISTRIBUTION) {
            throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Distribution Site. ", distSite.getId()));
        } else if (!distSite.isActive()) {
            throw new InactiveSiteException(distSite);
        }
    }

    @Override
    public void validateTitleforDistribution(DistributionSiteTitle dst, long localTitleId, int siteId) {
        // TARGETED and IN_PROGRESS titles are always rejected. Every other status passes, except
        // an offer in WAITING_FOR_DEPENDENCY, which is rejected with a list of its referenced
        // titles not yet distributed.
        if (dst == null) {
            throw new SiteManagementException(String.format(
                    "No title exist with the given titleId: %d in the given site: %d. ", localTitleId, siteId));
        } else if (dst.getStatus() != DistributionStatus.TARGETED && dst.getStatus() != DistributionStatus.IN_PROGRESS) {
            boolean isOffer;
            try {
                isOffer = titleManager.isOffer(localTitleId);
            } catch (TitleValidationException e) {
                throw new SiteManagementException(e);
            }

            // A non-offer that is waiting passes this check.
            if (isOffer && dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY) {
                throw new SiteManagementException("Cannot distribute offer title: " + localTitleId + ", referenced site titles " +
                        getListOfWaitingReferencedTitles(localTitleId) + " are not distributed successfully. ");
            }
        } else {
            throw new SiteManagementException(String.format("Cannot distribute title: %d, status is: %s. ", localTitleId, dst.getStatus()));
        }
    }

    /**
     * Distribute a site title.
     *
     * @param dst the DistributionSiteTitle
     */
    @Override
    public void distributeImmediately(DistributionSiteTitle dst) {

        // Sets IN_PROGRESS directly, without changeDistributionStatus, and records the title
        // version being sent. The site's status and every tracking child's status go to
        // ElasticSearch in one commit callback.
        SiteStatusCollection statuses = new SiteStatusCollection();

        dst.setStatus(DistributionStatus.IN_PROGRESS);
        Title title = dst.getTitle();
        // The distributed version is the title's current version at the time of this call.
        dst.setDistributedVersion(title.getVersion());
         int distSiteId = dst.getDistributionSite().getId();
        statuses.setDistributionStatus(distSiteId, dst.getStatus().toString(),
                dst.getStatusUpdatedTime(), dst.getStatusDetail(), "");

        // Schedule a job to notify if distribution is not completed
        DistTimeoutManager.getInstance().scheduleTimer(dst, dst.getDistributionSite().getAlertDelayPeriod());

        // Each tracking child of the site has its tracking row reset or created as TARGETED, so
        // deployment tracking starts over with every distribution.
        DistributionSite distSite = dst.getDistributionSite();
        Collection<TrackingSite> trackingSites = distSite.getChildren();
        if (trackingSites != null ) {
            for (TrackingSite ts : trackingSites) {
                // The row is looked up by local title and tracking site.
                TrackingSiteTitle tst = getTrackingSiteTitle(dst.getTitle().getId(), ts.getId());
                if (tst != null) {
                    tst.setStatus(TrackingStatus.TARGETED);
                } else {
                    tst = new TrackingSiteTitle(ts, dst.getTitle(), TrackingStatus.TARGETED);
                    // Only new tracking rows need an explicit save; loaded ones are already in the
                    // session.
                    getSession().saveOrUpdate(tst);
                }
                statuses.addTrackingSiteStatus(ts.getId(), TrackingStatus.TARGETED.toString(),
                        tst.getStatusUpdatedTime());
            }
        }
        // One ElasticSearch call after commit covers the site and every tracking status gathered
        // above.
        TransactionalRegister.getInstance().registerCommitCallback( t ->
                updateSiteTitleStatusesInElasticSearch(dst.getTitle().getId(), statuses));

        // Update aggregated distribution status
        updateAggregatedDistributionStatus(dst);

        logger.info("Distributing Title: " + dst);

        // Looked up now, outside the callback; a missing resource or a lookup error gives null.
        String resourceConnectionString = distSite.getAssociatedResourceId() != null ?
                getResourceConnectionString(distSite.getAssociatedResourceId()) : null;

        // copy of the distribution configuration parameters
        Map distConfParams =
                distSite.getDistConfParams() != null ? new HashMap<>(distSite.getDistConfParams()) : null;

        // defer distribution of site title to end of transaction.
        TransactionalRegister.getInstance().registerCommitCallback( t ->
                DistributionManager.getInstance().distribute(distSite.getId(),
                        dst.getTitle().getId(),
                        distSite.getDistTemplateName(),
                        resourceConnectionString,
                        distConfParams));
    }

    /**
     * Returns the resource URL, or null for an unknown resource. An IOException is logged as a
     * warning and also gives null.
     */
    private String getResourceConnectionString(Long resourceId) {
        try {
            Resource resource = ResourceAndTemplateUtils.getResource(resourceId);
            if (resource == null) {
                return null;
            } else {
                return resource.getUrl();
            }
        } catch (IOException e) {
            logger.warn("Failed to get Resource connection string for resource: " + resourceId, e);
            return null;
        }
    }

    /**
     * Update the distribution status to FAILED.
     *
     * @param localTitleId the local title id
     */
    @Override
    public void updateDistributionStatusFailed(long localTitleId, DistributionStatusDetail detail) {
        // The failure info holds the detail with a null reason, so changeDistributionStatus uses
        // the detail's fixed reason when it has one. With a null source, the history entry is
        // described as a timeout.
        updateDistributionStatus(localTitleId, DistributionStatus.FAILED, new DistributionFailureInfo(detail, null), null);
    }

    /**
     * Update the distribution status to IN_PROGRESS.
     *
     * @param localTitleId the local title id
     */
    @Override
    public void updateDistributionStatusInProgress(long localTitleId) {
        // IN_PROGRESS is accepted only from statuses that allow a direct move to it; see
        // isValidUpdateRequest.
        updateDistributionStatus(localTitleId, DistributionStatus.IN_PROGRESS, DistributionFailureInfo.NO_ERR, null);
    }

    @Override
    public void updateDistributionStatus(long localTitleId, DistributionStatus status, ITitleActionSource source) {
        // Failure info is the no-error value, so no failure fields are set.
        updateDistributionStatus(localTitleId, status, DistributionFailureInfo.NO_ERR, source);
    }

    @Override
    public void updateDistributionStatusFailed(long localTitleId, DistributionFailureInfo failureInfo, ITitleActionSource source) {
        updateDistributionStatus(localTitleId, DistributionStatus.FAILED, failureInfo, source);
    }

    /**
     * Flow: find the site title by local title id, validate, apply, log the metric, register the
     * partial-offer trigger for commit and rollback, and on DISTRIBUTED queue the dependent titles
     * after commit.
     */
    private void updateDistributionStatus(long localTitleId, DistributionStatus status, DistributionFailureInfo failureInfo,
                                          ITitleActionSource source) {

        // Finds the copy by local title only; a title owned by no distribution site throws.
        DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);

        if (dst == null) {
            throw new SiteManagementException("No title found with id: " + localTitleId + " in any Distribution Site. ");
        }
        logger.info("Updating distribution status for title " + localTitleId + " with distribution status " + status +
                ", current status is: " + dst.getStatus());

        long t1 = System.currentTimeMillis();

        // Returns quietly for a repeated status or one the current status ignores; throws for a
        // target that cannot be set directly.
        if ( ! isValidUpdateRequest(dst, status, failureInfo) ) { return; }

        // Changes status, timers, history and aggregate status.
        doUpdateDistributionStatus(dst, status, failureInfo, source);

        long t2 = System.currentTimeMillis();
        logger.info("Time to update distribution status - time: " + (t2 - t1));

        //log a metric for the title distributed by the given site.
        if(status == DistributionStatus.DISTRIBUTED && dst.getDistributionSite() != null && dst.getDistributionSite().getId() != null) {
            // The metric is logged only for an accepted DISTRIBUTED change. The
            // line is the metric name, then ".", site name, "_", site id, " 1 " and the current
            // milliseconds. Example: titles_distributed_site.SiteA_12 1 <millis> after the metric
            // prefix.
            StringBuilder sb = new StringBuilder(TITLES_DISTRIBUTED_BY_SITE);
            sb.append(".").append(dst.getDistributionSite().getName())
              .append("_").append(dst.getDistributionSite().getId())
              .append(" 1 ")
              .append(System.currentTimeMillis());
            METRICS_LOGGER.info(sb.toString());
        }

        // Registered for both outcomes, so a held offer lock is released and any pending request
        // replayed even if this transaction rolls back.
        TransactionalRegister.getInstance().registerCommitCallback(t -> triggerPartialOfferDistribution(dst));
        TransactionalRegister.getInstance().registerRollbackCallback(t -> triggerPartialOfferDistribution(dst));

        // A DISTRIBUTED copy can unblock copies of the same master title on sites that list this
        // site as a prerequisite, and, when the title is a package, the offers that use it. Both
        // lists are worked out now and handled after commit.
        if (status == DistributionStatus.DISTRIBUTED) {
            List<Long> allDependenciesSiteTitleIds = getDependencySiteTitleIds(dst);
            List<Long> allDependenciesOfferTitleIds = getDependentOfferSiteTitleIds(dst.getTitle().getId());
            if (!CollectionUtils.isEmpty(allDependenciesSiteTitleIds) ||
                !CollectionUtils.isEmpty(allDependenciesOfferTitleIds)) {
                TransactionalRegister.getInstance().registerCommitCallback( t ->
                    triggerDependenciesDistribution(allDependenciesSiteTitleIds, allDependenciesOfferTitleIds));
            }
        }
    }

    /**
     * Checks run in order: target allowed, actual change, IN_PROGRESS rule, ignore rule. A
     * repeated status returns false before the IN_PROGRESS check, so repeating IN_PROGRESS never
     * throws.
     */
    private boolean isValidUpdateRequest(DistributionSiteTitle dst,
                                         DistributionStatus status, DistributionFailureInfo failureInfo) {
        // Only statuses marked for direct update can be asked for.
        if ( ! status.allowDirectUpdate() ) {
            throw new SiteManagementException("Status cannot be requested to be set to anything other than: "+
                String.join(" and ", DistributionStatus.getStatusesAllowDirectUpdate()) +
                " | Requested to set to: " + status + ". ");
        }
        // The change test takes the failure info too, so a FAILED update with a new reason can
        // count as a change.
        if ( ! dst.isDistributionStatusChanged(status, failureInfo) ) {
            logger.info("Current Status is already in "+ status +", don't need to update again.");
            return false;
        }
        // IN_PROGRESS status is conditionally allowed.
        if ( status.equals(DistributionStatus.IN_PROGRESS) && !dst.getStatus().allowDirectUpdateToInProgress() ) {
            throw new SiteManagementException("Only Statuses "+
                String.join(" or ", DistributionStatus.getStatusesAllowDirectUpdateToInProgress()) +
                " can be requested to be set to "+ DistributionStatus.IN_PROGRESS +
                ". | Current status is: " + dst.getStatus() + ". ");
        }
        // Check for ignore
        if ( dst.getStatus().shouldIgnoreDirectUpdate()) {
            logger.info("Ignoring distribution status update for "
                    + "[local title id: " + dst.getTitle().getId() + " | site id: " + dst.getDistributionSite().getId() + " "
                    + "| status: " + status + "] "
                    + "Reason: Title must have got retargeted. Title is in status: " + dst.getStatus());
            return false;
        }
        return true;
    }

    /**
     * Stores the status first, then handles timers and history for final results, then sends the
     * aggregate status after commit.
     */
    private void doUpdateDistributionStatus(DistributionSiteTitle dst,
                                          DistributionStatus newStatus, DistributionFailureInfo failureInfo,
                                          ITitleActionSource source) {
        // Failure info is stored only when the new status is FAILED.
        changeDistributionStatus(dst, newStatus, failureInfo);
        // Both final results cancel the timeout timer and add a title history entry; only success
        // clears retry attempts.
        if ( newStatus == DistributionStatus.FAILED || newStatus == DistributionStatus.DISTRIBUTED ) {
            // Cancel timer
            DistTimeoutManager.getInstance().cancelTimer(dst);
            if (newStatus == DistributionStatus.DISTRIBUTED) {
                DistributionRetry.getInstance().removeSiteTitleAttempts(dst.getTitle().getId());
            }
            // Record the progress item in the title history
            sendProgressItemForDistributed(dst, newStatus, source);
        }

        // Update aggregated distribution status
        updateAggregatedDistributionStatus(dst);
    }

    /**
     * Writes one title history entry for a final distribution result.
     */
    private void sendProgressItemForDistributed(DistributionSiteTitle dst, DistributionStatus newStatus, ITitleActionSource source) {
        boolean isDistributed = newStatus == DistributionStatus.DISTRIBUTED;
        String description = isDistributed ? TITLE_HISTORY_DESCRIPTION_DIST_SUCCESS : TITLE_HISTORY_DESCRIPTION_DIST_FAILD;
        // With no source, the distribution site itself is named as the source, and a FAILED result
        // is described as a timeout.
        if (source == null) {
            source = new TitleActionSource(ASSOCIATED_ENTITY_TYPE_SITE, "", Integer.toString(dst.getDistributionSite().getId()));
            if (!isDistributed) {
                description = TITLE_HISTORY_DESCRIPTION_DIST_TIMEOUT;
            }
        }
        // The status text is DISTRIBUTED for success and failure alike; the description tells them
        // apart.
        ProgressManager.newInstance().updateStatus(dst.getTitle().getId(),
                null,
                "DISTRIBUTED",
                description,
                true,
                source.getComponentName(),
                source.getEntityName(),
                source.getID());
    }

    /**
     * Only a package has dependent offers; any other title gives an empty list.
     */
    private List<Long> getDependentOfferSiteTitleIds(long localTitleId) {
        try {
            // A checked failure is rethrown unchecked with its message kept.
            if (titleManager.isPackage(localTitleId)) {
                List<Long> siteOfferTitleIds = titleManager.getOfferIds(localTitleId);
                logger.debug("Site Title Id " + localTitleId + " is associated with Offers: " +siteOfferTitleIds);
                return siteOfferTitleIds;
            }
        } catch (TitleValidationException e) {
            throw new SiteManagementException(e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Finds the sites that list this title's site as an immediate prerequisite, then returns the
     * copies of the same master title on those sites.
     */
    private List<Long> getDependencySiteTitleIds(DistributionSiteTitle dst) {
        DistributionSite distSite = getAssociatedDistributionSite(dst.getTitle().getId());

        // No dependent sites means no follow-up distribution.
        List<Integer> parentSiteIds = sitesDepSvc.getImmediateDependentSites(distSite.getId());
        if (CollectionUtils.isEmpty(parentSiteIds)) {
            return Collections.emptyList();
        }

        Long masterTitleId = dst.getTitle().getOriginalId();
        List<Long> dependencySiteTitleIds = getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, new HashSet<>(parentSiteIds));
        logger.debug("Site Title Id " + dst.getTitle().getId() + " is depended by Site Title Ids: " + dependencySiteTitleIds);
        return dependencySiteTitleIds;
    }

    /**
     * Both lists run on the shared pool after commit; an empty list is still submitted.
     */
    private void triggerDependenciesDistribution(List<Long> allDependenciesSiteTitleIds,
            List<Long> allDependenciesOfferTitleIds) {
        logger.info("try to distribute dependencies site titles:"+allDependenciesSiteTitleIds+", offer titles:"+allDependenciesOfferTitleIds);
        // Site titles on dependent sites are checked again and distributed when their wait is
        // over.
        processorExecutor.submit(new DistributeSiteTitlesOnWaitingStateProcessor(allDependenciesSiteTitleIds));

        // Offers that use the distributed package are processed as partial offer distributions.
        processorExecutor.submit(new PartialOfferDistributionProcessor(allDependenciesOfferTitleIds));
    }

    /**
     * For an offer on a site with partial offer distribution enabled, release its distribution lock and
     * distribute it again if a distribution was requested while the lock was held.
     *
     */
    private void triggerPartialOfferDistribution(DistributionSiteTitle dst) {
        // Runs for any title; it acts only for an offer on a site with partial offer distribution.
        // forceUnlock releases the lock whichever node or thread holds it.
        boolean isOffer = isOfferTitle(dst);
        if (isOffer && Boolean.TRUE.equals(dst.getDistributionSite().isPartialOfferDistribution())) {
            Long offerId = dst.getTitle().getId() ;
            // Releasing before the replay lets the replayed distribution take the lock again.
            if(getDistributeOfferLock(offerId).isLocked()) {
                getDistributeOfferLock(offerId).forceUnlock();
            }
            // remove returns true only for the call that took the id out of the shared set, so
            // each recorded request is replayed once.
            if (getOfferPendingForNextDistributeSet().remove(offerId)) {
                processorExecutor.submit(new PartialOfferDistributionProcessor(Arrays.asList(offerId)));
            }
        }
    }

    /**
     * Update the tracking status for a site title.
     *
     * @param siteId the tracking site id
     * @param localTitleId the local title id
     * @param status the new tracking status
     */
    @Override
    public void updateTrackingStatus(int siteId, long localTitleId, TrackingStatus status) {

        // TARGETED is only set by association and distribution, never by a tracking update.
        if (status == TrackingStatus.TARGETED) {
            throw new SiteManagementException("Status cannot be requested to be set to: " + status + ". ");
        }

        // Throws if the id is unknown or not a tracking site.
        TrackingSite ts = getTrackingSite(siteId);

        // The title must already have a tracking row for that site.
        TrackingSiteTitle tst = getTrackingSiteTitle(localTitleId, ts.getId());
        if (tst == null) {
            throw new SiteManagementException(String.format("Title with given id: %d is not found in site: %d. ",
                    localTitleId, siteId));
        }

        // Update status in database
        tst.setStatus(status);
        // Unlike distribution statuses, the ElasticSearch update after this save is made at once,
        // not in a commit callback.
        getSession().saveOrUpdate(tst);

        // Update status in elastic search
        updateTrackingSiteTitleStatusInElasticSearch(localTitleId, siteId, status.toString(), tst.getStatusUpdatedTime());

        // Schedule a job/timer to notify if deployment is not completed
        if (status == TrackingStatus.DEPLOYMENT_IN_PROGRESS) {
            // Deployment in progress starts an alert timer with the tracking site's delay;
            // DEPLOYED or DEPLOYMENT_FAILED cancels it.
            DistTimeoutManager.getInstance().scheduleTimer(tst, ts.getAlertDelayPeriod());
        }

        // If deployment has finished, cancel timer
        if (status == TrackingStatus.DEPLOYED || status == TrackingStatus.DEPLOYMENT_FAILED) {
            DistTimeoutManager.getInstance().cancelTimer(tst);
        }
    }

    /**
     * Update all titles in IN_PROGRESS distribution status (and in-progress deployments) to FAILED.
     */
    @Override
    public void updateTitlesStatusFromInProgressToFailed(List<DistributionSiteTitle> distributionSiteTitleList) {
        // Used as the status detail for the ElasticSearch updates after the bulk change.
        int systemCrash = DistributionStatusDetail.SYSTEM_CRASH.ordinal();
        // This formatted string is only logged; the statement that runs is the parameterised one
        // built next.
        String sql = String.format("Update DistributionSiteTitle set status = %d, statusDetail = %d, failureReason = %s where status = %d",
                DistributionStatus.FAILED.ordinal(), systemCrash,
                DistributionStatusDetail.SYSTEM_CRASH.getFixFailureReason(),
                DistributionStatus.IN_PROGRESS.ordinal());
        logger.info(sql);
        // A bulk HQL update for every IN_PROGRESS row, not only the rows in the list, and it
        // bypasses entities already loaded in the session.
        sql = "Update DistributionSiteTitle set status = :newStatus,"
                + "statusDetail = 5, failureReason = :failureReason where status = :oldStatus";
        Query query = getSession().createQuery(sql);
        query.setParameter("newStatus", DistributionStatus.FAILED);
        query.setParameter("oldStatus", DistributionStatus.IN_PROGRESS);
        query.setParameter("failureReason", DistributionStatusDetail.SYSTEM_CRASH.getFixFailureReason());
        // The count of changed rows is not read here.
        query.executeUpdate();

        // Logs the size of the list given, not the number of rows changed.
        logger.info("Updated "+ distributionSiteTitleList.size() + " distribution site titles status from " +
                DistributionStatus.IN_PROGRESS + " to " + DistributionStatus.FAILED);

        // Tracking statuses are written as ordinals in the query text; this count is logged.
        sql = "Update TrackingSiteTitle set status = " + TrackingStatus.DEPLOYMENT_FAILED.ordinal() +
                " where status = " + TrackingStatus.DEPLOYMENT_IN_PROGRESS.ordinal();
        query = getSession().createQuery(sql);
        int updatedRecordsCount = query.executeUpdate();

        logger.info("Updated " + updatedRecordsCount + " tracking site titles status from " +
                TrackingStatus.DEPLOYMENT_IN_PROGRESS + " to " + TrackingStatus.DEPLOYMENT_FAILED);

        // The list then drives the aggregate status and ElasticSearch updates, one per entry.
        updateStatusToFailed(distributionSiteTitleList, systemCrash);
    }

    /**
     * Restart timer for the titles waiting for dependency
     * 
     */
    @Override
    public void restartTimerForWaitingForDependencyTitles() {
        // Each waiting title gets the full dependency timeout again, counted from now.
        List<DistributionSiteTitle> distributionSiteTitleList = getDistributionSiteTitlesByStatus(DistributionStatus.WAITING_FOR_DEPENDENCY);
        for(DistributionSiteTitle dst : distributionSiteTitleList){
            DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());
        }

        logger.info("Restart Distribution Dependency Timeout for "
            + distributionSiteTitleList.size() + " distribution site titles status "
            + DistributionStatus.WAITING_FOR_DEPENDENCY);
    }

    /**
     * Get Offer Titles which the site enable partial offer distribution
     * 
     * @param distributionSiteTitleList the list of DistributionSiteTitle
     * @return the list of offer DistributionSiteTitle
     */
    @Override
    public List<DistributionSiteTitle> getOfferTitlesOnSiteEnablePartialDistribution(List<DistributionSiteTitle> distributionSiteTitleList) {
        // The site flag is tested first, so the title manager is called only for titles on sites
        // with partial distribution.
        return distributionSiteTitleList
                .stream()
                .filter(dst -> dst.getDistributionSite().isPartialOfferDistribution() &&
                        isOfferTitle(dst))
                .collect(Collectors.toList());
    }

    /**
     * Runs in its own transaction, begun on the current session and committed at the end. Each
     * master title's aggregate status is set FAILED once, and each site title's index entry is set
     * FAILED with the given detail. Any index failure aborts with TitlePersistenceException.
     */
    private void updateStatusToFailed(List<DistributionSiteTitle> distributionSiteTitleList,
                                                int statusDetail) {
        //Update elastic search index to FAILED
        ServiceRegistry registry = ServiceRegistry.getDefault();
        IElasticSearchService elasticSearchService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);

        // The begin and commit below bracket every update in this loop.
        Session session = getSession();
        Transaction tx = session.beginTransaction();

        int i = 0;
        Set<Long> updatedTitleIds = new HashSet<>();

        for (DistributionSiteTitle dst : distributionSiteTitleList) {
            // Loaded again by id, because the session is cleared every 50 entries, which detaches
            // earlier instances.
            dst = getDistributionSiteTitleById(dst.getId());

            // The set below allows one aggregate update per master title, however many of its
            // copies are in the list.
            Long masterTitleId = dst.getTitle().getOriginalId();
            // update agg status in title man
            if (!updatedTitleIds.contains(masterTitleId)) {
                logger.debug("Saving aggregated distribution status for Master Title"+masterTitleId);
                titleManager.updateDistributionStatus(masterTitleId, DistributionStatus.FAILED.toString());
            }

            try {
                // update agg status in es
                if (!updatedTitleIds.contains(masterTitleId)) {
                    logger.debug("ES:Saving aggregated distribution status for Master Title"+masterTitleId);
                    elasticSearchService.updateMasterTitleDistributionStatus(masterTitleId, DistributionStatus.FAILED.toString());
                    updatedTitleIds.add(masterTitleId);
                }

                // update site title status in es
                logger.debug("ES:Save Distribution Status for Site Title "+dst.getTitle().getId());
                this.updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(),
                                DistributionStatus.FAILED.toString(), new Date(), statusDetail,
                                DistributionStatusDetail.SYSTEM_CRASH.getFixFailureReason());
            } catch (Exception ex) {
                throw new TitlePersistenceException("TPS-001", "Could not update ElasticSearch. ", ex);
            }
            // Flushes and clears at i = 0, 50, 100 and so on, which limits how many entities the
            // session holds.
            if (i % 50 == 0) {
                session.flush();
                session.clear();
            }
            i++;
        }
        // Commits the transaction begun above.
        tx.commit();
        logger.info("Number of distribution site titles updated to FAILED = " + distributionSiteTitleList.size());
    }

    /*
     * Get timer job for a particular DistributionSite.
     * 
     * @see com.ericsson.cms.sites.core.ISiteManager#getTimerJob(com.ericsson.cms.sites.core.entities.DistributionSite)
     */
    @Override
    public Job getTimerJob(DistributionSite distSite) {
        // Returns only the first job linked to the site, or null when none is.
        Job timerJob = null;
        List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
        if (jobs != null && !jobs.isEmpty()) {
            timerJob = jobs.get(0);
        }
        return timerJob;
    }

    /**
     * Get logical site.
     *
     * @param siteId the site id
     * @return the logical site
     */
    protected LogicalSite getLogicalSite(int siteId) {
        // internalGetSite throws for an unknown id; a site of another type throws
        // SiteManagementException.
        Site site = internalGetSite(siteId);
        if (site.getType() != SiteType.LOGICAL) {
            throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Logical Site. ", siteId));
        }
        return (LogicalSite)site;
    }

    /**
     * Get distribution site.
     *
     * @param siteId the site id
     * @return the distribution site
     */
    @Override
    public DistributionSite getDistributionSite(int siteId) {
        // Same checks as getLogicalSite, for the distribution type.
        Site site = internalGetSite(siteId);
        if (site.getType() != SiteType.DISTRIBUTION) {
            throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Distribution Site. ", siteId));
        }
        return (DistributionSite)site;
    }

    /**
     * Get tracking site.
     *
     * @param siteId the site id
     * @return the tracking site
     */
    protected TrackingSite getTrackingSite(int siteId) {
        // Same checks as getLogicalSite, for the tracking type.
        Site site = internalGetSite(siteId);
        if (site.getType() != SiteType.TRACKING) {
            throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Tracking Site. ", siteId));
        }
        return (TrackingSite)site;
    }

    /**
     * Get site.
     *
     * @param siteId the site id
     * @return the site
     */
    protected Site internalGetSite(int siteId) {
        // Turns the null from getSite into SiteNotFoundException, so callers never get null.
        Site site = getSite(siteId);
        if (site == null) {
            throw new SiteNotFoundException("No site found for the given id: " + siteId);
        }
        return site;
    }

    /**
     * The context-bound current session; queries and saves here share the caller's transaction
     * through it.
     */
    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * A new session the caller must close; isWaitingForDependency uses it for its locked load.
     */
    protected Session getNewSession(){
        return HibernateContext.getContext().openSession();
    }

    /**
    * Get recent distribution activity.
    * 
    * @param startIndex the offset index
    * @param pageSize the page size
    * @param isAscending whether to order in ascending order of distribution status updated time
    * @param partnerIdsFilter the partner filter provide by the retrieval service
    * @return the list of returned results (MasterTitleIds)
    */
    @Override
    public List<Long> getRecentDistributionActivity(int startIndex, int pageSize, boolean isAscending,
                                                    List<Long> partnerIdsFilter) {
        // Sorts by the time the distribution status was last updated.
        SortOrder sortingOrder = isAscending ? SortOrder.ASCENDING :SortOrder.DESCENDING;
       
        SortingInfo sortingInfo = new SortingInfo("distributionStatusUpdatedTime", sortingOrder, null, FieldType.PMM_TITLE);
        // The search always asks for up to DISTSITETITLE_PAGESIZE (1000) site-title rows from
        // the first row, not pageSize rows, because several site titles share one master title and
        // are collapsed below.
        TitleFilter tFilter = new TitleFilter(null, sortingInfo, new PagingInfo(0, DISTSITETITLE_PAGESIZE));
        tFilter.setCriteriaMode(CriteriaMode.SITE);
        List<SearchColumn> searchColumns = new ArrayList<>();
        // Only the originalId column is asked for, so each row's first value is a master title id.
        searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
        TitleSearchResult result = searchService.getSearchResults(tFilter, partnerIdsFilter, searchColumns);
        List<TitleSearchResult.SearchRow> searchRows = result.getRows();
        List<Long> masterTitleIds = new ArrayList<>();
        if (searchRows.isEmpty()) {
            return masterTitleIds;
        }

        for (TitleSearchResult.SearchRow searchRow : searchRows) {
            long masterTitleId = Long.parseLong(searchRow.getFirstValueAsString(0));
            // Keeps the first time each id appears, so master titles stay in the search's time
            // order.
            if (!masterTitleIds.contains(masterTitleId)) {
                masterTitleIds.add(masterTitleId);
            }
        }

        int end;
        // The page is cut from the de-duplicated ids, starting at startIndex. Example: 30
        // distinct ids, startIndex 0 and pageSize 20 give ids 0..19. With startIndex 20, 30 - 20 =
        // 10 < 20, so ids 20..29 are returned. subList throws IndexOutOfBoundsException when
        // startIndex exceeds the number of distinct ids.
        if (masterTitleIds.size() - startIndex < pageSize) {
            end = masterTitleIds.size();
        } else {
            end = startIndex + pageSize;
        }
        return masterTitleIds.subList(startIndex, end);
    }
    
    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long masterTitleId) {
        String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        return query.list();
    }

    @Override
    public int getMasterTitleCountOfLogicalSite(int logicalSiteId, List<Long> partnerIds) {
        return getMasterTitleCount(logicalSiteId, partnerIds, "dst.distributionSite.parent.id");
    }

    @Override
    public int getMasterTitleCountOfDistributionSite(int distSiteId, List<Long> partnerIds) {
        return getMasterTitleCount(distSiteId, partnerIds, "dst.distributionSite.id");
    }
    
    /**
     * The property path sets the scope: the distribution site itself, or its parent logical site.
     * Counts distinct master titles, not copies.
     */
    private int getMasterTitleCount(int siteId, List<Long> partnerIds, String distSiteOrLogicalSite) {
        StringBuilder queryStr = new StringBuilder(100);
        queryStr.append("SELECT count(distinct dst.title.originalId) ");
        queryStr.append("FROM DistributionSiteTitle dst ");
        queryStr.append(QUERY_WHERE);
        queryStr.append(distSiteOrLogicalSite);
        queryStr.append(" = :siteId ");
        // Partner filtering uses the copy's partner id.
        if (!partnerIds.isEmpty()) {
            queryStr.append(QUERY_IN_PARTNERS);
        }

        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        query.setParameter(SITE_ID, siteId);
        if (!partnerIds.isEmpty()) {
            query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
        }
        List res = query.list();
        // A count query returns one row; the empty check guards that read.
        return res.isEmpty() ? 0 : ((Long) res.get(0)).intValue() ;
    }

    @Override
    public List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, int startIndex, int pageSize, boolean isAscending,
                                                     List<Long> partnerIds) {
        return getMasterTitleIds(logicalSiteId, startIndex, pageSize, isAscending, partnerIds, "dst.distributionSite.parent.id");
    }

    @Override
    public List<Long> getMasterTitleIdsOfDistributionSite(int distSiteId, int startIndex, int pageSize, boolean isAscending,
                                                          List<Long> partnerIds) {
        return getMasterTitleIds(distSiteId, startIndex, pageSize, isAscending, partnerIds, "dst.distributionSite.id");
    }

    /**
     * Groups copies by master title, then pages over the master ids sorted by id, not by time.
     */
    private List<Long> getMasterTitleIds(int siteId, int startIndex, int pageSize, boolean isAscending,
                                                List<Long> partnerIds, String distSiteOrLogicalSite) {
        StringBuilder queryStr = new StringBuilder(100);
        queryStr.append("SELECT t.originalId  FROM DistributionSiteTitle dst JOIN dst.title t ");
        queryStr.append(QUERY_WHERE);
        queryStr.append(distSiteOrLogicalSite);
        queryStr.append(" = :siteId ");
        if (!partnerIds.isEmpty()) {
            queryStr.append("AND t.partnerId in (:partners) ");
        }
        // Grouping removes repeats, so the paging below counts master titles.
        queryStr.append("GROUP BY t.originalId ORDER BY t.originalId ");

        queryStr.append(isAscending ? "ASC" : "DESC");
        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        // The page is cut in the database from the grouped result.
        query.setMaxResults(pageSize) ;
        query.setFirstResult(startIndex);
        query.setParameter(SITE_ID, siteId);
        if (!partnerIds.isEmpty()) {
            query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
        }
        return query.list();
    }

    @Override
    public List<List<Object>> getAggDistStatusCountsOfLogicalSite(int logicalSiteId, boolean isAscending,
                                                                  long startMasterTitleId, long endMasterTitleId,
                                                                  List<Long> partnerIds) {
        StringBuilder queryStr = new StringBuilder();
        // Each row is a list [master title id, status, count]. The master id range is inclusive at
        // both ends, so a call can cover one page of master ids.
        queryStr.append("SELECT new list(t.originalId, dst.status, count(*)) ");
        queryStr.append("FROM DistributionSiteTitle dst JOIN dst.title t WHERE ");
        queryStr.append("dst.distributionSite.parent.id = :siteId ");
        // Both ends are bound as parameters in composeCommonQueryForAggStatus.
        queryStr.append("AND t.originalId >= :startMasterTitleId and t.originalId <= :endMasterTitleId ");
        if (!partnerIds.isEmpty()) {
            queryStr.append("AND t.partnerId in (:partners) ");
        }
        queryStr.append("group by t.originalId, dst.status order by t.originalId ");
        Query query = composeCommonQueryForAggStatus(logicalSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
        return query.list();
    }
    
    @Override
    public List<List<Object>> getAggDistStatusCountsOfDistributionSite(int distSiteId, boolean isAscending, 
                                                                       long startMasterTitleId, long endMasterTitleId, 
                                                                       List<Long> partnerIds) {
        // Same row shape as the logical-site form, with the scope set to the distribution site
        // itself.
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT new list(t.originalId, dst.status, count(*))");
        queryStr.append("FROM DistributionSiteTitle dst JOIN dst.title t WHERE ");
        // The partner condition ends in AND, so the site condition appended next completes the
        // clause.
        if (!partnerIds.isEmpty()) {
            queryStr.append("t.partnerId in (:partners) AND ");
        }
        queryStr.append("dst.distributionSite.id = :siteId and ");
        queryStr.append("t.originalId >= :startMasterTitleId and t.originalId <= :endMasterTitleId ");
        queryStr.append("group by t.originalId, dst.status order by t.originalId ");
        Query query = composeCommonQueryForAggStatus(distSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
        return query.list();
    }

    @Override
    public List<List<Object>> getAggTrackStatusCountsOfLogicalSite(int logicalSiteId, boolean isAscending,
                                                                   long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
        // Each row is a list [master title id, tracking status, count].
        StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) ");
        // Reaches each tracking row through its tracking site's parent distribution sites and
        // their copies of the same local title, so the partner filter uses the distribution copy's
        // partner.
        queryStr.append("FROM TrackingSiteTitle tst JOIN tst.trackingSite.parents distSite ");
        queryStr.append("JOIN distSite.distributionSiteTitles dst WHERE ");
        // Scoped by the parent distribution site's logical site.
        queryStr.append("tst.title.id = dst.title.id AND distSite.parent.id = :siteId AND ");
        queryStr.append("tst.title.originalId >= :startMasterTitleId AND ");
        queryStr.append("tst.title.originalId <= :endMasterTitleId ");
        if (!partnerIds.isEmpty()) {
            queryStr.append("AND dst.title.partnerId in (:partners) ");
        }
        queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
        Query query = composeCommonQueryForAggStatus(logicalSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
        return query.list();
    }

    @Override
    public List<List<Object>> getAggTrackStatusCountsOfDistributionSite(int distSiteId, boolean isAscending,
                                                                        long startMasterTitleId, long endMasterTitleId,
                                                                        List<Long> partnerIds) {
        // Same joins as the logical-site form, scoped by the distribution site that is a parent of
        // the tracking site.
        StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) ");
        queryStr.append("FROM TrackingSiteTitle tst join tst.trackingSite.parents distSite ");
        queryStr.append("join distSite.distributionSiteTitles dst WHERE ");

        queryStr.append("tst.title.id = dst.title.id and distSite.id = :siteId ");

        queryStr.append("AND tst.title.originalId >= :startMasterTitleId AND ");
        queryStr.append("tst.title.originalId <= :endMasterTitleId ");
        if (!partnerIds.isEmpty()) {
            queryStr.append("AND dst.title.partnerId in (:partners) ");
        }
        queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
        Query query = composeCommonQueryForAggStatus(distSiteId, isAscending, startMasterTitleId, endMasterTitleId,
                partnerIds, queryStr);
        return query.list();
    }

    /**
     * Appends the sort direction, so each caller's text must end with an ORDER BY clause. Binds
     * the site, the id range and, if there are partners, the partners list.
     */
    private Query<?> composeCommonQueryForAggStatus(int distSiteId, boolean isAscending, long startMasterTitleId,
                                                    long endMasterTitleId, List<Long> partnerIds, StringBuilder queryStr) {
        queryStr.append(isAscending ? "ASC" : "DESC");
        Session session = getSession();
        Query query = session.createQuery(queryStr.toString());
        query.setParameter(SITE_ID, distSiteId);
        query.setParameter(QUERY_PARAM_START_MASTER_TITLE_ID, startMasterTitleId);
        query.setParameter(QUERY_PARAM_END_MASTER_TITLE_ID, endMasterTitleId);
        if (!partnerIds.isEmpty()) {
            query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
        }
        return query;
    }

    @Override
    public Set<Integer> getActiveDistributionSitesInError(List<Long> partnerIds) {
        // Native SQL. The FAILED status is written into the text as its ordinal, and the title
        // table is joined only for partner filtering.
        StringBuilder querySB = new StringBuilder("SELECT DISTINCT site.ID_ FROM SITES_SITE site, SITES_DISTSITETITLE dst");
        if(!isNullOrEmpty(partnerIds)) {
            querySB.append(", PMM_TITLE title");
        }
        // Only active sites with at least one FAILED title are returned, each once.
        querySB.append(" WHERE site.active=1 AND site.ID_=dst.siteId AND dst.status=")
                .append(DistributionStatus.FAILED.ordinal());

        if(!isNullOrEmpty(partnerIds)) {
            querySB.append(" AND dst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
        }
        NativeQuery<?> query = getSession().createSQLQuery(querySB.toString());
        if(!isNullOrEmpty(partnerIds)) {
            query.setParameterList("partnerIds", partnerIds);
        }
        List resultList = query.list();
        Set<Integer> result = new HashSet<>();
        if (resultList != null) {
            for (Object o : resultList) {
                // The native query returns the id as BigDecimal; intValueExact throws if it has a
                // fraction or does not fit in an int.
                BigDecimal id = (BigDecimal)o;
                result.add(id.intValueExact());
            }
            return result;
        }
        return result;
    }

    @Override
    public Set<String> getActiveTrackingSitesInError(List<Long> partnerIds) {
        // Returns keys of the form distributionSiteId_trackingSiteId. Example: distribution site 4
        // and tracking site 12 give "4_12". Only the tracking site must be active.
        StringBuilder querySB = new StringBuilder("SELECT DISTINCT dst.siteid AS dsid, tst.siteid AS tsid")
                .append(" FROM SITES_TRACKSITETITLE tst, SITES_SITE site, SITES_DISTSITETITLE dst");
        if(!isNullOrEmpty(partnerIds)) {
            querySB.append(", PMM_TITLE title");
        }
        querySB.append(" WHERE tst.status=").append(TrackingStatus.DEPLOYMENT_FAILED.ordinal())
               .append(" AND tst.siteid=site.id_ AND site.active=1")
               .append(" AND tst.titleid = dst.titleid");
        if(!isNullOrEmpty(partnerIds)) {
            querySB.append(" AND tst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
        }
        Query query = getSession().createSQLQuery(querySB.toString());
        if(!isNullOrEmpty(partnerIds)) {
            query.setParameterList("partnerIds", partnerIds);
        }
        List resultList = query.list();
        Set<String> result = new HashSet<>();
        if (resultList != null) {
            for (Object[] cols : (List<Object[]>)resultList) {
                int dsid = ((BigDecimal)cols[0]).intValueExact();
                int tsid = ((BigDecimal)cols[1]).intValueExact();
                // Each pair becomes one string key, so repeated pairs are stored once.
                result.add(new StringBuilder(String.valueOf(dsid)).append("_").append(tsid).toString());
            }
            return result;
        }
        return result;
    }

    /**
     * Treats null and empty the same, for the optional partner filter.
     */
    private boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    @Override
    public boolean isSiteNameAlreadyUsed(String siteName) {
        // Names are matched exactly, as stored.
        boolean isSiteNameAlreadyUsed = false;
        String queryStr = "from Site where name = :siteName";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteName", siteName);
        List<Site> sites = query.list();
        if (!sites.isEmpty()) {
            isSiteNameAlreadyUsed = true;
        }
        return isSiteNameAlreadyUsed;
    }

    @Override
    public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType siteType) {
        boolean isExternalSiteIdAlreadyUsed = false;
        String queryStr = "from Site where externalId = :externalSiteId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("externalSiteId", externalSiteId);
        List<Site> sites = query.list();
        // Counts as used only when a site of another type has the id. Example: a TRACKING site
        // with the id gives false when asked for TRACKING and true for DISTRIBUTION.
        for (Site site : sites) {
            if (!site.getType().equals(siteType)) {
                isExternalSiteIdAlreadyUsed = true;
            }
        }
        return isExternalSiteIdAlreadyUsed;
    }
 
    /**
     * Does nothing when the site has no timer job. Otherwise fills in the name, the link to this
     * site's id and the callback, schedules the job, then matches its active flag to the site's.
     */
    private void scheduleTimerJob(DistributionSite distSite) {
        Job timerJob = distSite.getTimerJob();
        if(timerJob != null){
            Integer siteId = distSite.getId();
            String siteName = distSite.getName();
            String jobName = JOB_PREFIX_SITE_TIMER +siteName;
            String associatedEntityType = ASSOCIATED_ENTITY_TYPE_SITE_TIMER;
            Set<Long> associatedEntities = new HashSet<>();
            // The scheduler keys entities by Long, so the Integer site id is converted.
            associatedEntities.add(Long.valueOf(String.valueOf(siteId)));
            String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER
                    + siteName + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;

            timerJob.setName(jobName);
            timerJob.setAssociatedEntityType(associatedEntityType);
            timerJob.setAssociatedEntities(associatedEntities);
            timerJob.setAssociationDescription(associationDescription);
            timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);

            // The returned job is the one whose active flag is checked and changed.
            Job job = scheduler.schedule(timerJob);
            if (job.isActive() != distSite.isActive()) {
                scheduler.setActive(job.getId(), distSite.isActive());
            }
        }
    }

    /**
     * Get the dist site id from sites title(s) id
     *
     * @param siteTitleId the title id.
     * @return the distribution site id
     */
    @Override
    public Integer getDistributionSiteId (Long siteTitleId) {
        // Null when the title has no distribution site title.
        String queryStr = "SELECT dst.distributionSite.id FROM DistributionSiteTitle dst WHERE title.id = :siteTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteTitleId", siteTitleId);
        return (Integer) query.uniqueResult();
    }

    @Override
    public void updateTrackingStatus(String externalId, long localTitleId, TrackingStatus status) {
        // Uses the first site with the external id; it must be a tracking site, or getTrackingSite
        // throws.
        List<Site> matchingSites = getSitesByExternalId(externalId);
        if(matchingSites != null && !matchingSites.isEmpty()) {
            Site ts = matchingSites.get(0);
            updateTrackingStatus(ts.getId(), localTitleId, status);
        } else {
            throw new SiteManagementException("No site with externalId: "+externalId+ " was found. ");
        }
    }

    /**
     * Get the site title id from master title ID by sites.extID
     * @param masterTitleId master title ID.
     * @param externalSiteIds list of site external IDs
     * @return the site title's ID list
     */
    @Override
    public List<Long> getSiteTitleIds(long masterTitleId, Set<String> externalSiteIds) {
        // No external ids gives an empty list without a query.
        if (externalSiteIds == null || externalSiteIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Native join from title to its copy to the site, keeping titles of the master whose site
        // external id is in the set and whose status id differs from the one in the WHERE clause.
        String queryStr = "select p.id_ from pmm_title p inner join sites_distsitetitle dst on dst.titleid = p.id_"
                + " inner join sites_site s on dst.siteid = s.ID_"
                + " where p.originaltitle_id = :masterTitleId and p.titlestatusid <> 5"
                + " and s.externalid in (:siteExtIds)";
        Session session = getSession();
        Query query = session.createSQLQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        if (externalSiteIds != null && !externalSiteIds.isEmpty()) {
            query.setParameterList("siteExtIds", externalSiteIds.stream().collect(Collectors.toList()));
        }
        List <Long> result = new ArrayList<>();
        List resultList = query.list();
        if (resultList != null) {
            for (Object o : resultList) {
                // Converted through toString, so any numeric type from the native query parses to
                // Long.
                result.add(Long.valueOf(o.toString()));
            }

            return result;
        }
        return result;
    }

    /**
     * Groups the master title's copies by site in the cache's breadth-first site order; copies on
     * sites absent from that order go last. Example: order [5, 3] with copy 100 on site 3, 200 on
     * site 5 and 300 on site 8 gives [200, 100, 300].
     */
    @Override
    public List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId) {
        // Get sitesIds in dependency order from cache
        List<Integer> orderedSiteIds = sitesDepSvc.getAllSitesFromBFSOrder();
        logger.debug("Sites Dependency order from cache:"+orderedSiteIds);

        // initialize site-title map with ordered sites
        Map<Integer, Set<Long>> site2Titles = new LinkedHashMap<>();
        // Every site in the order gets an empty slot, so sites without a copy add nothing.
        Iterator<Integer> iter = orderedSiteIds.listIterator();
        while (iter.hasNext()) {
            site2Titles.put(iter.next(), new LinkedHashSet<>());
        }

        // Copies of every status on every site are included.
        List<DistributionSiteTitle> dstList = getDistributionSiteTitlesByMasterTitleId(masterTitleId);

        // Add all sites and titles to maps
        Set<Long> nodepTitleDepSet = new HashSet<>();
        List<Long> siteTitleIds = new ArrayList<>();
        for (DistributionSiteTitle dst : dstList) {
            Integer siteId = dst.getDistributionSite().getId();
            Set<Long> depSiteTitles = site2Titles.get(siteId);
            Long siteTitleId = dst.getTitle().getId();
            // A site missing from the dependency order puts its copy in a HashSet, so such copies
            // come out in no fixed order.
            if (depSiteTitles != null) {
                depSiteTitles.add(siteTitleId);
            } else { //Sites which have no dependencies
                nodepTitleDepSet.add(siteTitleId);
            }
            siteTitleIds.add(siteTitleId);
        }
        logger.debug("Master title ID:"+masterTitleId+" Sites Title IDs:"+siteTitleIds.toString());

       //Get site titleIds in dependency order,
        Iterator<Integer> orderedSitesIter = site2Titles.keySet().iterator();
        // Slots are read in insertion order, which is the cache order.
        List<Long> orderedSiteTitleIds = new ArrayList<>();
        while(orderedSitesIter.hasNext()){
            Set<Long> depSiteTitles = site2Titles.get(orderedSitesIter.next());
            orderedSiteTitleIds.addAll(depSiteTitles);
        }

        //Sites with no dependencies will be pushed to end of the list
        orderedSiteTitleIds.addAll(nodepTitleDepSet);

        logger.debug("Master title ID:"+masterTitleId+" Sites Title IDs (dependency order):"+orderedSiteTitleIds.toString());
        return orderedSiteTitleIds;
    }

    @Override
    public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long masterTitleId, String trackingSiteExternalId) {
        // Native query for copies of the master title that have a tracking row on the tracking
        // site with this external id.
        String queryStr = "select distinct t.id_ as siteTitleId , dst.siteid siteId from pmm_title t"
                + " inner join sites_distsitetitle dst on dst.titleid =t.id_"
                + " inner join sites_tracksitetitle ts on ts.titleid =dst.titleid"
                + " inner join sites_site s on ts.siteid = s.id_"
                + " where t.originaltitle_id = :masterTitleId and t.titlestatusid <> 5 and s.externalid = :trackingSiteExternalId";
        Query query = getSession().createSQLQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        query.setParameter("trackingSiteExternalId", trackingSiteExternalId);
        List resultList = query.list();
        Map<Integer, Long> result = new HashMap<>();
        if (resultList != null) {
            for (Object[] cols : (List<Object[]>)resultList) {
                // the first column is the site title id, the second one the distribution site id
                int dstSiteId = ((BigDecimal)cols[1]).intValueExact();
                long dstTitleId = ((BigDecimal)cols[0]).longValueExact();
                // Keyed by distribution site id; if a site had two matching copies, the last row
                // read would be kept.
                result.put(dstSiteId, dstTitleId);
            }
            return result;

        }
        return result;
    }

    @Override
    public Boolean hasMPWithTrackingSites() {
        // No distribution sites gives false.
        List<DistributionSite> distSites = getAllDistributionSites();
        if (isNullOrEmpty(distSites)) {
            return false;
        }

        // True as soon as one Mediapath site has a tracking child.
        for (DistributionSite distributionSite : distSites) {
            if (distributionSite instanceof MediapathDistributionSite) {
                Set<TrackingSite> trackingSites = distributionSite.getChildren();
                if (trackingSites != null && !trackingSites.isEmpty()) {
                    return true;
                }

            }
        }
        return false;
    }


    @Override
    public Boolean isMediaPathSiteTitle(Integer siteId) {
        // An unknown id gives null, and instanceof on null is false.
        Site site = getSite(siteId);
        return (site instanceof MediapathDistributionSite);
    }

    @Override
    public boolean isDistributionOrDeploymentInError(long masterTitleId) {
        // The tracking query runs only when no distribution copy has failed.
        if (isDistributionInError(masterTitleId) || isDeploymentInError(masterTitleId)) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isDistributionInError(long masterTitleId) {
        // Looks for any FAILED copy of the master title.
        String queryStr =  "SELECT title.id FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId AND status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        query.setParameter(QUERY_PARAM_STATUS, DistributionStatus.FAILED);
        // A limit of one lets uniqueResult return a row even when several copies failed.
        query.setMaxResults(1);
        if (query.uniqueResult() != null) {
            return true;
        }
        return false;
    }

    private boolean isDeploymentInError(long masterTitleId) {
        // Same check for any tracking row in DEPLOYMENT_FAILED.
        String queryStr =  "SELECT title.id FROM TrackingSiteTitle WHERE title.originalId = :masterTitleId AND status = :status";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        query.setParameter(QUERY_PARAM_STATUS, TrackingStatus.DEPLOYMENT_FAILED);
        query.setMaxResults(1);
        if (query.uniqueResult() != null) {
            return true;
        }
        return false;
    }

    // Activate the site without its child sites
    @Override
    public void activateNoCascade(int siteId) {
        // Only this site changes; its children keep their state.
        Site site = getSite(siteId);
        setSiteActive(site, true, true);
    }

    // Inactivate the site without its child sites
    @Override
    public void inactivateNoCascade(int siteId) {
        // Only this site changes; its children keep their state.
        Site site = getSite(siteId);
        setSiteActive(site, false, true);
    }
    
    
    @Override
    public void updateAggregatedDistributionStatus(DistributionSiteTitle dst){
        
        // The message is sent by master title id after commit, so it follows the committed change.
        // Each call registers its own callback, so one transaction can send several.
        TransactionalRegister.getInstance().registerCommitCallback( t -> 
            updateAggregatedDistributionStatus(dst.getTitle().getOriginalId()));
        
    }
    
    
    @Override
    public void updateAggregatedDistributionStatus(Long masterTitleId) {
        // Sends at once, without waiting for a commit.
        getAggregateDistributionStatusProducer().sendAggregateDistributionStatusEventMessage(masterTitleId);
    }

    private void updateTrackingSiteTitleStatusInElasticSearch(long titleId, int siteId,
                                                              String status, Date statusUpdatedTime) {
        // Any failure is logged and does not reach the caller.
        try {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
            UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createTrackingSiteInfo(siteId, status, statusUpdatedTime);
            esService.updateSiteTitleStatus(titleId, siteInfo);
        } catch (Exception ex) {
            logger.error("Could not update tracking site title", ex);
        }
    }

    /**
     * Runs in commit callbacks and in updateStatusToFailed. Errors are logged, not thrown.
     */
    @Transactional
    private void updateDistributionSiteTitleStatusInElasticSearch(long titleId, int siteId,
                                 String status, Date statusUpdatedTime, int statusDetail, String failureReason) {
        try {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
            UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createDistributionSiteInfo(siteId, status, statusUpdatedTime, statusDetail, failureReason);
            esService.updateSiteTitleStatus(titleId, siteInfo);

            // The site is looked up by id only to put its name in the log line.
            String siteName = getSite(siteId).getName();
            // A null reason is logged as an empty string; the index has already received the
            // original value.
            if (failureReason == null) {
                failureReason = "";
            }
            String msg = String.format("Distribution info of site[id=%d, name=%s]:status=%s," +
                            "statusDetail=%d,failureReason=%s", siteId, siteName, status, statusDetail, failureReason);
            logger.info(msg);
        } catch (Exception ex) {
            logger.error("Could not update distribution site title", ex);
        }
    }

    /**
     * One call updates the distribution and tracking statuses together; a failure is only logged.
     */
    private void updateSiteTitleStatusesInElasticSearch(long titleId, SiteStatusCollection statuses) {
        try {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
            esService.updateSiteTitleStatuses(titleId, statuses);
        } catch (Exception ex) {
            logger.error("Could not update site title statuses", ex);
        }
    }

    /**
     * Looked up by service name once and kept in the field.
     */
    private IAggregateDistributionStatusProducer getAggregateDistributionStatusProducer() {
        if(aggregateDistributionStatusProducer == null) {
            aggregateDistributionStatusProducer = (IAggregateDistributionStatusProducer) ServiceRegistry.getDefault()
                    .lookup("aggregate.distribution.status.service");
        }
        return aggregateDistributionStatusProducer;
    }

    @Override
    public List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIds) {
        // Native query for copies of the master title on the given sites. Callers pass a non-empty
        // set; the siteIds parameter is bound only then.
        String queryStr = "select t.id_ from pmm_title t inner join sites_distsitetitle dst on dst.titleid =t.id_"
                + " inner join sites_site s on dst.siteid = s.id_"
                + " where t.originaltitle_id = :masterTitleId and t.titlestatusid <> 5 and s.id_ in (:siteIds)";
        Session session = getSession();
        Query query = session.createSQLQuery(queryStr);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        // The set is turned into a list for the IN parameter.
        if (siteIds != null && !siteIds.isEmpty()) {
            query.setParameterList(SITE_IDS, siteIds.stream().collect(Collectors.toList()));
        }
        List <Long> result = new ArrayList<>();
        List resultList = query.list();
        if (resultList != null) {
            for (Object o : resultList) {
                result.add(Long.valueOf(o.toString()));
            }
        }

        logger.debug("Master Titleid:"+masterTitleId+" siteIds:"+siteIds+" siteTitleIds:"+result);
        return result;
    }
    
    @Override
    public List<Integer> getDependsOnSites(Integer siteId){
        // A null site id gives null; a known id with no prerequisites gives an empty list.
        List<Integer> dependsOn = null;
        if(siteId != null){
            dependsOn = sitesDepSvc.getImmediateDependOnSites(siteId);
            if(dependsOn == null){
                return new ArrayList<>();
            }
        }
        return dependsOn;
    }

    @Override
    public List<Site> getSitesByIds (List<Integer> siteIds) {
        // Order follows the database, not the given list.
        String queryStr = "from Site where id_ in (:siteIds)";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameterList(SITE_IDS, siteIds);
        return query.list();
    }

    @Override
    public void executeActionOnFailure(Long siteTitleId, Long workOrderId, String failureReason) {
        // siteTitleId is looked up as a local title id; a title with no distribution site title is
        // ignored.
        DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
        if (siteTitle == null) {
            return;
        }

        // The retry policy and its counters are kept by the DistributionRetry instance.
        DistributionRetry.getInstance().executeActionOnFailure(siteTitle, workOrderId, failureReason);
    }

    @Override
    public void removeSiteTitleAttempts(Long siteTitleId) {
        DistributionRetry.getInstance().removeSiteTitleAttempts(siteTitleId);
    }

    /**
     * Named per offer id: offer 42 gets the prefix followed by 42, so every node naming the same
     * offer gets the same lock.
     */
    private ILock getDistributeOfferLock(Long offerId) {
        return getHazelcastInstance().getLock(DISTRIBUTE_OFFER_LOCK_PREFIX+offerId);
    }

    /**
     * Shared by every node, so a request recorded on one node can be replayed from another.
     */
    private Set<Long> getOfferPendingForNextDistributeSet() {
        return getHazelcastInstance().getSet(HAZELCAST_OFFER_SET);
    }

    /**
     * Fetched once from the cluster service and kept for later calls.
     */
    private HazelcastInstance getHazelcastInstance() {
        if (haz == null) {
            haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        }
        return haz;
    }
}
