/*
 * Manages the site model of logical, distribution and tracking sites, and drives how titles move
 * through distribution to them. Most reads are HQL or native SQL run on the current Hibernate
 * session. Targeting expands logical sites to their children, orders sites by the dependency
 * graph, then either targets offers directly or sends one workflow control message. Distribution
 * works as a status machine guarded by a cluster-wide Hazelcast lock per site title; a title that
 * arrives while its lock is held goes into a shared pending set and is resubmitted when the lock
 * is released. Site cache updates, aggregate status events and the DistributionManager call are
 * all deferred to transaction-commit callbacks, so a rollback leaves them untouched.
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
import com.ericsson.cms.sites.core.entities.AssociatedResource;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.OperationStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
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
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.portal.util.transaction.Transactional;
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
 * Provides a set of CRUD operations for Site manipulation.
 * Provides a set of methods for creating,deleting, activating and deactivating site and partner persons.
 * Contains methods for getting site and partner person information.
 */
@Stateless
@TransactionAttribute
public class SiteManager implements ISiteManager {
	/** The logger. */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SiteManager.class));
	/**
	 * Separate log4j category for metric lines. Only updateDistributionStatus writes to it, one
	 * line for each update to DISTRIBUTED.
	 */
	private static final Logger METRICS_LOGGER = Logger.getLogger("cms-application-metrics");
	/** WHERE keyword used in queries. */
	private static final String QUERY_WHERE = "WHERE ";
	/** Parameter name for local title ID. */
	private static final String QUERY_PARAM_LOCAL_TITLE_ID = "localTitleId";
	/** Parameter name for distribution site ID. */
	private static final String QUERY_PARAM_DIST_SITE_ID = "distSiteId";
	/** Parameter name for partner IDs. */
	private static final String QUERY_PARAM_PARTNERS = "partners";
	/** Parameter name for site title status. */
	private static final String QUERY_PARAM_STATUS = "status";
	/** Parameter name for starting master title id. */
	private static final String QUERY_PARAM_START_MASTER_TITLE_ID = "startMasterTitleId";
	/** Parameter name for ending master title id. */
	private static final String QUERY_PARAM_END_MASTER_TITLE_ID = "endMasterTitleId";
	/** Partner filter appended when partner IDs are supplied. */
	private static final String QUERY_IN_PARTNERS = "AND dst.title.partnerId in (:partners) ";
	/** Prefix for distribute title lock. */
	private static final String DISTRIBUTE_TITLE_LOCK_PREFIX = "distributeTitleLock_";
	/** Distributed set for title which arrives when distribution is running. */
	private static final String HAZELCAST_TITLE_TO_DIST_SET = "TitlePendingForNextDistributeSet";
	
	/**
	 * Descriptions written to title history by sendProgressItemForDistributed. The timeout text is
	 * chosen only for a FAILED update that arrives without an action source.
	 */
	private static final String TITLE_HISTORY_DESCRIPTION_DIST_SUCCESS = "Distribution Successful";
	private static final String TITLE_HISTORY_DESCRIPTION_DIST_FAILD = "Distribution Failed";
	private static final String TITLE_HISTORY_DESCRIPTION_DIST_TIMEOUT = "Distribution Failed due to Timeout";

	/** Entity type used for site timer jobs when scheduled. */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE_TIMER = ScheduleAssociatedEntityType.SITETIMER.getEntityType();
	/** Description prefix used for site timer jobs when scheduled. */
	private static final String ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER = ScheduleMessageBundle.getString("scheduleDiscriptionPrefix.sitetimer") + " ";
	/** Description suffix used for site timer jobs when scheduled. */
	private static final String ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER = " " + ScheduleMessageBundle.getString("scheduleDiscriptionSuffix.sitetimer");
	/** Name prefix used for site timer jobs when scheduled. */
	private static final String JOB_PREFIX_SITE_TIMER = ScheduleMessageBundle.getString("scheduleNamePrefix.sitetimer") + " ";
	/** Entity type used for site jobs when scheduled. */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE = ScheduleAssociatedEntityType.SITES.getEntityType();
	/** page size of records(dstIds) to load for distrubiton results */
	private static final int DISTSITETITLE_PAGESIZE = 1000;
	
	/**
	 * Named-parameter keys shared by several queries. Each string must match the ":name"
	 * placeholder in the query text it is bound to, or Hibernate rejects the binding.
	 */
	private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";
	
	private static final String SITE_ID = "siteId";
	
	private static final String SITE_IDS = "siteIds";
	
	private static final String MASTER_TITLE_ID = "masterTitleId";
	
	/**
	 * Metric key prefix. The site name and id are appended with a dot and an underscore before the
	 * value and timestamp.
	 */
	private static final String TITLES_DISTRIBUTED_BY_SITE = "application-metrics.cms-web.titles_distributed_site";

	/** Title copy service. */
	@EJB
	private ITitleCopyService titleCopyService;

	/** Title manager. */
	@EJB
	private ITitleManager titleManager;

	/** Title search service. */
	@EJB
	private ITitleSearchService searchService;

	/** Rule service. */
	@EJB
	private IRuleExecutionHandler ruleExecHandler;

	/** Rule manager. */
	@EJB
	private IRuleManager ruleManager;

	/** Listener for site changes. */
	@EJB
	private ISiteChangeListener siteChangeListener;

	/** Manages licenses. */
	@EJB
	private ILicenseManager licenseManager;

	/** Scheduler service. */
	@EJB
	private IScheduler scheduler;
	
	/**
	 * Creates and removes the partner person that goes with each site, and reports the schedule
	 * count checked before a site can be deleted.
	 */
	@EJB
	private ISitePartnerManager sitePartnerManager; 
	
	/** dependency site manager. */
	@EJB
	private ISitesDepCacheService sitesDepSvc; 

	/**
	 * Holds the CIS notification data of distribution sites. A failure to delete it aborts the
	 * site deletion.
	 */
	@EJB
	private ICISPersistenceManager cisManager;
	
	/**
	 * Handles the title side of sites: master title lookup, offer targeting, deleting site titles,
	 * and counting referenced titles by status.
	 */
	@EJB
	private ISiteTitleManager siteTitleManager;
	
	/**
	 * Site cache. save and delete update it only from commit callbacks, and isSiteOffline reads
	 * the operation status from it.
	 */
	@EJB
	private ISitesCacheService cacheService;

	/** Producer of aggregated distribution status events. */
	private IAggregateDistributionStatusProducer aggregateDistributionStatusProducer;

	/** a thread pool for executing tasks, including title distribution processor. */
	private final ExecutorService processorExecutor = Executors.newCachedThreadPool();

	/**
	 * Set lazily by getHazelcastInstance. It supplies the per-title distribution locks, the
	 * pending-distribution set and the map checked before deletion.
	 */
	private HazelcastInstance haz;	

	/*************************************************************************
     *   
     *  Getters 
     *
     *************************************************************************/

	@Override
    public Site getSite(int siteId) {
		// Returns null when no site has the id. internalGetSite turns that null into
		// SiteNotFoundException for callers that need a site.
		String queryStr = "from Site where id_ = :siteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(SITE_ID, siteId);
		return ((Site) query.uniqueResult());

    }

	@Override
    public Site getSiteByName(String siteName) {
		// uniqueResult returns null for an unknown name and throws if more than one site has the
		// name.
		String queryStr = "from Site where name = :siteName";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteName", siteName);
		return ((Site) query.uniqueResult());

    }
	@Override
	public List<String> getSiteNamesBySiteIds(List<Integer> siteIds) {
		// Loads the sites one at a time, so each id must name an existing site; getSite returns
		// null for an unknown id and the name is read from it directly.
		List<String> siteNames = new ArrayList<String>();
		for (Integer siteId : siteIds) {
			siteNames.add(getSite(siteId).getName());
        }
		return siteNames;
    }

	@Override
	@SuppressWarnings("unchecked")
	public List<Site> getSitesByExternalId(String externalId) {
		// Returns a list because an external id can be shared by sites of different types, as
		// isExternalSiteIdAlreadyUsed allows.
		String queryStr = "from Site where externalId = :externalId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("externalId", externalId);
		return (query.list());

	}	
	@Override
	@SuppressWarnings("unchecked")
	public List<Site> getAllSites() {
		Session session = getSession();
		// Sorting on LOWER(name) makes the order case-insensitive. getAllLogicalSites sorts on the
		// raw name instead.
		String queryStr = "FROM Site ORDER BY LOWER(name)";
		Query query = session.createQuery(queryStr);
		return (query.list());

    }
	@SuppressWarnings("unchecked")
	@Override
	public List<Site> getTopLevelSites() {
		Session session = getSession();
		// Top-level sites are distribution sites with no logical parent plus every logical site.
		// The two result sets are concatenated and then sorted together, because neither query
		// orders its rows.
		String queryStr1 = "SELECT ds FROM DistributionSite ds WHERE ds.parent is null ";
		Query query1 = session.createQuery(queryStr1);		
		List<Site> result = query1.list();
				
		String queryStr2 = "SELECT ls FROM LogicalSite ls";
		Query query2 = session.createQuery(queryStr2);
		result.addAll(query2.list());
		
		sortResultAsc(result);
		return (result);
    }
	
	/**
	 * Sorts the list in place with SiteListComparator. The caller's list is changed and nothing
	 * new is allocated.
	 */
	private  void sortResultAsc(List<Site> aList){
		Collections.sort(aList, new SiteListComparator());
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DistributionSite> getAllDistributionSites() {
		String queryStr = "FROM DistributionSite";		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		return query.list();

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DistributionSite> getActiveDistributionSites() {
		// Only sites whose active flag is true. The flag is changed by setCurrentSiteActive.
		String queryStr = "FROM DistributionSite WHERE active = true";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		return query.list();
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<TrackingSite> getAllTrackingSites(Integer parentDistSiteId) {
		List<TrackingSite> queryResult;
		Session session = getSession();
		// With a parent id, only the tracking children of that distribution site are returned.
		// Without one, every tracking site is returned. Either result is sorted by
		// SiteListComparator.
		if(parentDistSiteId != null) {
			String quesryStr = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :" + DISTRIBUTION_SITE_ID;
			Query query = session.createQuery(quesryStr);
			query.setParameter(DISTRIBUTION_SITE_ID, parentDistSiteId);
			queryResult = query.list();
		}else {
			String queryStr = "FROM TrackingSite ts";
			Query query = session.createQuery(queryStr);
			queryResult = query.list();
		}
		if (queryResult != null) {
			Collections.sort(queryResult, new SiteListComparator());
		}
		return queryResult;
	}
	
	@Override
	public List<TrackingSite> getShareableTrackingSites(int distributionSiteId) {
		// Shareable means every tracking site that is not already a child of the given
		// distribution site. removeAll depends on the entity equality of rows loaded in the same
		// session.
		Session session = getSession();
		String queryStr1 = "FROM TrackingSite ts";
		Query query1 = session.createQuery(queryStr1);
		List<TrackingSite> result = query1.list();
		
		String quesryStr2 = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :" + DISTRIBUTION_SITE_ID;
		Query query2 = session.createQuery(quesryStr2);
		query2.setParameter(DISTRIBUTION_SITE_ID, distributionSiteId);
		result.removeAll(query2.list());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LogicalSite> getAllLogicalSites() {
		Session session = getSession();
		// Orders by the raw name, so the ordering is case-sensitive.
		String queryStr = "FROM LogicalSite ls order by ls.name";
		Query query = session.createQuery(queryStr);
		return query.list();
	}

	/**
	 * Gets distributed title IDs of all copies for the given master title ID.
	 * 
	 * @param masterTitleId		the master title ID
	 * @return					list of IDs of all distributed copies
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getSiteCopyIds(long masterTitleId) {
		// Copies are the site titles whose title has this master as originalId, one per
		// distribution site the master was targeted to.
		String queryStr = "SELECT dst.title.id FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		return query.list();
	}

	/**
	 * Gets all distributed copies for the given master title ID.
	 * @param masterTitleId		the master title ID
	 * @return					list of all distributed copies
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Title> getSiteCopies(long masterTitleId) {
		String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		return query.list();
	}	
	
	@Override
	public DistributionSite getAssociatedDistributionSite(long localTitleId) {
		// A site title belongs to a single distribution site, so uniqueResult is used. It returns
		// null when the local title is not a site title.
		String queryStr = "SELECT distSite FROM DistributionSite distSite JOIN distSite.distributionSiteTitles dst WHERE dst.title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
		return (DistributionSite) query.uniqueResult();
	}
	
	@Override
	public DistributionSiteTitle getDistributionSiteTitleById(long dstId) {
	    // Session.load returns a proxy without querying. A missing row only surfaces as
	    // ObjectNotFoundException when a property is first accessed.
	    return getSession().load(DistributionSiteTitle.class, dstId);
	}

	@Override
	public DistributionSiteTitle getDistributionSiteTitle(long localTitleId) {
		// Lookup by local (site) title id alone, relying on each local title having at most one
		// DistributionSiteTitle row.
		String queryStr = "FROM DistributionSiteTitle WHERE title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
		return (DistributionSiteTitle) query.uniqueResult();
	}
	
	/**
	 * The two overloads differ only in parameter order: (int, long) looks up by site and local
	 * title id, while (long, int) below looks up by master title id and site. Swapping the
	 * arguments calls the other overload.
	 */
	@Override
	public DistributionSiteTitle getDistributionSiteTitle(int distSiteId, long localTitleId) {
		String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :distSiteId AND title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(QUERY_PARAM_DIST_SITE_ID, distSiteId);
		query.setParameter(QUERY_PARAM_LOCAL_TITLE_ID, localTitleId);
		return (DistributionSiteTitle) query.uniqueResult();
	}
	
	/**
	 * Finds the copy of a master title on one site through title.originalId. Returns null if the
	 * master was never targeted there.
	 */
	@Override
	public DistributionSiteTitle getDistributionSiteTitle(long masterTitleId, int distSiteId) {
		String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId AND distributionSite.id = :distSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		query.setParameter(QUERY_PARAM_DIST_SITE_ID, distSiteId);
		return (DistributionSiteTitle) query.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId) {
		return getDistributionSiteTitlesByMasterTitleId(masterTitleId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> getActiveSiteIdsByTitleAndStatus(long masterTitleId, DistributionStatus status) {
		
		// Site ids where the master title's copy has the given status, restricted to sites that
		// are currently active.
		String queryStr = "SELECT distributionSite.id FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId AND distributionSite.active = true AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		query.setParameter(QUERY_PARAM_STATUS, status);
		return query.list();
	}	

	@SuppressWarnings("unchecked")
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> partnerIds) {
		// partnerIds must not be null. When it is non-empty the title is joined and filtered by
		// partner; otherwise the query goes straight to WHERE on the site id.
		StringBuilder queryStr = new StringBuilder("SELECT dst FROM DistributionSiteTitle dst ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("JOIN dst.title t WHERE t.partnerId in (:" + QUERY_PARAM_PARTNERS +") AND ");
		}else {
			queryStr.append(QUERY_WHERE);
		}
		queryStr.append("dst.distributionSite.id = :" + SITE_ID + " ");
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter(SITE_ID, siteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
		}
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status) {
		String queryStr = "FROM DistributionSiteTitle WHERE status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(QUERY_PARAM_STATUS, status);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status) {
		String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(SITE_ID, siteId);
		query.setParameter(QUERY_PARAM_STATUS, status);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status) {
		String queryStr = "SELECT id FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(SITE_ID, siteId);
		query.setParameter(QUERY_PARAM_STATUS, status);
		return query.list();		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status) {
		String queryStr = "FROM TrackingSiteTitle WHERE status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(QUERY_PARAM_STATUS, status);
		return query.list();
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId, List<Long> partnerIds) {
		// Native SQL that reaches distribution sites through the site-link table under a logical
		// parent. Parameters are positional: ?1 is the logical site id and ?2 onward are the
		// partners. For example, three partners produce "in (?2, ?3, ?4)".
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT DST.* FROM SITES_DISTSITETITLE DST ");
		queryStr.append("JOIN SITES_SITE S ON(DST.SITEID = S.id_) ");
		queryStr.append("JOIN SITES_SITELINK SL ON( S.ID_ = SL.CHILD) ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("JOIN PMM_TITLE T ON(t.id_ = DST.TITLEID) ");
		}
		queryStr.append("WHERE SL.PARENT = ?1 ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND t.partner_Id in (?2");
			for (int i = 1; i < partnerIds.size() ; i++) {
				queryStr.append(", ?").append(2+i);
            }
			queryStr.append(")");
		}
		Session session = getSession();
		Query query = session.createSQLQuery(queryStr.toString()).addEntity(DistributionSiteTitle.class);
		// Bound in the same order the placeholders were written: the logical site id at 1, then
		// each partner id at the next index.
		int index = 1;
		query = query.setParameter(index++, logicalSiteId);
		for(Long partnerId : partnerIds) {
			query.setParameter(index++, partnerId);
		}
	    return query.list();
	}

	@SuppressWarnings("unchecked")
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
		return (TrackingSiteTitle) query.uniqueResult();
	}	
	
	
	/************************************************************
     *   
     *  create methods 
     *
     ************************************************************/
	@Override
	public LogicalSite createLogicalSite(LogicalSite site) {
		// Saved first because saveOrUpdate assigns the id that the partner person is created for.
		LogicalSite logicalSite = (LogicalSite) save(site);
		sitePartnerManager.createPartnerForSite(site.getId());
	    return logicalSite;
	}
	
	@Override
	public LogicalSite createLogicalSite(LogicalSite site, SitePartner sitePartner) {
		LogicalSite logicalSite = (LogicalSite) save(site);
		sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
		return logicalSite;
	}

	@Override
	public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId) {
		// The parent logical site is resolved and set before the save so it is persisted with the
		// site. A non-logical parent id throws from getLogicalSite. synchronized only serializes
		// calls on this bean instance.
		if(parentSiteId != null) {
			LogicalSite parentSite = getLogicalSite(parentSiteId);
			site.setParent(parentSite);
		}
		
		DistributionSite savedSite = (DistributionSite) save(site);
		
		// The timer job is scheduled only after the save, because scheduleTimerJob records the
		// site id as the job's associated entity.
		if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
		
		/* Create partner person for the new site. */
		sitePartnerManager.createPartnerForSite(site.getId());

		//Add distributionSite to graph
		sitesDepSvc.updateSitesGraph(site, false);
		
		return savedSite;
	}
	
	@Override
	public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId, SitePartner sitePartner) {
		if(parentSiteId != null) {
			LogicalSite parentSite = getLogicalSite(parentSiteId);
			site.setParent(parentSite);
		}
		DistributionSite savedSite = (DistributionSite) save(site);
		
		if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
		sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
		// Add distributionSite to graph
		sitesDepSvc.updateSitesGraph(site, false);
		return savedSite;
	}	
		
	@Override
	@SuppressWarnings("unchecked")
	public List<TrackingSite> getAllTrackingSites() {
		Session session = getSession();
		String queryStr1 = "FROM TrackingSite ts order by ts.name";
		Query query1 = session.createQuery(queryStr1);
		return query1.list();
	}

	@Override
	public synchronized TrackingSite createTrackingSite(TrackingSite site, Integer parentSiteId) {
		// A tracking site always needs a distribution parent, since its titles are copied from
		// that parent's site titles.
		if (parentSiteId == null) {
			throw new SiteManagementException("parentSiteId cannot be null. Tracking Site must be associated with a parent. ");
		}
		DistributionSite parentSite = getDistributionSite(parentSiteId);
		site.addParent(parentSite);
		TrackingSite savedTrackingSite = (TrackingSite) save(site);
		// Flushed so the native insert-select in associateTitles sees the new tracking site row;
		// native SQL does not see unflushed session state.
		getSession().flush();
		int numTitles = associateTitles(savedTrackingSite.getId(), parentSite.getId()); 
		logger.info(numTitles + " titles has been associated to [" + savedTrackingSite + "] from [" + parentSite + "]");
		return savedTrackingSite;
	}
	
	@Override
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) {
		// Each tracking site is linked, flushed, given copies of the distribution site's titles
		// and reported to the listener one by one. A null set skips all of that and only saves the
		// distribution site.
		DistributionSite ds = getDistributionSite(distributionSiteId);
		if (trackingSiteIds != null) {
			for (Integer tsId : trackingSiteIds) {
				TrackingSite ts = getTrackingSite(tsId);
				ds.addChild(ts);
				// The flush writes the new link before the native insert that copies the titles.
				getSession().flush();
				int numTitles = associateTitles(ts.getId(), ds.getId()); 
				logger.info(numTitles + " titles has been associated to [" + ts + "] from [" + ds + "]");
				siteChangeListener.trackingSiteShared(ds, ts);
			}
		}
		save(ds);
	}
	
	@Override
	public void associateLogicalSite(int logicalSiteId, Set<Integer> distributionSiteIds) {
		LogicalSite ls = getLogicalSite(logicalSiteId);

		for (Integer distributionSiteId : distributionSiteIds) {
			DistributionSite ds = getDistributionSite(distributionSiteId);
			// A site is reparented only if it has no parent or a different one. The ids are
			// compared with equals because they are Integer objects.
			if (ds.getParent() == null || !ds.getParent().getId().equals(ls.getId())) {
				ds.setParent(ls);
				save(ds);
			}
		}
	}

	private int associateTitles(int trackSiteId, int distSiteId) {
		// Copies every title of the distribution site into the tracking site with TARGETED status,
		// stored as its ordinal, in one INSERT ... SELECT. transaction_timestamp() is a PostgreSQL
		// function. Returns the number of rows inserted.
		Query q = getSession().createSQLQuery(
				"insert into sites_tracksitetitle (siteid, titleid, status, status_updated_time) "
						+ "select :tsId, titleid, " + TrackingStatus.TARGETED.ordinal() + ", transaction_timestamp() "
						+ " from sites_distsitetitle where siteid = :dsId");
		q.setParameter("tsId", trackSiteId);
		q.setParameter("dsId", distSiteId);
		int sqlUpdateCount = q.executeUpdate();
		// The Elasticsearch update is best effort. A failure is only logged, and the database
		// insert stays in the transaction.
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.associateTrackingSiteTitles(trackSiteId, distSiteId, new Date());
		} catch (Exception ex) {
			logger.error("Could not associate titles", ex);
		}
		return sqlUpdateCount;
	}

	private int dissociateTitles(int trackSiteId, int distSiteId) {
		// Removes only the tracking rows whose title belongs to the given distribution site.
		// Titles the tracking site gets from other parents stay.
		Query q = getSession().createSQLQuery("delete from sites_tracksitetitle "
				                    + "where siteid = :tsId and titleid in (select titleid from sites_distsitetitle where siteid = :dsId)");
		q.setParameter("tsId", trackSiteId);
		q.setParameter("dsId", distSiteId);
		int sqlUpdateCount = q.executeUpdate();
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.dissociateTrackingSiteTitles(trackSiteId, distSiteId);
		} catch (Exception ex) {
			logger.error("Could not associate titles", ex);
		}
		return sqlUpdateCount;
	}

	@Override
	public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) {
		DistributionSite ds = getDistributionSite(distributionSiteId);
		TrackingSite ts = getTrackingSite(trackingSiteId);
		// Both sides of the many-to-many association are updated, so the in-memory graph matches
		// what will be persisted when ds is saved.
		ds.removeChild(ts);
		ts.getParents().remove(ds);
		int numTitles = dissociateTitles(ts.getId(), ds.getId());
		logger.info(numTitles + " titles of [" + ds + "] has been dissociated from [" + ts + "]");
		siteChangeListener.trackingSiteDetached(ds, ts);
		save(ds);
	}
		
	@Override
	public Site save(Site site) {
		// Any distribution site whose option is not TIMED has its timer job deleted before the
		// save, so leaving TIMED mode never leaves a scheduled job behind.
		if(site.getType() == SiteType.DISTRIBUTION) {
			DistributionSite distSite = (DistributionSite) site;
			if (distSite.getDistributionOption() != DistributionOption.TIMED) {
				deleteTimerJobs(distSite);
			}
		}
        getSession().saveOrUpdate(site);
        // The cache is refreshed only when the transaction commits. After a rollback the cache
        // still holds the previous state.
        TransactionalRegister.getInstance().registerCommitCallback(t -> cacheService.update(site));
        return site;
	}
	
	/**
	 * Deletes only a timer job that has already been persisted, that is, one with an id. An
	 * unsaved job object on the site is ignored.
	 */
	private void deleteTimerJobs(DistributionSite distSite) {
		Job timerJob = distSite.getTimerJob();
		if(timerJob != null) {
			Long timerJobId = timerJob.getId();
			if(timerJobId != null) {
				scheduler.delete(timerJobId);
			}
		}
	}
	
	@Override
	public SitePartner save(Site site ,SitePartner sitePartner) {
		SitePartner savedSitePartner = null;
		// Updates only when both are given and the partner carries a positive context id. It then
		// returns the partner re-read for the site; otherwise it returns null.
		if(site != null && sitePartner != null && sitePartner.getContextId() > 0) {
			sitePartnerManager.update(sitePartner);
			savedSitePartner = sitePartnerManager.get(site.getId());
		}
		return savedSitePartner;
	}

	/************************************************************
     *   
     * update methods 
     *
     ************************************************************/
	
	@Override
	public Site updateSiteProperties(Site site) {
		// Copies the editable fields onto the persisted site instead of saving the detached
		// argument. A change of site type is rejected, and the dependency graph is refreshed for
		// distribution sites after the save.
		Site dbSite = internalGetSite(site.getId());

		if (site.getType() != dbSite.getType()) {
			throw new SiteManagementException("Cannot change the Site Type. ");
		}
		dbSite.setName(site.getName());
		dbSite.setExternalId(site.getExternalId());
		dbSite.setDescription(site.getDescription());
		switch (site.getType()) {
		case DISTRIBUTION:
			updatePropertiesForDistributionSite((DistributionSite) site, (DistributionSite) dbSite);
			break;
		case TRACKING:
			((TrackingSite) dbSite).setAlertDelayPeriod(((TrackingSite) site).getAlertDelayPeriod());
			break;
		case LOGICAL: 
		default:
			break;
		}
		Site savedSite = save(dbSite);
		if(site.getType() == SiteType.DISTRIBUTION) {
			sitesDepSvc.updateSitesGraph((DistributionSite) dbSite, false);
		}
		
		return savedSite;
	}
	
	/**
	 * The depends-on and distribution-option handling runs before the remaining fields are copied.
	 * Each associated and monitored resource is re-pointed at dbSite before the collections are
	 * replaced, so the owning side references the persistent entity.
	 */
	private void updatePropertiesForDistributionSite(DistributionSite site, DistributionSite dbSite) {
		dbSite.setFileLookupKeys(site.getFileLookupKeys());
		dbSite.setMetadataFormat(site.getMetadataFormat());
		dbSite.setAlertDelayPeriod(site.getAlertDelayPeriod());
		dbSite.setCisMode(site.getCisMode());
		dbSite.setPartialDependsOnDistribution(site.isPartialDependsOnDistribution());
		handleDependsOnAndDistributionOptionChanges(dbSite, site);
		// Distribution configuration parameters
		dbSite.setDistTemplateName(site.getDistTemplateName());
		dbSite.setDistConfParams(site.getDistConfParams());
		for (AssociatedResource associatedResource : site.getAssociatedResources()) {
			associatedResource.setDistributionSite(dbSite);
		}
		dbSite.setAssociatedResources(site.getAssociatedResources());
		for (AssociatedResource monitoredResource : site.getMonitoredResources()) {
			monitoredResource.setDistributionSite(dbSite);
		}
		dbSite.setMonitoredResources(site.getMonitoredResources());
		dbSite.setExportPluginName(site.getExportPluginName());
		dbSite.setExportConfParams(site.getExportConfParams());
		dbSite.setActionOnFailure(site.getActionOnFailure());
		dbSite.setRetryAttempt(site.getRetryAttempt());
		dbSite.setRetryWaitTime(site.getRetryWaitTime());
		dbSite.setPartialOfferDistribution(site.isPartialOfferDistribution());
	}
	
	@Override
	public void handleDependsOnAndDistributionOptionChanges(DistributionSite dbSite, DistributionSite site) {
		
		// Dependencies are handled first, while dbSite still holds its old distribution option;
		// handleDependsOnChange reads that old option.
		handleDependsOnChange(dbSite, site);
		
		handleDistributionOptionChanges(dbSite, site);
	}
	
	private void handleDistributionOptionChanges(DistributionSite dbDistSite, DistributionSite distSite){
		// wasTimed must be read before the option is overwritten on the next lines.
		boolean wasTimed = dbDistSite.getDistributionOption().equals(DistributionOption.TIMED);
		boolean isTimed = distSite.getDistributionOption().equals(DistributionOption.TIMED);		
		boolean isAutomatic = distSite.getDistributionOption().equals(DistributionOption.AUTOMATIC);
		dbDistSite.setDistributionOption(distSite.getDistributionOption());
		
		handleTimedChange(dbDistSite, distSite, wasTimed, isTimed);
        
		// Switching an active site to AUTOMATIC pushes every READY_FOR_DISTRIBUTION site title of
		// the site. The work runs asynchronously on the executor.
		if(isAutomatic && dbDistSite.isActive()){
			List<Long> dstIdsReadyForDist = getDistributionSiteTitleIdsBySiteAndStatus(dbDistSite.getId(), DistributionStatus.READY_FOR_DISTRIBUTION);
			logger.debug("distribution site titles which are ready for distribution, distributionSiteTitleIds:"+dstIdsReadyForDist);
        	if(!CollectionUtils.isEmpty(dstIdsReadyForDist)){
        		distributeReadyTitlesImmediatelySimply(dbDistSite.getId(), dstIdsReadyForDist);
        	}
		}
	}

	private void handleTimedChange(DistributionSite dbDistSite, DistributionSite distSite, boolean wasTimed, boolean isTimed) {
		// Copies the persisted id to the incoming site, because the scheduler lookup and
		// scheduleTimerJob below use the incoming object.
		distSite.setId(dbDistSite.getId());
		// Three transitions. Leaving TIMED deletes all site timer jobs. Entering TIMED schedules
		// the incoming site's timer job with the site's active flag. Staying TIMED renames and
		// reschedules the existing job.
		if (wasTimed && !isTimed) {
			// Delete any associated site timer job.
			List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
			if(timerJobs != null) {
				for (Job timerJob : timerJobs) {
					scheduler.delete(timerJob.getId());
				}
			}
		}
		
		if (!wasTimed && isTimed) {
			// This is a new timer job, so set the active flag based on the site's active flag.
			distSite.setActive(dbDistSite.isActive());
			// Schedule timer job.
			scheduleTimerJob(distSite);
		}
		
		// Staying TIMED re-applies the name, description and callback, in case the site name
		// changed, then reschedules the job.
		if (wasTimed && isTimed) {
			// Update the timer job if exists.
			Job timerJob = distSite.getTimerJob();
			if (timerJob != null) {
				String jobName = JOB_PREFIX_SITE_TIMER + distSite.getName();
				String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER + distSite.getName() + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;
				timerJob.setName(jobName);
				timerJob.setAssociationDescription(associationDescription);
				timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
				Job job = scheduler.schedule(timerJob);
				// The scheduler may return the job with a different active flag. It is forced to
				// the persisted site's flag.
				if (job.isActive() != dbDistSite.isActive()) {
					// If the active state of the job is different from the site's active state, need to set it.
					scheduler.setActive(job.getId(), dbDistSite.isActive());					
				}
			}
		}
	}
	
	private void handleDependsOnChange(DistributionSite dbSite,DistributionSite site) {
		
		// The stored list comes from the dependency service including inactive sites (false).
		// isEqualCollection ignores order but counts duplicates, so [3,5] against [5,3] is no
		// change, while [3,5] against [3] is a change.
		List<Integer> dbDependsOnSites = sitesDepSvc.getImmediateDependOnSites(dbSite.getId(),false);
		List<Integer> dependsOnSites = site.getDependsOnSites();
		boolean isDependsOnChange = !org.apache.commons.collections.CollectionUtils.isEqualCollection(dbDependsOnSites, dependsOnSites);
		
		logger.debug("original Depends On value:" + dbDependsOnSites+ " | current Depends On value::" + dependsOnSites
				+ " | isDependsOnChange:"+ isDependsOnChange);
		
		// The new list is stored even when unchanged, so the entity always carries the caller's
		// value.
		dbSite.setDependsOnSites(dependsOnSites);
		
		if (!isDependsOnChange) {
			return;
		}
		
		// dbSite still has its old option here. If it had no dependencies and was AUTOMATIC, no
		// title is re-evaluated.
		if(CollectionUtils.isEmpty(dbDependsOnSites) && dbSite.getDistributionOption().equals(DistributionOption.AUTOMATIC)) {
			logger.debug("do nothing when original Depends On sites is empty and original DistributionOption is AUTOMATIC");
			return;
		}
		
		// Removing every dependency only releases waiting titles. A non-empty new list
		// re-evaluates both ready and waiting titles against it.
		if (CollectionUtils.isEmpty(dependsOnSites)) {
			handleDependsOnChangeWhenCurrentValueIsEmpty(dbSite, site);
		} else {
			handleDependsOnChangeWhenCurrentValueIsNotOriginalSites(dbSite, site);
		}
		
		
	}

	/**
	 * Handle dependsOn property changes, when current value is empty.
	 *
	 * @param dbSite
	 *            the db site
	 * @param site
	 *            the distribution site
	 */
	private void handleDependsOnChangeWhenCurrentValueIsEmpty(DistributionSite dbSite, DistributionSite site) {
		// With no dependencies left, only WAITING_FOR_DEPENDENCY titles are revisited. Offers
		// still wait while their referenced titles are undistributed; other titles go to
		// READY_FOR_DISTRIBUTION.
		List<DistributionSiteTitle> dstWaitForDep = getDistributionSiteTitlesBySiteAndStatus(dbSite.getId(),DistributionStatus.WAITING_FOR_DEPENDENCY);
		if(CollectionUtils.isEmpty(dstWaitForDep)) {
			return;
		}
		
		for (DistributionSiteTitle dst : dstWaitForDep) {
			boolean isOffer = isOfferTitle(dst);
			if (isOffer) {
				handleDependsOnChangeForOffer(site, dst);
			} else {
				updateStatusToReadyForDistWhenHandleDependsOn(dst);
			}
		}		
	}
	
	private void handleDependsOnChangeWhenCurrentValueIsNotOriginalSites(DistributionSite dbSite, DistributionSite site) {
		
		// Both ready and waiting titles are collected, because a new dependency can send a ready
		// title back to waiting.
		List<DistributionSiteTitle> dstReadyForDist = getDistributionSiteTitlesBySiteAndStatus(dbSite.getId(),DistributionStatus.READY_FOR_DISTRIBUTION);
		List<DistributionSiteTitle> dstWaitForDep = getDistributionSiteTitlesBySiteAndStatus(dbSite.getId(),DistributionStatus.WAITING_FOR_DEPENDENCY);
		
		//merge dst which need to handle when dependsOn property changes
		List<DistributionSiteTitle> dstNeedToHandle = new ArrayList<DistributionSiteTitle>();
		
		if (!CollectionUtils.isEmpty(dstReadyForDist)) {
			dstNeedToHandle.addAll(dstReadyForDist);
        }

		if(!CollectionUtils.isEmpty(dstWaitForDep)) {
			dstNeedToHandle.addAll(dstWaitForDep);
		}		
		
		for(DistributionSiteTitle dst : dstNeedToHandle){

			// Passing false reads the dependencies from the incoming, not yet saved site, filtered
			// to active sites. When nothing blocks, isWaitingForDependency also marks the row
			// READY in its own session.
			if (isWaitingForDependency(dst,site, false)) {
				updateStatusToWaitFoDepWhenHandleDependsOn(dst);
				continue;
            }
			
			boolean isOffer = isOfferTitle(dst);
			if (isOffer) {			
				handleDependsOnChangeForOffer(site, dst);
				continue;
			}
			
			updateStatusToReadyForDistWhenHandleDependsOn(dst);			
		}
	}	

	/**
	 * For offers the deciding condition is whether all referenced site titles are distributed, not
	 * the site dependencies.
	 */
	private void handleDependsOnChangeForOffer(DistributionSite site, DistributionSiteTitle dst){
		if (isWaitingForReferencedSiteTitles(dst)) {
			updateStatusToWaitFoDepWhenHandleDependsOn(dst);
		} else {
			updateStatusToReadyForDistWhenHandleDependsOn(dst);
		}
	}
	
	/**
	 * A title already waiting only gets its dependency timeout timer restarted. Otherwise its
	 * status, timer and aggregate status event all change.
	 */
	private void updateStatusToWaitFoDepWhenHandleDependsOn(DistributionSiteTitle dst){
		if (DistributionStatus.WAITING_FOR_DEPENDENCY.equals(dst.getStatus())) {
			DistTimeoutManager.getInstance().scheduleTimer(dst,SitesConfigurationUtil.getDistributionDependencyTimeOut());
			return;
		}

		logger.debug("will change status to WAITING_FOR_DEPENDENCY for siteTitle:" + dst.getTitle().getId());
		changeDistributionStatus(dst, DistributionStatus.WAITING_FOR_DEPENDENCY);
		DistTimeoutManager.getInstance().scheduleTimer(dst,SitesConfigurationUtil.getDistributionDependencyTimeOut());
		updateAggregatedDistributionStatus(dst);
	}
	
	/**
	 * Returns at once when the title is already READY_FOR_DISTRIBUTION, so no status write or
	 * aggregate event is produced.
	 */
	private void updateStatusToReadyForDistWhenHandleDependsOn(DistributionSiteTitle dst){
		if (DistributionStatus.READY_FOR_DISTRIBUTION.equals(dst.getStatus())) {
			return;
		}
		
		logger.debug("will change status to READY_FOR_DISTRIBUTION for siteTitle:"+ dst.getTitle().getId());

		changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
		updateAggregatedDistributionStatus(dst);	
	}
	
	private boolean isOfferTitle(DistributionSiteTitle dst){
		boolean isOffer = false;
		
	     // Asks the title manager about the local (site) title id, not the master.
	     isOffer = titleManager.isOffer(dst.getTitle().getId());
	       return isOffer;
	}
	
	
	@Override
	public SitePartner updateSitePartnerProperties(Site site ,SitePartner sitePartner) {
		
		return save(site, sitePartner);
	}
	
	/************************************************************
     *   
     * delete methods 
     *
     ************************************************************/

	/** The site copy is deleted by the site title manager, which holds the title side of the sites. */
	@Override
	public void deleteTitle(long localTitleId) {
		siteTitleManager.deleteTitle(localTitleId);
	}

	@Override
	public Map<Title, Exception> purgeSiteTitles(long masterTitleId) {
		// Returns, for each site title that could not be purged, the exception raised for it.
		return siteTitleManager.purgeSiteTitles(masterTitleId);
	}

	@Override
	public void delete(int siteId) {
		// A top-level delete passes no parent, so a shared tracking site is removed completely
		// instead of merely unlinked.
		delete(internalGetSite(siteId), null);
    }
	
	/**
	 * Steps run in a fixed order: associations are checked, timer jobs removed, the Elasticsearch
	 * sync flag checked, dependents refused, site titles deleted, then children are deleted
	 * recursively with this site as their parent. Partners, CIS data and graph entries follow, and
	 * the site row is deleted last. Any exception stops the steps that follow it.
	 */
	private void delete(Site site, Site parentSite) {
		// Check for rules, jobs and schedules associated with the site.
		validateSiteForDeletion(site);

		// Remove the site timer jobs associated with this site.
        List<Job>  timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, site.getId());
		// Timer jobs are deleted through the scheduler, which is a separate service from the
		// Hibernate session.
		if (timerJobs != null) {
        	for (Job timerJob : timerJobs) {
        		scheduler.delete(timerJob.getId());
        	}
        }		
		
		//Check if sync process is running on ES at the moment of deletion process
		checkElasticSearchSyncProcess(site);

		if(site.getType() == SiteType.DISTRIBUTION) {
			// Refuse deletion while other sites depend on this site.
			if (!sitesDepSvc.getImmediateDependentSites(site.getId()).isEmpty()) {
				throw new SiteManagementException("This site is a prerequisite site of site " + getSiteNamesBySiteIds(sitesDepSvc.getImmediateDependentSites(site.getId())) + ". Please remove the dependency from the dependent site and try again. ");
			}
			
			// Delete related DistributionSiteTitle data
			siteTitleManager.deleteDistributionSiteTitles(site.getId());
		}
		
		// Delete all children.
		if (site.getSiteChildren() != null) {
			// Each child is deleted with this site as parentSite. For a distribution site the
			// children are tracking sites, which lets a shared tracking site be unlinked instead
			// of deleted.
			for (Site childSite : site.getSiteChildren()) {
				delete(childSite, site);
			}
		}
		
		if(site.getType() == SiteType.TRACKING) {
			// If we're deleting a tracking site, delete its tracking titles as well as deleting the link with the distribution site.
			TrackingSite ts = (TrackingSite) site;
			// A tracking site shared by several distribution sites is only unlinked from the
			// parent being deleted and survives. Otherwise, including a direct delete with no
			// parent given, its tracking titles are removed for every parent.
			if (parentSite != null && ts.getParents().size() > 1) {
				// Tracking site is associated with multiple distribution sites, so we simply remove the link only if a parent is specified.
				logger.info("Dissociating tracking site: [" + site + "]" + " from site[" + parentSite.getId() + "]");
				// The shared tracking site is only unlinked from parentSite. The return skips
				// partner removal, the listener, the row delete and the cache eviction.
				dissociateTrackingSite(site.getId(), parentSite.getId());
				return;
			} else {
				// Tracking site is only associated with one distribution site, when deleted, remove the tracking site title.
				for (DistributionSite ds : ts.getParents()) {
					// A tracking site with one parent, or one deleted directly, loses its tracking
					// titles under every parent.
					siteTitleManager.deleteTrackingSiteTitles(site.getId(), ds.getId());
				}
			}
		} else {
			// Remove partner persons for the current site ID. 
			sitePartnerManager.deletePartnerForSite(site.getId());
		}
		
		// Delete CIS notification data
		if(site.getType() == SiteType.DISTRIBUTION) {
			// CIS data and the dependency graph entry exist only for distribution sites.
			deleteCisData(site);
			// Remove the site from the dependency graph
			sitesDepSvc.updateSitesGraph((DistributionSite) site, true);
		}
		
		// Delete the site.
		siteChangeListener.siteDeleted(site);
		logger.info("Deleting site: [" + site + "]");
		// The row delete is the last database step. The cache entry is removed only when the
		// transaction commits.
		getSession().delete(site);
		TransactionalRegister.getInstance().registerCommitCallback(t -> cacheService.delete(new SiteCachable(site)));
	}
	
	/**
	 * Before deleting a site,we need to check if elasticSearchSiteMapHaz status is in sync process.
	 * @param site
	 */
	private void checkElasticSearchSyncProcess(Site site) {
		// Cluster-wide map keyed by the site id as a string. Only an explicit TRUE blocks
		// deletion; a missing key or FALSE lets it proceed.
		Map<String, Boolean> elaticSearchSiteMapHaz = this.getHazelcastInstance().getMap("elaticSearchSiteMapHaz");
		Boolean status = elaticSearchSiteMapHaz.get(String.valueOf(site.getId()));
		if (Boolean.TRUE.equals(status)) {
			String errMsg = String.format("ElasticSearch sync is in progress for siteId: %d. ", site.getId());
			logger.error(errMsg);
			throw new SiteManagementException(errMsg);
		}
	}

	private void deleteCisData(Site site){
		try {
			// A CIS persistence failure is wrapped in SiteManagementException, which aborts the
			// rest of the deletion.
			cisManager.delete(site.getId());
		} catch (CISPersistenceException e) {
			logger.error("Fail to delete CIS Notification Data siteId :" + site.getId(), e);
			throw new SiteManagementException(e);
		}	
	}
	
	private void validateSiteForDeletion(Site site) {
		// One exception collects every kind of blocking association, so the caller sees rules,
		// jobs and schedules together instead of one at a time.
		EntitiesAssociatedException eaException = new EntitiesAssociatedException(site);

		// Get a list of rules associated with the site.
		checkIfRulesExistForTheSite(site, eaException);
		
		// Check for scheduled jobs associated with the site.
        List<Job> nonTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE, site.getId());
        // Non-timer jobs associated with the site block deletion. Timer jobs do not; delete
        // removes them afterwards.
        if (nonTimerJobs != null && !nonTimerJobs.isEmpty()) {
        	eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.JOBS);
        }

        // Check for schedules associated with non-tracking sites.
		if (site.getType() != SiteType.TRACKING) {
			// Partner schedules are counted only for logical and distribution sites, since
			// tracking sites have no partner person.
			if (sitePartnerManager.getSchedulesCountForSite(site.getId()) > 0) {
				eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.SCHEDULES);
			}			
		}
		
		// NOTE: We don't check for any distributed titles.

		if (eaException.hasEntities()) {
			throw eaException;
		}
	}

	private void checkIfRulesExistForTheSite(Site site, EntitiesAssociatedException eaException) {
		// Any rule set blocks deletion, but only TARGETING packages are listed by id. For example,
		// rule sets 4 (TARGETING), 7 (other) and 9 (TARGETING) give "Including targeting rule
		// set(s): 4,9"; with no targeting sets the detail is empty and RULES is still reported.
		Collection<ShallowRuleSet> ruleSets = ruleManager.getAllRuleSetsBySite(site.getId());
		if (!CollectionUtils.isEmpty(ruleSets)) {			
			List<Integer> ruleSetIdList = new ArrayList<Integer>();
			for (ShallowRuleSet rs : ruleSets) {
				// Get the list of targeting rule set ids.
				if(rs.packageName.equals("TARGETING")) {
					ruleSetIdList.add(rs.getRuleSetId());
				}
			}

			StringBuilder sb = new StringBuilder(50);
			if (!CollectionUtils.isEmpty(ruleSetIdList)) {
				sb.append("Including targeting rule set(s): ");
				sb.append(StringUtils.join(ruleSetIdList, ","));
			}
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.RULES, sb.toString());}
	}	
	
	/************************************************************
     *   
     * active/inactive methods 
     *
     ************************************************************/
	@Override
	public void activate(int siteId) {
		Site site = getSite(siteId);
		// Cascades to every descendant site. activateNoCascade changes only the site itself.
		setSiteActive(site, true, false);
	}

	@Override
	public void inactivate(int siteId) {
		Site site = getSite(siteId);
		setSiteActive(site, false, false);
	}

	/**
	 * With noCascade the recursion stops at this site. Otherwise the whole subtree is visited,
	 * because children are always called with noCascade false.
	 */
	private void setSiteActive(Site site, boolean isActive, boolean noCascade) {
		setCurrentSiteActive(site, isActive);
		if (!noCascade && site.getSiteChildren() != null) {			
			for (Site child : site.getSiteChildren()) {
				setSiteActive(child, isActive, false);
			}
		}
	}

	private void setCurrentSiteActive(Site site, boolean isActive) {
		// An unchanged flag returns at once: no save, no scheduler change, no ready-title push and
		// no listener event.
		if (site.isActive() == isActive) {
			return;
		}

		// Active/inactive the site.
		site.setActive(isActive);
		
		// Saved before the scheduler and listener work, so the cache callback registered by save
		// reflects the new flag.
		save(site);
		
		// If we have any timer distribution option site, then we need to shutdown/reactivate the schedule as well.
		if (site.getType() == SiteType.DISTRIBUTION) {
			DistributionSite distSite = (DistributionSite) site;
			if(distSite.getDistributionOption() == DistributionOption.TIMED) {
				setSchedulerActiveForTimerJob(isActive, distSite);
			}else if(distSite.getDistributionOption() == DistributionOption.AUTOMATIC && isActive){
				distributeReadyTitlesImmediatelySimply(distSite.getId() , null);
			}
			// Notify the cluster once the transaction is committed.
			TransactionalRegister.getInstance().registerCommitCallback("notifyClusterAfterActiveSite",t->sitesDepSvc.notifyCluster());
		}
		

		// The listener is called for every site whose flag actually changed, whatever the site
		// type.
		if (isActive) {
			siteChangeListener.siteActivated(site);
		} else {
			siteChangeListener.siteInactivated(site);
		}
	}

	/**
	 * Every timer job associated with the site is toggled, not only the first, though getTimerJob
	 * reads only the first.
	 */
	private void setSchedulerActiveForTimerJob(boolean isActive, DistributionSite distSite) {
		List<Job> siteTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
		if(siteTimerJobs != null) {
			for (Job siteTimerJob : siteTimerJobs) {
				scheduler.setActive(siteTimerJob.getId(),isActive);
			}
		}
	}
	
	/************************************************************
     *   
     * Others 
     *
     ************************************************************/
	
	@Override
	public Set<TemplateInfo> getDistributionTemplatesInfo() {
		return DistributionManager.getInstance().getDistributionTemplateInfos();
	}
	
	@Override
	public Set<String> getDistributionTemplateNames() {
		return DistributionManager.getInstance().getDistributionTemplateNames();
	}

	/**
	 * Orders the given sites by the reverse BFS(Breadth-first search) order of the dependency graph.
	 * @param siteIds - target sites
	 * @return The ordered set of site ids; sites not in the dependency graph come last, in input order.
	 */
	private Set<Integer> getSitesInDependencyOrder(List<Integer> siteIds) {

		// Picks the requested ids in reverse-BFS order and appends the ids missing from the graph
		// in input order. Example: targets [7,3,9] with reverse BFS [3,5,7] give [3,7,9]. The
		// LinkedHashSet also drops duplicate ids.
		Set<Integer> targetedDistSiteIds = new LinkedHashSet<Integer>(siteIds);

		// Get all sites by reverse BFS Order
		List<Integer> allDependencySites = sitesDepSvc.getAllSitesFromReverseBFSOrder();
		Set<Integer> orderedTargetingSiteIds = new LinkedHashSet<Integer>();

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
	
	@Override
	public Set<Site> target(long masterTitleId, List<Integer> siteIds) {
		// An empty request is rejected before any lookup.
		if (siteIds == null || siteIds.isEmpty()) {
			throw new IllegalArgumentException("siteIds list is null or empty. ");
		}
		
		Title masterTitle = siteTitleManager.getMasterTitle(masterTitleId);
		
		List<Integer> parentDistSiteIds = new ArrayList<Integer>(siteIds);
		
		// Logical sites are replaced by their distribution children before ordering.
		List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);

		// Get targeting sites by DAG order
		Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);

		// Sort sites in the dependency order and validate the target site.
		Set<Site> targetedDistSites = new LinkedHashSet<Site>();
		// Validation completes for all sites before anything is targeted. The first inactive or
		// non-distribution site throws, and nothing is sent.
		for (Integer siteId : orderedTargetingSiteIds) {
			Site site = internalGetSite(siteId);

			if (!site.isActive()) {
				throw new InactiveSiteException(site);
			}
			if (site.getType() != SiteType.DISTRIBUTION) {
				throw new SiteManagementException(String.format("Can target only to Distribution or Logical site. Given site: %d is of type: %s. ", siteId, site.getType()));
			}
			targetedDistSites.add(site);			
		}
		// The check guards the case where expansion leaves no sites, for example a logical site
		// with no children.
		if (!targetedDistSites.isEmpty()) {
			target(masterTitle, targetedDistSites);
		}
		return targetedDistSites;
	}

	@Override
	public TargetResult targetWithRules(long masterTitleId) {
		
		// Unlike target(long, List), inactive sites are returned separately instead of throwing,
		// and the site type is not checked.
		Title masterTitle = siteTitleManager.getMasterTitle(masterTitleId);
		
		// Call the rule service to get the sites to target.
		Set<Integer> siteIds = ruleExecHandler.getTargetedSites(masterTitle);
		
		Set<Site> activeDistSites = new LinkedHashSet<Site>();
		Set<Site> inactiveSites = new LinkedHashSet<Site>();
		// Loop through the site ids, and validate each.
		if (siteIds != null) {
			// A null rule result leaves both sets empty, and nothing is targeted.
			List<Integer> parentDistSiteIds = new ArrayList<Integer>(siteIds);
			List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);

			// Get targeting sites by DAG order
			Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);

			// Sort sites in the dependency order and validate the target site.
			for (Integer siteId : orderedTargetingSiteIds) {
				Site site = internalGetSite(siteId);

				if (site.isActive()) {
					activeDistSites.add(site);
				}
				else {
					inactiveSites.add(site);
				}
			}
		}
		// Only active sites are targeted. Inactive ones are reported back in TargetResult.
		if (!activeDistSites.isEmpty()) {
			target(masterTitle, activeDistSites);
		}

		return new TargetResult(activeDistSites, inactiveSites);
	}

	/**
	 * Logical sites are removed and their children appended at the end; other ids keep their
	 * place. Example: [2 (children 5,6), 8] gives [8,5,6]. getId returns an Integer, so remove
	 * drops that value rather than an index.
	 */
	private List<Integer> getParentAndChildSites(List<Integer> parentDistSiteIds) {
		List<Integer> allSitesToBeTargeted = new ArrayList<Integer>(parentDistSiteIds);
		
		for (Integer siteId : parentDistSiteIds) {
			Site site = internalGetSite(siteId);
			if(site.getType() != SiteType.LOGICAL) {
				continue;
			}
			allSitesToBeTargeted.remove(site.getId());
			if(site.getSiteChildren()!= null && !site.getSiteChildren().isEmpty()) {
				for(Site child: site.getSiteChildren()) {
					allSitesToBeTargeted.add(child.getId());
				}	
			}
		}
		return allSitesToBeTargeted;
	}
	
	/**
	 * Offers are targeted synchronously, site by site, through the site title manager. Any other
	 * title goes into one workflow control message with the "create" command that carries the
	 * master id and all site ids; a send failure becomes SiteManagementException.
	 */
	protected void target(Title masterTitle, Collection<Site> sites) {
		boolean isOffer = titleManager.isOffer(masterTitle);
		if (isOffer) {			
			for (Site site : sites) {				
				siteTitleManager.targetOffer(masterTitle.getId(), site.getId());
			}
			
		} else {		
			WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0103");
			message.setCommand(new WPCLCommand("create"));
			message.getPayload().putValue("titleId", String.valueOf(masterTitle.getId()));
			message.getPayload().putValue("siteIds", convertToCommaSeparatedListOfSiteIds(sites));
			try {
				WorkflowCreationSender.send(message);
				if (logger.isDebugEnabled()) {
					logger.debug("Sent WPCL message to create targeting WO: " + message);
				}
			} catch (Exception e) {
				throw new SiteManagementException(e);
			}
		}
	}
		
	/**
	 * Example: sites 3, 7 and 9 give "3,7,9". An empty collection gives "".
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

	@Override
	public void distribute(long siteTitleId) throws TitleValidationException { 
		// A user or system request, not one triggered by an upstream site title, so the status
		// check in validateDistributeRequest applies.
		distribute(siteTitleId, false); 
	}

	@Override
	public void distribute(long siteTitleId, boolean isTriggeredByUpstreamSiteTitle) throws TitleValidationException {
		// The owning distribution site is found from the site title id. A title outside any
		// distribution site is rejected.
		DistributionSite site = getAssociatedDistributionSite(siteTitleId);
		if (site == null) {
			throw new SiteManagementException("Title with the given id: " + siteTitleId + " is not associated with any Distribution Site. ");
		}

		distribute(site, siteTitleId, isTriggeredByUpstreamSiteTitle);
	}

	@Override
	public void requestToDistribute(long siteTitleId, boolean isTriggeredTargetByRefTitle)
			throws TitleValidationException {
		// On a partial-offer site, a request triggered by a referenced title waits until every
		// referenced title is DISTRIBUTED or FAILED. An offer with no referenced titles also
		// counts as not all distributed here. Waiting persists WAITING_FOR_DEPENDENCY and starts
		// the dependency timer.
		DistributionSite site = getAssociatedDistributionSite(siteTitleId);
		if (site == null) {
			throw new SiteManagementException(
					"Title with the given id: " + siteTitleId + " is not associated with any Distribution Site. ");
		}
		DistributionSiteTitle dstTitle = getDistributionSiteTitle(siteTitleId);
		boolean isOffer = titleManager.isOffer(siteTitleId);
		if (isOffer && Boolean.TRUE.equals(site.isPartialOfferDistribution()) && isTriggeredTargetByRefTitle) {
			if (!isAllRefTitleDistribute(dstTitle)) {
				logger.info(String.format(
						"skip distribute partial offer %d to site %d, since there is ref title have not distributed, will waiting for triggering by the ref title",
						siteTitleId, site.getId()));
				dstTitle.setStatus(DistributionStatus.WAITING_FOR_DEPENDENCY);
				getSession().saveOrUpdate(dstTitle);
				DistTimeoutManager.getInstance().scheduleTimer(dstTitle,
						SitesConfigurationUtil.getDistributionDependencyTimeOut());
				return;
			}
		}

		// Otherwise distribution proceeds as an ordinary request, without the upstream flag.
		distribute(siteTitleId);
	}

	protected void distribute(DistributionSite site, long siteTitleId, boolean isTriggeredByUpstreamSiteTitle) throws TitleValidationException {
		// Validate the distribution site is in active state.
		logger.info("Distributing site title " + siteTitleId + " for site " + site.getName());
		// An inactive site throws before any lookup of the site title.
		if (!site.isActive()) {
			throw new InactiveSiteException(site);
		}
		
		DistributionSiteTitle dst = getDistributionSiteTitle(site.getId(), siteTitleId);

		// When the site is offline, isSiteOffline has already moved the title back to
		// READY_FOR_DISTRIBUTION, and nothing more happens.
		if (isSiteOffline(dst)) {
			return;
		}
		
		// Throws for a missing site title or a status that does not allow a distribute request.
		validateDistributeRequest(site, siteTitleId, dst, isTriggeredByUpstreamSiteTitle);
		
		long t1=System.currentTimeMillis();
		
		Long distTitleId = dst.getTitle().getId();
		// The lock is a cluster-wide Hazelcast lock named by the site title id. If this thread
		// already holds it, the title is queued rather than re-entered. Once acquired, the lock
		// stays held on return and is released by the paths below or, after immediate
		// distribution, by the status-update callbacks.
		if ((!getDistributeTitleLock(distTitleId).isLockedByCurrentThread()) && getDistributeTitleLock(distTitleId).tryLock()) {
			logger.debug("Successful acquire distribution lock for site title " + distTitleId);

			try {
				boolean isOffer = titleManager.isOffer(siteTitleId);
				DistributionStatus destStatus;
				// The rule is picked in order: an upstream trigger on a partial-depends-on site
				// first, then an offer on a partial-offer site, else the general transition.
				if (isTriggeredByUpstreamSiteTitle && isPartialDependsOnDistribute(dst)) {
					destStatus = determineDestinationStatusForPartialDependsOn(dst, isOffer);
				} else if (isPartialOfferDistribute(dst)) {
					destStatus = determineDestinationStatusForOfferWithPartialDist(site, dst);
				} else {
					destStatus = determineDestinationStatus(isOffer, site, dst);
				}
				logger.debug("Current status is " + dst.getStatus() + ", destination status is " + destStatus
						+ ", for site title " + distTitleId);

				// No transition: the lock is released at once and any pending request for the
				// title is resubmitted.
				if (destStatus.equals(dst.getStatus())) {
					logger.info("Distribution status still keeps in " + dst.getStatus()
							+ " after attempting to move, no further action to proceed.");
					toReleaseDistributionLockAndTryReDistribute(distTitleId);
				} else {
					handleDestinationStatus(destStatus, site, dst);
				}
				long t2=System.currentTimeMillis();
				logger.info("Time to distribute "+ (isOffer ? "offer" : "title")+" - time: "+(t2-t1));
			} catch (Exception e) {
				logger.error("Catch exception while distribute title " + distTitleId
						+ ", then to release the distribution lock.");
				// Any exception releases the lock before it is rethrown, so a failed attempt never
				// leaves the title locked.
				toReleaseDistributionLockAndTryReDistribute(distTitleId);
				throw e;
			}
		} else {
			logger.info("There's already a distribution running now for site title " + distTitleId);
			//Add to Set and process it later.
			getTitlePendingForNextDistributeSet().add(distTitleId);
		}
	}

	/**
	 * Determine destination distribution status for partially distibuting
	 * upstream.
	 *
	 * @param dst
	 *            the distribution site title
	 * @param isOffer
	 *            true if the title is an offer
	 * @return the distribution status to be changed to
	 * @throws TitleValidationException
	 *             if any exceptions occurred during determination
	 */
	private DistributionStatus determineDestinationStatusForPartialDependsOn(DistributionSiteTitle dst,boolean isOffer) throws TitleValidationException {
		// With partial depends-on, an upstream trigger is enough for ordinary titles. Offers on
		// non-partial-offer sites still wait for all referenced titles.
		DistributionStatus destStatus;
		if (isOffer && !isPartialOfferDistribute(dst)) {
			destStatus = isWaitingForReferencedSiteTitles(dst) ? DistributionStatus.WAITING_FOR_DEPENDENCY
					: DistributionStatus.READY_FOR_DISTRIBUTION;
		} else {
			destStatus = DistributionStatus.READY_FOR_DISTRIBUTION;
		}
		return destStatus;
	}

	/**
	 * True only for an offer on a site whose partial-offer flag is TRUE. A null flag counts as
	 * false.
	 */
	private boolean isPartialOfferDistribute(DistributionSiteTitle distSiteTitle) throws TitleValidationException {
		boolean isOfferTitle = titleManager.isOffer(distSiteTitle.getTitle().getId());
		boolean isPartialSite = Boolean.TRUE.equals(distSiteTitle.getDistributionSite().isPartialOfferDistribution());
		if (isOfferTitle && isPartialSite) {
			return true;
		}
		return false;
	}

	private boolean isPartialDependsOnDistribute(DistributionSiteTitle distSiteTitle) {
		return Boolean.TRUE.equals(distSiteTitle.getDistributionSite().isPartialDependsOnDistribution());
	}

	/**
	 * Compares the stored detail number with the ordinal of DEPENDENCY_TIMEOUT, so a title that
	 * failed on that timeout is retried through the dependency check.
	 */
	private boolean isDistFailedForDependencyTimeout(DistributionSiteTitle dst) {
		if (dst.getStatus().isFailed()
				&& dst.getStatusDetail() == DistributionStatusDetail.DEPENDENCY_TIMEOUT.ordinal()) {
			return true;
		}
		return false;
	}

	@Override
	public void toReleaseDistributionLockAndTryReDistribute(Long siteTitleId) {
		// forceUnlock releases the lock whichever thread or member holds it. A title found in the
		// pending set is removed and resubmitted on the executor, outside this transaction.
		ILock distLock=getDistributeTitleLock(siteTitleId);
		if(distLock.isLocked()){
			distLock.forceUnlock();
		}
		if(getTitlePendingForNextDistributeSet().remove(siteTitleId)){
			// Distribute the pending title now that the lock is released.
			processorExecutor.submit(new TitleDistributionProcessor(Collections.singletonList(siteTitleId)));
		}
	}

	/**
	 * Validate the status of the given distribution site title is suitable for
	 * distribution, also validate the data in the given site title.
	 *
	 * @param distSite
	 *            the distribution site
	 * @param localTitleId
	 *            the site title id to validate
	 * @param dst
	 *            the distribution site title
	 * @param isTriggeredByUpstreamSiteTitle
	 *            true if the distribution is triggered by upstream site titles
	 */
	private void validateDistributeRequest(DistributionSite distSite, long localTitleId,
			DistributionSiteTitle dst, boolean isTriggeredByUpstreamSiteTitle) throws TitleValidationException {
		// A missing site title means the local title is not on this site.
		if (dst == null) {
			throw new SiteManagementException("No title exist with the given titleId: " + localTitleId + " in the given site: " + distSite.getId() + ". ");
		}
		
		// Requests triggered by upstream site titles skip the status check.
		if (isTriggeredByUpstreamSiteTitle) {
			// Upstream-triggered requests skip the status check, because they arrive while the
			// title waits in a status that user requests may not start from.
			return;
		}

		// Offers on partial-offer sites bypass the status check. Every other title needs a status
		// that allows a distribute request.
		if (!isPartialOfferDistribute(dst) && !dst.getStatus().allowDistributeRequest()) {
			logger.debug("Distributing site title " + localTitleId + " status is " + dst.getStatus());
			throw new SiteManagementException("Title must be in " + String.join(" or ", DistributionStatus.getStatusesAllowDistributionRequest())	+ " status to distribute.");
		}
	}

    /**
     * Determine destination distribution status for offer partial distribution.
     *
     * @param distSite
     *            the distribution site
     * @param dst
     *            the distribution site title
     * @return the distribution status to be changed to
     */
    private DistributionStatus determineDestinationStatusForOfferWithPartialDist(DistributionSite distSite,
            DistributionSiteTitle dst) {
        // In partial-offer mode the offer waits while site dependencies block or while no
        // referenced title is distributed yet. One distributed reference is enough.
        if(isWaitingForDependency(dst, distSite, true) || isWaitingForReferencedSiteTitles(dst, true)) {
            return DistributionStatus.WAITING_FOR_DEPENDENCY;
        } else {
            return DistributionStatus.READY_FOR_DISTRIBUTION;
        }
    }

	/**
	 * Determine destination distribution status.
	 *
	 * @param isOffer
	 *            true if the title is an offer
	 * @param distSite
	 *            the distribution site
	 * @param distSiteTitle
	 *            the distribution site title
	 * @return the distribution status to be changed to
	 */
	private DistributionStatus determineDestinationStatus(boolean isOffer, DistributionSite distSite, DistributionSiteTitle distSiteTitle) {
		// TARGETED and IN_PROGRESS first get a provisional status. Then a title that is waiting,
		// just computed as waiting, or failed on a dependency timeout is re-checked. Example: a
		// TARGETED offer becomes WAITING provisionally, then turns READY if its references and
		// dependencies are done.
		DistributionStatus currentStatus = distSiteTitle.getStatus();
		DistributionStatus nextStatus = distSiteTitle.getStatus();
		if (currentStatus.equals(DistributionStatus.TARGETED) || currentStatus.equals(DistributionStatus.IN_PROGRESS)) {
			nextStatus = tryTransitFromTemporaryStatus(isOffer, distSite);
		}
		if (currentStatus.equals(DistributionStatus.WAITING_FOR_DEPENDENCY)
				|| nextStatus.equals(DistributionStatus.WAITING_FOR_DEPENDENCY)
				|| isDistFailedForDependencyTimeout(distSiteTitle)) {
			nextStatus = tryTransitFromWaitingForDependency(isOffer, distSite, distSiteTitle);
		}

		return nextStatus;
	}

	/**
	 * A non-offer with no active depends-on site is ready at once. Offers always come out waiting
	 * here and are resolved by the re-check that follows.
	 */
	private DistributionStatus tryTransitFromTemporaryStatus(boolean isOffer, DistributionSite distSite) {
		// Filter only active depend sites by setting isActive = true.
		if (!isOffer && CollectionUtils.isEmpty(
				sitesDepSvc.getImmediateDependOnSites(distSite.getId(), true))) {
			return DistributionStatus.READY_FOR_DISTRIBUTION;
		} else {
			return DistributionStatus.WAITING_FOR_DEPENDENCY;
		}
	}

	private DistributionStatus tryTransitFromWaitingForDependency(boolean isOffer, DistributionSite distSite,
			DistributionSiteTitle dst) {
		// The offer check runs first. isWaitingForDependency with true reads active dependencies
		// from the service and may mark the row READY in its own session.
		if (isOfferWaitingForReferenceTitles(isOffer, dst) || isWaitingForDependency(dst, distSite, true)) {
			return DistributionStatus.WAITING_FOR_DEPENDENCY;
		}
		return DistributionStatus.READY_FOR_DISTRIBUTION;
	}

	private boolean isOfferWaitingForReferenceTitles(boolean isOffer, DistributionSiteTitle dst) {
		if (isOffer && isWaitingForReferencedSiteTitles(dst)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * READY on an AUTOMATIC site starts distribution at once, and the lock held by this thread
	 * passes its check. Any other destination is stored, gets a timer if waiting, and releases the
	 * lock.
	 */
	private void handleDestinationStatus(DistributionStatus destStatus, DistributionSite distSite,DistributionSiteTitle siteTitle) {
		if (destStatus.equals(DistributionStatus.READY_FOR_DISTRIBUTION)
				&& distSite.getDistributionOption().equals(DistributionOption.AUTOMATIC)) {
			distributeImmediately(siteTitle);
		} else {
			changeDistributionStatus(siteTitle, destStatus);
			if (destStatus.equals(DistributionStatus.WAITING_FOR_DEPENDENCY)) {
				DistTimeoutManager.getInstance().scheduleTimer(siteTitle,SitesConfigurationUtil.getDistributionDependencyTimeOut());
			}
			toReleaseDistributionLockAndTryReDistribute(siteTitle.getTitle().getId());
			updateAggregatedDistributionStatus(siteTitle);
		}
	}

	/**
	 * Non-failure statuses carry the NO_ERR failure info.
	 */
	private void changeDistributionStatus(DistributionSiteTitle dst, DistributionStatus distStatus) {
	    changeDistributionStatus(dst, distStatus, DistributionFailureInfo.NO_ERR);
	}
	
	/**
	 * FAILED records the failure info and then prefers the fixed reason mapped from the status
	 * detail. The status is set before the Elasticsearch document is written from the entity's
	 * fields, and an Elasticsearch failure is only logged.
	 */
	private void changeDistributionStatus(DistributionSiteTitle dst, DistributionStatus distStatus, DistributionFailureInfo failureInfo) {
	    if(distStatus == DistributionStatus.FAILED) {
	        dst.updateDistributionFailureInfo(failureInfo);
            fillFixedFailureReason(dst, failureInfo.getFailureReason());
	    }
		dst.setStatus(distStatus);
		updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(), 
	                    dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail(), dst.getFailureReason());
	}
	
	/**
	 * A fixed reason mapped from the detail takes precedence over the reason passed in.
	 */
	private void fillFixedFailureReason(DistributionSiteTitle dst, String failureReason) {
	    String fixedFailureReason = DistributionStatusDetail.mapFixFailureReason(dst.getStatusDetail());
	    dst.setFailureReason(fixedFailureReason != null ? fixedFailureReason : failureReason);
	}

	private boolean isWaitingForReferencedSiteTitles(DistributionSiteTitle siteOffer) {
		return isWaitingForReferencedSiteTitles(siteOffer, false);
	}

	/**
	 * Counts referenced site titles that are DISTRIBUTED. Partial mode waits only while that count
	 * is zero; otherwise it waits while the count is below the number of distinct references.
	 * Example: references [11,12,12] make 2 distinct; a count of 1 waits normally but not in
	 * partial mode. No references never waits.
	 */
	private boolean isWaitingForReferencedSiteTitles(DistributionSiteTitle siteOffer,
			Boolean enablePartialOfferDistribution) {
		boolean isWaiting = false;
		Long offerTitleId = siteOffer.getTitle().getId();
		if (logger.isDebugEnabled()) {
			logger.debug("Checking for Reference Site Titles status for offer title " + offerTitleId);
		}
		try {
			List<Long> referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
			if (referencedSiteTitleIds != null && !referencedSiteTitleIds.isEmpty()) {
				Set<Long> referencedSiteTitleIdSet = new HashSet<>(referencedSiteTitleIds);
				Set<DistributionStatus> status = new HashSet<>(1);
				status.add(DistributionStatus.DISTRIBUTED);

				Long titleCount = siteTitleManager.getRefSiteTitleCountByOfferSiteTitleAndDistStatus(offerTitleId,
						status);
				if (Boolean.TRUE.equals(enablePartialOfferDistribution)) {
					if (titleCount <= 0) {
						isWaiting = true;
					} else {
						isWaiting = false;
					}
				} else if (titleCount < referencedSiteTitleIdSet.size()) {
					// Not all referenced site titles are distributed yet.
					isWaiting = true;
				} else {
					isWaiting = false;
				}
			}
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e);
		}
		return isWaiting;
	}

	/**
	 * DISTRIBUTED and FAILED both count as finished. Returns true only when the count reaches the
	 * number of distinct references; with no references it stays false.
	 */
	private boolean isAllRefTitleDistribute(DistributionSiteTitle siteOffer) {
		boolean isAllRefDistribute = false;
		Long offerTitleId = siteOffer.getTitle().getId();
		try {
			List<Long> referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
			if (referencedSiteTitleIds != null && !referencedSiteTitleIds.isEmpty()) {
				Set<Long> referencedSiteTitleIdSet = new HashSet<>(referencedSiteTitleIds);
				Set<DistributionStatus> status = new HashSet<>(2);
				status.add(DistributionStatus.DISTRIBUTED);
				status.add(DistributionStatus.FAILED);

				Long titleCount = siteTitleManager.getRefSiteTitleCountByOfferSiteTitleAndDistStatus(offerTitleId,
						status);
				if (titleCount < referencedSiteTitleIdSet.size()) {
					isAllRefDistribute = false;
				} else {
					isAllRefDistribute = true;
				}
			}
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e);
		}
		return isAllRefDistribute;
	}

	/**
	 * Used only in the error message of validateTitleforDistribution. It lists referenced titles
	 * whose site title is not DISTRIBUTED.
	 */
	private List<Long> getListOfWaitingReferencedTitles(Long offerTitleId) {
		List<Long> waitingReferencedTitles = new ArrayList<>(); 
		try {
			List<Long> referencedSiteTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
			for(Long refSiteTitleId : referencedSiteTitleIds) {
				DistributionSiteTitle siteTitle = getDistributionSiteTitle(refSiteTitleId);
				if(siteTitle.getStatus() != DistributionStatus.DISTRIBUTED) {
					waitingReferencedTitles.add(siteTitle.getTitle().getId());
				}
			}				
		} catch (TitleValidationException e) {
		    throw new SiteManagementException(e);
		}
		return waitingReferencedTitles;
	}

	/**
	 * Waits until any one upstream site title is DISTRIBUTED. An empty list returns true, but the
	 * caller has already returned false for an empty list.
	 */
	private boolean isWaitingForDependencyWhenEnablePartialDependsOn(List<Long> siteTitleIds) {
		boolean isWaiting = true;
		for (Long siteTitleId : siteTitleIds) {
			DistributionSiteTitle dependOnSiteTitle = getDistributionSiteTitle(siteTitleId);
			if (dependOnSiteTitle.getStatus() == DistributionStatus.DISTRIBUTED) {
				logger.debug("partialDependsOnDistribution is enabled for site, " + "upstream site title "
						+ dependOnSiteTitle.getTitle().getId() + "is distributed");
				isWaiting = false;
				break;
			}
		}
		return isWaiting;
	}
	
	/**
	 * Checks whether the site title still has to wait for its depends-on site titles;
	 * if not, marks it ready for distribution.
	 * 
	 * @param dst
	 *            the distribution site title
	 * @param distSite
	 *            the distribution site
	 * @param getDependsOnSitesFromDB
	 *            true to read the depends-on sites from the dependency service
	 * @return true if it is waiting for the dependencies
	 */
	private boolean isWaitingForDependency(DistributionSiteTitle dst,DistributionSite distSite,boolean getDependsOnSitesFromDB) {
		// Besides answering, this method marks the row READY_FOR_DISTRIBUTION when nothing blocks,
		// so callers that later set READY find the status already changed.
		logger.debug("Check : Waiting for Dependency");
		Long masterTitleId = dst.getTitle().getOriginalId();
		logger.debug("master title Id ="+ masterTitleId);
		List<Integer> activeSiteIds = new ArrayList<Integer>();
		// True asks the dependency service for active depends-on sites. False filters the site
		// object's own list to active sites with a query.
		if(getDependsOnSitesFromDB) {
			activeSiteIds = sitesDepSvc.getImmediateDependOnSites(distSite.getId(), true);
		} else {
			List<Integer> siteIds = distSite.getDependsOnSites();
			activeSiteIds = getDistributionSiteIdsInActive(siteIds);
		}
		logger.info("get list of active dependent sites: "+ activeSiteIds);
		// No active upstream site means no wait.
		if(CollectionUtils.isEmpty(activeSiteIds)) {
			logger.debug("return false since active dependent site list is empty");
			return false;
		}
		// Upstream copies are the site titles of the same master title on the active depends-on
		// sites.
		List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId,activeSiteIds);
		logger.debug("Site Title:" +dst.getTitle().getId()+ " , child title Ids:" + siteTitleIds );
		if (CollectionUtils.isEmpty(siteTitleIds)) {
			logger.debug("return false since dependent site title list is empty");
			return false;
		}

		boolean isWaiting = false;
		// A separate session loads the row with LockOptions.UPGRADE, a pessimistic row lock, and
		// is always closed in finally.
		Session sess = getNewSession();
		try {
			DistributionSiteTitle curDst = sess.load(DistributionSiteTitle.class, dst.getId(),
					LockOptions.UPGRADE);

			String siteTitleOriginalVersion = dst.getTitle().getOriginalVersion();
			logger.debug("Master Title version for parent site's site title " + dst.getTitle().getId() + " is "
					+ siteTitleOriginalVersion);

			// Without partial depends-on, the title waits while any upstream copy is not
			// DISTRIBUTED or was built from a newer master version. Example: this title at version
			// "3" with an upstream DISTRIBUTED at "4" waits; at "3" it proceeds. Version strings
			// must parse as integers.
			if (!Boolean.TRUE.equals(distSite.isPartialDependsOnDistribution())) {
				for (Long siteTitleId : siteTitleIds) {
					DistributionSiteTitle dependOnSiteTitle = getDistributionSiteTitle(siteTitleId);
					logger.debug("DistributionStatus: " + dependOnSiteTitle.getStatus() + " siteTitleOriginalVersion: "
							+ siteTitleOriginalVersion + " OriginalVersion: "
							+ dependOnSiteTitle.getTitle().getOriginalVersion());
					if (dependOnSiteTitle.getStatus() != DistributionStatus.DISTRIBUTED
							|| Integer.valueOf(siteTitleOriginalVersion) < Integer
							.valueOf(dependOnSiteTitle.getTitle().getOriginalVersion())) {
						logger.debug("Condition for waiting for dependency satisfied for upstream site title "
								+ dependOnSiteTitle.getTitle().getId() + ", downstream site title "
								+ dst.getTitle().getId() + " should continue waiting");
						isWaiting = true;
						break;
					}
				}
			} else {
				// Partial depends-on proceeds as soon as any one upstream copy is DISTRIBUTED.
				isWaiting = isWaitingForDependencyWhenEnablePartialDependsOn(siteTitleIds);
			}
			logger.debug("IsWaiting is set to " + isWaiting);
			if (!isWaiting) {
				logger.debug("Changing from WAITING_FOR_DEPENDENCY to READY_FOR_DISTRIBUTION for site title:"+ curDst.getTitle().getId());
				curDst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
				sess.saveOrUpdate(curDst);
			}
		} finally {
			if (sess != null) {
				sess.close();
			}
		}
		return isWaiting;
	}
	
	/**
	 * Returns an empty list without a query, so no empty IN clause is ever built.
	 */
	private List<Integer> getDistributionSiteIdsInActive(List<Integer> siteIds) {
		if (CollectionUtils.isEmpty(siteIds)) {
			return new ArrayList<Integer>();
		}
		
		String queryStr = "SELECT id FROM DistributionSite WHERE id in (:siteIds) AND active = true";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameterList(SITE_IDS,siteIds);
		return query.list();
	}

	/**
	 * Get siteTitleIds from master titleId and dependsOn sites ids
	 * 
	 * @param masterTitleId
	 *            - master title id
	 * @param siteIds
	 *            - dependence siteIds
	 * @return return siteTitleIds
	 */
	@SuppressWarnings("unchecked")
	private List<Long> getSiteTitlesByMasterTitleId(Long masterTitleId, List<Integer> siteIds) {
		// The set removes duplicate site ids before the IN clause is bound.
		Set<Integer> siteIdsSet = new HashSet<>(siteIds);
		return getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, siteIdsSet);
	}

	@Override
	public void distributeReadyTitlesImmediately(int siteId) {
		// A null waiting list means every ready title of the site.
		distributeReadyTitlesImmediately(siteId, null);
	}

	/**
	 * Throws for an inactive site before submitting. The processor runs asynchronously, outside
	 * the caller's transaction.
	 */
	private void distributeReadyTitlesImmediately(int siteId, List<Long> waitingList) {
		DistributionSite distSite = getDistributionSite(siteId);
		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}
		
		this.processorExecutor.submit(new ImmediatelyDistributeReadyTitlesProcessor(siteId, waitingList));
		logger.info("Scheduled distribution of ready titles of site: " + siteId);
	}
	
	/**
	 * Same as above but skips the site lookup and the active check; callers use it only where the
	 * site is known to be active.
	 */
	private void distributeReadyTitlesImmediatelySimply(int siteId , List<Long> waitingList) {			
		this.processorExecutor.submit(new ImmediatelyDistributeReadyTitlesProcessor(siteId, waitingList));
		logger.info("Scheduled distribution of ready titles of site: " + siteId);
	}

	@Override
	public void distributeImmediately(long localTitleId) {
	    distributeImmediately(localTitleId, null);
	}
	
	@Override
    public void distributeImmediately(long localTitleId, Map<String, String> distConfParams) {
		// SiteManagementException passes through unchanged. Any other exception is logged and
		// wrapped with the local title id.
		try {
			DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
			if (dst == null) {
				logger.error("No DistributionSiteTitle found by localTitleId : " + localTitleId);
				throw new SiteManagementException("No title exist with the given titleId: " + localTitleId + ". ");
			}

	        distributeImmediately(dst, distConfParams);
			logger.info("Finished immediate distribution of localTitleId: " + localTitleId);
		} catch (SiteManagementException sme) {
			throw sme;
		}
		catch (Exception e) {
			String errImmediateDist = String.format("Failure in immediate distribution of localTitleId %d. ", localTitleId);
			logger.error(errImmediateDist, e);
			throw new SiteManagementException(errImmediateDist, e);
		}
	}

	@Override
	public void distributeImmediately(int siteId, List<Long> localTitleIds) {
		// Both the list and the site are validated synchronously, so bad input fails the caller
		// instead of the background task.
		if (localTitleIds == null) {
			throw new IllegalArgumentException("localTitleIds cannot be null. ");
		}
	
		DistributionSite distSite = getDistributionSite(siteId);
		validateDistributionSiteforDistribution(distSite);

		this.processorExecutor.submit(new ImmediatelyDistributeTitlesProcessor(siteId, localTitleIds));
		logger.info("Scheduled distribution of titles of site: " + siteId);
	}
	
	@Override
	public void validateDistributionSiteforDistribution(Site distSite) {
		if (distSite == null) {
			throw new SiteManagementException("No distribution site with given id exists. ");
		}

		if (distSite.getType() != SiteType.DISTRIBUTION) {
			throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Distribution Site. ", distSite.getId()));
		}
		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}
	}

	@Override
	public void validateTitleforDistribution(DistributionSiteTitle dst, long localTitleId, int siteId) {
		if (dst == null) {
				throw new SiteManagementException(String.format("No title exist with the given titleId: %d in the given site: %d. ", localTitleId, siteId));
			} else if (dst.getStatus() != DistributionStatus.TARGETED && dst.getStatus() != DistributionStatus.IN_PROGRESS) {
				boolean isOffer;
				isOffer = titleManager.isOffer(localTitleId);
				if (isOffer && dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY) {
					throw new SiteManagementException("Cannot distribute offer title: " + localTitleId
							+ ", referenced site titles " + getListOfWaitingReferencedTitles(localTitleId)
							+ " are not distributed successfully. ");
				}
		} else {
			throw new SiteManagementException(String.format("Cannot distribute title: %d, status is: %s. ", localTitleId, dst.getStatus()));
		}
	}

	@Override
	public void distributeImmediately(DistributionSiteTitle dst) {
        distributeImmediately(dst, null);
	}
	
	@Override
	public void distributeImmediately(DistributionSiteTitle dst, Map<String, String> distConfParams) {
		// Sets IN_PROGRESS, starts the alert timer, retargets tracking sites and updates search
		// and aggregate status. The actual DistributionManager call runs only after commit. The
		// title lock stays held; a later status update releases it through its commit or rollback
		// callback.
		Title title = dst.getTitle();
		Long titleId = title.getId();

		if(isSiteOffline(dst)) {
			return;
		}
		
		// Succeeds if the lock is free or already held by this thread, as it is when called from
		// distribute through handleDestinationStatus.
		if (getDistributeTitleLock(titleId).tryLock()
				|| getDistributeTitleLock(titleId).isLockedByCurrentThread()) {
			// Able to acquire the lock in the case of Immediate Distribution and start distributing.
		} else {
			//Lock not acquired. Some title is undergoing distribution. Process when current is done.
			logger.info("There's already a distribution running now for site title " + titleId);
			// Another distribution of the title is running, so the request is queued and
			// resubmitted when that lock is released.
			getTitlePendingForNextDistributeSet().add(titleId);			
			return;
		}
		
		// update distribution status to IN_PROGRESS
		SiteStatusCollection statuses = new SiteStatusCollection();
		dst.setStatus(DistributionStatus.IN_PROGRESS);
		dst.setDistributedVersion(title.getVersion());
		DistributionSite distSite = dst.getDistributionSite();
		int siteId = distSite.getId();
		statuses.setDistributionStatus(siteId, dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail(), "");
		
		// Start the alert timer for the Distribution.
		DistTimeoutManager.getInstance().scheduleTimer(dst, dst.getDistributionSite().getAlertDelayPeriod());
		
		// Target the title in any tracking sites associated with the distribution site.
		updateTrackingSiteTitleStatusToTargeted(dst, titleId, statuses, distSite);
		// Search and aggregate updates are queued before the distribution starts. The aggregate
		// event itself is sent after commit.
		updateSiteTitleStatusesInElasticSearch(titleId, statuses);
		updateAggregatedDistributionStatus(dst);

		logger.info("Distributing Title: " + dst); 
		
		// Find resource connection string
		String resourceConnectionString = null;
		// The first associated resource with a non-blank URL is used. With none, the connection
		// string stays null.
		if (distSite.getAssociatedResources() != null && !distSite.getAssociatedResources().isEmpty()) {
			for (AssociatedResource resource : distSite.getAssociatedResources()) {
				resourceConnectionString = getResourceConnectionString(resource.getResourceId());
				if (StringUtils.isNotBlank(resourceConnectionString)) {
					break;
				}
			}
		}
		
		String distributionTemplateName = distSite.getDistTemplateName();
		
		// Caller-supplied parameters take precedence. Otherwise the site's map is copied, so later
		// changes to the site do not reach the deferred call, or null when the site has none.
		if (distConfParams == null || distConfParams.isEmpty()) {
			Map<String, String> requiredTemplateVariables = distSite.getDistConfParams();
            distConfParams = requiredTemplateVariables !=null ? new HashMap<>(requiredTemplateVariables) : null;
        }
		
		// Directly call the Distribution Manager with all the required parameters.
		String finalResourceConnectionString = resourceConnectionString;
		Map<String, String> finalDistConfParams = distConfParams;
		// Runs only after commit, so the IN_PROGRESS status is stored before distribution begins.
		// On rollback distribution is never started and the lock stays held.
		TransactionalRegister.getInstance().registerCommitCallback(t -> DistributionManager
				.getInstance().distribute(siteId, titleId, distributionTemplateName, finalResourceConnectionString, finalDistConfParams));
	}

	@Override
	public Map<String, String> getDistSiteConfParams(int siteId) {
	    // Returns a copy the caller may modify, or an empty map when the site has no parameters.
	    DistributionSite distributionSite = getDistributionSite(siteId);
	    Map<String,String> confParams = distributionSite.getDistConfParams();
	    return confParams != null ? new HashMap<>(confParams) : new HashMap<>();
    }

	/**
	 * Existing tracking rows are reset to TARGETED and missing ones are created. Every child is
	 * cast to TrackingSite.
	 */
	private void updateTrackingSiteTitleStatusToTargeted(DistributionSiteTitle dst, Long titleId, SiteStatusCollection statuses, DistributionSite distSite) {
		Collection<? extends Site> trackingSites = distSite.getChildren();
		if (trackingSites != null) {
			for (Site s : trackingSites) {
				TrackingSite ts = (TrackingSite) s;
				TrackingSiteTitle tst = getTrackingSiteTitle(titleId, ts.getId());
				if (tst != null) {
					tst.setStatus(TrackingStatus.TARGETED);
				} else {
					tst = new TrackingSiteTitle(ts, dst.getTitle(), TrackingStatus.TARGETED);
					getSession().saveOrUpdate(tst);
				}
				statuses.addTrackingSiteStatus(s.getId(), TrackingStatus.TARGETED.toString() ,tst.getStatusUpdatedTime());
			}
		}
	}
	
	private String getResourceConnectionString(Long resourceId) {
		// Returns the resource URL, or null when the resource is unknown.
		Resource resource = ResourceAndTemplateUtils.getResource(resourceId);
		if (resource != null) {
			return resource.getUrl();
		}
		return null;
	}	

	@Override
	public void updateDistributionStatusFailed(long localTitleId, DistributionStatusDetail detail) {
	    // A FAILED update with a status detail and no reason text. A mapped fixed reason is
	    // applied in changeDistributionStatus.
	    updateDistributionStatus(localTitleId, DistributionStatus.FAILED, new DistributionFailureInfo(detail, null), null);
	}
	
	@Override
	public void updateDistributionStatusInProgress(long localTitleId) {
        updateDistributionStatus(localTitleId, DistributionStatus.IN_PROGRESS, DistributionFailureInfo.NO_ERR, null);
    }
	
	@Override
	public void updateDistributionStatus(long localTitleId, DistributionStatus status) {
		// A null source makes sendProgressItemForDistributed use the site as source and the
		// timeout description for FAILED.
		updateDistributionStatus(localTitleId, status, (ITitleActionSource) null);
	}

	@Override
	public void updateDistributionStatus(DistributionSiteTitle siteTitle, DistributionStatus status) {
		// Only IN_PROGRESS is accepted. This path writes the status without the lock callbacks,
		// validation or aggregate event of the private overload.
		if (status != DistributionStatus.IN_PROGRESS) {
			throw new RuntimeException("Status cannot be requested to be set to anything other than: "
					+ DistributionStatus.IN_PROGRESS + " | Requested to set to: " + status);
		}
		changeDistributionStatus(siteTitle, status);
	}

	@Override
    public void updateDistributionStatus(long localTitleId, DistributionStatus status, ITitleActionSource source) {
        updateDistributionStatus(localTitleId, status, DistributionFailureInfo.NO_ERR, source);
    }

	
	@Override
    public void updateDistributionStatusFailed(long localTitleId, DistributionFailureInfo failureInfo, ITitleActionSource source) {
        updateDistributionStatus(localTitleId, DistributionStatus.FAILED, failureInfo, source);
    }
    
    private void updateDistributionStatus(long localTitleId, DistributionStatus status, DistributionFailureInfo failureInfo, ITitleActionSource source) {
        DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
        if (dst == null) {
            throw new SiteManagementException("No title found with id: " + localTitleId + " in any Distribution Site. ");
        }
        // Both callbacks are registered before the remaining checks, so the timer is cancelled and the title
        // lock released whether the transaction commits or rolls back. The same happens when the
        // update is later skipped as unchanged, pending or ignored.
        TransactionalRegister.getInstance().registerCommitCallback(t -> reTriggerTitleDistribution(dst, status));
        TransactionalRegister.getInstance().registerRollbackCallback(t -> reTriggerTitleDistribution(dst, status));
        logger.info("Updating distribution status for title " + localTitleId + " with distribution status " + status + ", current status is: " + dst.getStatus());
        long t1=System.currentTimeMillis();
        // A title queued for redistribution skips this update. The commit or rollback callback
        // above releases the lock, which resubmits it.
        if(getTitlePendingForNextDistributeSet().contains(localTitleId)) {
            return;
        }

        // Returns silently for an unchanged or ignored update and throws for a disallowed one.
        if (!isValidUpdateRequest(dst, status, failureInfo)) {
            return;
        }

        // Only after validation does the status change, and history and aggregate updates follow.
        doUpdateDistributionStatus(dst, status, failureInfo, source);

        long t2=System.currentTimeMillis();
        logger.info("Time to update distribution status - time: "+(t2-t1));
        
        // Emits one metric line per DISTRIBUTED update. Site "News" with id 12 gives
        // "application-metrics.cms-web.titles_distributed_site.News_12 1 <millis>".
        if(status == DistributionStatus.DISTRIBUTED && dst.getDistributionSite() != null && dst.getDistributionSite().getId() != null){
        	StringBuilder sb = new StringBuilder(TITLES_DISTRIBUTED_BY_SITE);
			sb.append(".").append(dst.getDistributionSite().getName()).append("_").append(dst.getDistributionSite().getId())
				.append(" 1 ").append(System.currentTimeMillis());
			METRICS_LOGGER.info(sb.toString());
        }

		// The downstream site titles on dependent sites and the offers referencing this content
		// are computed now, but distributed only after commit.
		if (status == DistributionStatus.DISTRIBUTED) {
			List<Long> allDependenciesSiteTitleIds = getDependencySiteTitleIds(dst);
			List<Long> allDependenciesOfferTitleIds = getDependentOfferSiteTitleIds(dst.getTitle().getId());
			if (!CollectionUtils.isEmpty(allDependenciesSiteTitleIds)
					|| !CollectionUtils.isEmpty(allDependenciesOfferTitleIds)) {
				TransactionalRegister.getInstance().registerCommitCallback(t -> triggerDependenciesDistribution(
						allDependenciesSiteTitleIds, allDependenciesOfferTitleIds));
			}

		}
    }
    
    private boolean isValidUpdateRequest(DistributionSiteTitle dst, DistributionStatus status, DistributionFailureInfo failureInfo) {
        // Checks run in order: a disallowed target throws, an unchanged status returns false,
        // IN_PROGRESS must come from an allowed status, and a current status that ignores direct
        // updates returns false.
        if (!status.allowDirectUpdate()) {
            throw new SiteManagementException("Status cannot be requested to be set to anything other than: " + String.join(" and ", DistributionStatus.getStatusesAllowDirectUpdate()) + " | Requested to set to: " + status + ". ");
        }
        if (!dst.isDistributionStatusChanged(status, failureInfo)) {
            // Distribution status already set, don't need to reset again, just return.
            logger.info("Current Status is already in " + status + ", don't need to update again.");
            return false;
        }
        
        if (status.equals(DistributionStatus.IN_PROGRESS) && !dst.getStatus().allowDirectUpdateToInProgress()) {
            throw new SiteManagementException("Only Statuses " + String.join(" or ", DistributionStatus.getStatusesAllowDirectUpdateToInProgress()) + " can be requested to be set to " + DistributionStatus.IN_PROGRESS + ". " +
                    "| Current status is: " + dst.getStatus() + ". ");
        }
        
        if(dst.getStatus().shouldIgnoreDirectUpdate()) {
            logger.info("Ignoring distribution status update for [local title id: " + dst.getTitle().getId() + 
                    " | site id: " + dst.getDistributionSite().getId() + " | status: " + status + "] " + 
                    "Reason: Title must have got retargeted. Title is in status: " + dst.getStatus());
            return false;
        }
        
        return true;
    }
    
    /**
     * History is written only for the terminal statuses FAILED and DISTRIBUTED. The aggregate
     * event is queued for every status change.
     */
    private void doUpdateDistributionStatus(DistributionSiteTitle dst, DistributionStatus newStatus, DistributionFailureInfo failureInfo, ITitleActionSource source) {
        changeDistributionStatus(dst, newStatus, failureInfo);

        if(newStatus == DistributionStatus.FAILED || newStatus == DistributionStatus.DISTRIBUTED) {
            sendProgressItemForDistributed(dst, newStatus, source);
        }
        updateAggregatedDistributionStatus(dst);
    }

    /**
     * The alert or dependency timer is cancelled only for terminal statuses. Retry attempts are
     * cleared only on success, so failures keep their count for DistributionRetry.
     */
    private void cancelDestRetryAndTimer(DistributionSiteTitle dst, DistributionStatus newStatus) {
        if (newStatus == DistributionStatus.FAILED || newStatus == DistributionStatus.DISTRIBUTED) {
            // Cancel timer only when the error is notified or successfully distributed.
            DistTimeoutManager.getInstance().cancelTimer(dst);
            if (newStatus == DistributionStatus.DISTRIBUTED) {
                DistributionRetry.getInstance().removeSiteTitleAttempts(dst.getTitle().getId());
            }
        }
    }

    /**
     * DISTRIBUTED uses the success text. FAILED with a source uses the failed text. FAILED without
     * a source uses the timeout text, with a source built from the site's entity type, an empty
     * name and the site id.
     */
    private void sendProgressItemForDistributed(DistributionSiteTitle dst, DistributionStatus newStatus, ITitleActionSource source) {
        boolean isDistributed = (newStatus == DistributionStatus.DISTRIBUTED);

        String description = isDistributed ? TITLE_HISTORY_DESCRIPTION_DIST_SUCCESS : TITLE_HISTORY_DESCRIPTION_DIST_FAILD;
        if (source == null) {
            source = new TitleActionSource(ASSOCIATED_ENTITY_TYPE_SITE, "", Integer.toString(dst.getDistributionSite().getId()));
            if (!isDistributed) {
                description = TITLE_HISTORY_DESCRIPTION_DIST_TIMEOUT;
            }
        }

        ProgressManager.newInstance().updateStatus(dst.getTitle().getId(),
                null, "DISTRIBUTED", description, true, source.getComponentName(), source.getEntityName(), source.getID());
    }

	/**
	 * Only content titles have dependent offers. Any other title returns an immutable empty list.
	 */
	private List<Long> getDependentOfferSiteTitleIds(long localTitleId) {
		List<Long> siteOfferTitleIds;
		try {
			if (titleManager.isContent(localTitleId)) {
				siteOfferTitleIds = titleManager.getOfferIds(localTitleId);
				logger.debug("Site Title Id " + localTitleId + " is associated with Offers: " + siteOfferTitleIds);
				return siteOfferTitleIds;
			}
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<Long> getDependencySiteTitleIds(DistributionSiteTitle dst) {
		// Finds the sites that depend on this title's site, then the copies of the same master
		// title on those sites.
		DistributionSite distSite = getAssociatedDistributionSite(dst.getTitle().getId());
		List<Integer> parentSiteIds = sitesDepSvc.getImmediateDependentSites(distSite.getId());
		if(CollectionUtils.isEmpty(parentSiteIds)) {
			return Collections.emptyList();
		}
		Long masterTitleId = dst.getTitle().getOriginalId();
			
		List<Long> dependencySiteTitleIds = getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, new HashSet<>(parentSiteIds));

		logger.debug("Site Title Id " + dst.getTitle().getId() + " is depended by Site Title Ids: " + dependencySiteTitleIds);
		return dependencySiteTitleIds;
	}

	/**
	 * Downstream site titles and dependent offers run in two independent tasks, with no ordering
	 * between them.
	 */
	private void triggerDependenciesDistribution(List<Long> allDependenciesSiteTitleIds, List<Long> allDependenciesOfferTitleIds) {
		logger.info("try to distribute dependencies site titles:" + allDependenciesSiteTitleIds + ", offer titles:"
				+ allDependenciesOfferTitleIds);
		// Dependent site titles and offers are distributed in separate tasks.
		processorExecutor.submit(new DistributeDependsOnDownstreamSiteTitlesProcessor(allDependenciesSiteTitleIds));
		processorExecutor.submit(new TitleDistributionProcessor(allDependenciesOfferTitleIds));
	}

    /**
     * Cancels the timer and retry state first, then releases the lock and resubmits any pending
     * request. It runs on both commit and rollback.
     */
    private void reTriggerTitleDistribution(DistributionSiteTitle dst, DistributionStatus status) {
        cancelDestRetryAndTimer(dst, status);
        Long distTitleId = dst.getTitle().getId();
        
        toReleaseDistributionLockAndTryReDistribute(distTitleId);
    }

	@Override
	public void updateTrackingStatus(int siteId, long localTitleId, TrackingStatus status) {
		// TARGETED is set only by distribution, never by a direct tracking update.
		if (status == TrackingStatus.TARGETED) {
			throw new SiteManagementException("Status cannot be requested to be set to: " + status + ". ");
		}
		TrackingSite ts = getTrackingSite(siteId);
		TrackingSiteTitle tst = getTrackingSiteTitle(localTitleId, ts.getId());
		if (tst == null) {
			throw new SiteManagementException(String.format("Title with given id: %d is not found in site: %d. ", localTitleId, siteId));
		}
		tst.setStatus(status);
		getSession().saveOrUpdate(tst);
		updateTrackingSiteTitleStatusInElasticSearch(localTitleId, siteId, status.toString(), tst.getStatusUpdatedTime());

		// DEPLOYMENT_IN_PROGRESS starts the tracking site's alert timer. DEPLOYED or
		// DEPLOYMENT_FAILED cancels it.
		if (status == TrackingStatus.DEPLOYMENT_IN_PROGRESS){
			DistTimeoutManager.getInstance().scheduleTimer(tst,ts.getAlertDelayPeriod());
		}
		if (status == TrackingStatus.DEPLOYED || status == TrackingStatus.DEPLOYMENT_FAILED){
			DistTimeoutManager.getInstance().cancelTimer(tst);
		}
	}

	/**
	 * Updates records with In_Progress status to FAILED.
	 * The records are updated directly instead of looping through each and every record.
	 */
	@Override
	public void updateTitlesStatusFromInProgressToFailed(List<DistributionSiteTitle> distributionSiteTitleList) {
		// Directly update in db instead of looping each record
		int systemCrash = DistributionStatusDetail.SYSTEM_CRASH.ordinal();
		// This formatted string is only logged. The statement that runs is the named-parameter HQL
		// assigned next.
		String sql = String.format("Update DistributionSiteTitle set status = %d, statusDetail = %d, failureReason = %s where status = %d", 
		        DistributionStatus.FAILED.ordinal(), systemCrash, DistributionStatusDetail.SYSTEM_CRASH.getFixFailureReason(), DistributionStatus.IN_PROGRESS.ordinal());
		logger.info(sql);
		sql = "Update DistributionSiteTitle set status = :newStatus,statusDetail = 5, failureReason = :failureReason where status = :oldStatus";
		Query query = getSession().createQuery(sql);
		query.setParameter("newStatus", DistributionStatus.FAILED);
		query.setParameter("oldStatus", DistributionStatus.IN_PROGRESS);
		query.setParameter("failureReason", DistributionStatusDetail.SYSTEM_CRASH.getFixFailureReason());
		// One bulk HQL update changes every IN_PROGRESS row in the table, not only the rows in the
		// given list.
		query.executeUpdate();
		// The count logged is the list size, not the number of rows the update changed.
		logger.info("Updated " + distributionSiteTitleList.size() + " distribution site titles status from " + DistributionStatus.IN_PROGRESS + " to " + DistributionStatus.FAILED);
		// Tracking titles stuck in DEPLOYMENT_IN_PROGRESS are bulk-set to DEPLOYMENT_FAILED. The
		// ordinals are written into the HQL text.
		int updatedRecordsCount = getSession()
				.createQuery("Update TrackingSiteTitle set status = " + TrackingStatus.DEPLOYMENT_FAILED.ordinal() +
				   " where status = " + TrackingStatus.DEPLOYMENT_IN_PROGRESS.ordinal())
				.executeUpdate();
		logger.info("Updated " + updatedRecordsCount + " tracking site titles status from " + TrackingStatus.DEPLOYMENT_IN_PROGRESS + " to " + TrackingStatus.DEPLOYMENT_FAILED);
		// The per-row aggregate and Elasticsearch updates follow, since the bulk update bypasses
		// both.
		updateStatusToFailed(distributionSiteTitleList, systemCrash);
	}

	@Override
	public void restartTimerForWaitingForDependencyTitles() {
		// Restarts the dependency timeout timer for every WAITING_FOR_DEPENDENCY row, so the
		// timers exist again for those rows.
		List<DistributionSiteTitle> distributionSiteTitleList = getDistributionSiteTitlesByStatus(
				DistributionStatus.WAITING_FOR_DEPENDENCY);
		
		for (DistributionSiteTitle dst : distributionSiteTitleList) {
			DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());
		}

		logger.info("Restart Distribution Dependency Timeout for " + distributionSiteTitleList.size()
				+ " distribution site titles status " + DistributionStatus.WAITING_FOR_DEPENDENCY);
	}

	@Override
	public List<DistributionSiteTitle> getOfferTitlesOnSiteEnablePartialDistribution(
			List<DistributionSiteTitle> distributionSiteTitleList) {
		// Keeps offers on partial-offer sites. The flag is unboxed directly here, so it must be
		// non-null on every site in the list.
		return distributionSiteTitleList.stream().filter(
				dst -> (dst.getDistributionSite().isPartialOfferDistribution() && isOfferTitle(dst)))
				.collect(Collectors.toList());
	}

	/**
	 * Runs in its own transaction on the current session and commits at the end. The master
	 * aggregate status is written once per master, tracked in the set, to both the database and
	 * Elasticsearch; each site title's search document is then set to FAILED.
	 */
	private void updateStatusToFailed(List<DistributionSiteTitle> distributionSiteTitleList, int statusDetail){
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IElasticSearchService elasticSearchService = registry.lookup(IElasticSearchService.class);
		Session session = getSession();
		Transaction tx = session.beginTransaction();
		int i = 0;
		Set<Long> updatedTitleIds = new HashSet<>();
		for (DistributionSiteTitle dst : distributionSiteTitleList) {
			// Reloaded by id, because the bulk HQL update bypassed the session and periodic clear
			// detaches earlier entities.
			dst = getDistributionSiteTitleById(dst.getId());
			Long masterTitleId = dst.getTitle().getOriginalId();
			if (!updatedTitleIds.contains(masterTitleId)) {
				logger.debug("Saving aggregated distribution status for Master Title" + masterTitleId);
				titleManager.updateDistributionStatus(masterTitleId, DistributionStatus.FAILED.toString());
			}

			try {
				if (!updatedTitleIds.contains(masterTitleId)) {
					logger.debug("ES:Saving aggregated distribution status for Master Title" + masterTitleId);
					elasticSearchService.updateMasterTitleDistributionStatus(masterTitleId,
							DistributionStatus.FAILED.toString());
					updatedTitleIds.add(masterTitleId);
				}

				logger.debug("ES:Save Distribution Status for Site Title " + dst.getTitle().getId());

				updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(),
						dst.getDistributionSite().getId(), DistributionStatus.FAILED.toString(), new Date(),
						statusDetail, DistributionStatusDetail.SYSTEM_CRASH.getFixFailureReason());
			} catch (Exception ex) {
				// Any Elasticsearch failure throws before tx.commit, so the loop stops partway
				// through.
				throw new TitlePersistenceException("TPS-001", "Could not update ElasticSearch. ", ex);
			}

			// Flushes and clears every 50 rows, starting with the first, to bound session memory
			// on long lists.
			if ((i % 50) == 0) {
				session.flush();
				session.clear();
			}
			i++;
		}
		tx.commit();
		logger.info("Number of distribution site titles updated to FAILED = " + distributionSiteTitleList.size());
	}

	@Override
	public Job getTimerJob(DistributionSite distSite) {
		Job timerJob = null;
		// Returns the first timer job found, or null when none is scheduled.
		List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
		if(jobs != null && !jobs.isEmpty()) {
			timerJob = jobs.get(0);
		}
		return timerJob;
	}

	/*************************************************************************
     *   
     * get session Methods 
     *
     *************************************************************************/
	
	protected LogicalSite getLogicalSite(int siteId) {
		// Each typed getter throws SiteNotFoundException for an unknown id and
		// SiteManagementException for a site of another type.
		Site site = internalGetSite(siteId);
		if (site.getType() != SiteType.LOGICAL) {
			throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Logical Site. ", siteId));
		}
		return (LogicalSite) site;
	}
	
	@Override
	public DistributionSite getDistributionSite(int siteId) {
		Site site = internalGetSite(siteId);
		if (site.getType() != SiteType.DISTRIBUTION) {
			throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Distribution Site. ", siteId));
		}
		return (DistributionSite) site;
	}	
	
	protected TrackingSite getTrackingSite(int siteId) {
		Site site = internalGetSite(siteId);
		if (site.getType() != SiteType.TRACKING) {
			throw new SiteManagementException(String.format("Given siteId: %d does not correspond to a Tracking Site. ", siteId));
		}
		return (TrackingSite) site;
	}	
	
	protected Site internalGetSite(int siteId) {
		Site site = getSite(siteId);
		if (site == null) {
			throw new SiteNotFoundException("No site found for the given id: " + siteId);
		}
		return site;
	}

	/**
	 * Get the Hibernate session.
	 * @return Hibernate session.
	 */
	protected Session getSession() {
		// The session is bound to the current context. getNewSession opens a separate one that the
		// caller must close.
		return HibernateContext.getContext().getCurrentSession();
	}

	/**
	 * Open a new session
	 * @return Hibernate session.
	 */
	protected Session getNewSession() {
		return HibernateContext.getContext().openSession();
	}	
	
	/*************************************************************************
     *   
     * Destination Features 
     *
     *************************************************************************/	
	@Override
	public List<Long> getRecentDistributionActivity(int startIndex, int pageSize, boolean isAscending, List<Long> partnerIdsFilter) {
		// Fetches DISTSITETITLE_PAGESIZE rows from startIndex ordered by status time, collapses
		// them to distinct master ids in first-seen order, and keeps at most pageSize. Example:
		// masters [5,5,8,2,8] give [5,8,2]; pageSize 2 gives [5,8].
		SortOrder sortingOrder = (isAscending) ? SortOrder.ASCENDING : SortOrder.DESCENDING;
		SortingInfo sortingInfo = new SortingInfo("distributionStatusUpdatedTime", sortingOrder, null, FieldType.PMM_TITLE);
		TitleFilter tFilter = new TitleFilter(null, sortingInfo, new PagingInfo(startIndex, DISTSITETITLE_PAGESIZE));
		tFilter.setCriteriaMode(CriteriaMode.SITE);
		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
		searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
		TitleSearchResult result = searchService.getSearchResults(tFilter, partnerIdsFilter, searchColumns);
		List<TitleSearchResult.SearchRow> searchRows = result.getRows();

		List<Long> masterTitleIds = new ArrayList<Long>();
		if(searchRows.isEmpty()) {
			return masterTitleIds;
		}

		for (TitleSearchResult.SearchRow searchRow : searchRows) {
			long masterTitleId = Long.parseLong(searchRow.getFirstValueAsString(0));
			if (!masterTitleIds.contains(masterTitleId)) {
				masterTitleIds.add(masterTitleId);
			}
		}
		// The search already started at startIndex, so the page is taken from the list's start.
		int end = Math.min(masterTitleIds.size(), pageSize);
		return masterTitleIds.subList(0, end);
	}

	@SuppressWarnings("unchecked")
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
		// Matches through the parent of each distribution site, covering all its children.
		return getMasterTitleCount(logicalSiteId, partnerIds, "dst.distributionSite.parent.id");
	}

	@Override
	public int getMasterTitleCountOfDistributionSite(int distSiteId, List<Long> partnerIds) {
		return getMasterTitleCount(distSiteId, partnerIds, "dst.distributionSite.id");
	}
	
	@SuppressWarnings("unchecked")
	private int getMasterTitleCount(int siteId, List<Long> partnerIds, String distSiteOrLogicalSite) {
		StringBuilder queryStr = new StringBuilder(100);
		// Counts distinct masters, not site titles. Returns 0 when the query yields no row.
		queryStr.append("SELECT count(distinct dst.title.originalId) ");		
		queryStr.append("FROM DistributionSiteTitle dst ");
		queryStr.append(QUERY_WHERE);
		queryStr.append(distSiteOrLogicalSite);
		queryStr.append(" = :siteId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append(QUERY_IN_PARTNERS);
		}
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("siteId", siteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
		}
		List<Long> res = query.list();
		return res.isEmpty() ? 0 : res.get(0).intValue();
	}

	@Override
	public List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, int startIndex, int pageSize, boolean isAscending, List<Long> partnerIds) {
		return getMasterTitleIds(logicalSiteId, startIndex, pageSize, isAscending, partnerIds, "dst.distributionSite.parent.id");
	}

	@Override
	public List<Long> getMasterTitleIdsOfDistributionSite(int distSiteId, int startIndex, int pageSize, boolean isAscending, List<Long> partnerIds) {
		return getMasterTitleIds(distSiteId, startIndex, pageSize, isAscending, partnerIds, "dst.distributionSite.id");
	}
	
	@SuppressWarnings("unchecked")
	private List<Long> getMasterTitleIds(int siteId, int startIndex, int pageSize, boolean isAscending, List<Long> partnerIds, String distSiteOrLogicalSite) {
		// Groups by master id so each master appears once. The paging offsets apply to the
		// ordered, grouped rows.
		StringBuilder queryStr = new StringBuilder(100);
		queryStr.append("SELECT t.originalId ");		
		queryStr.append(" FROM DistributionSiteTitle dst JOIN dst.title t ");
		queryStr.append(QUERY_WHERE);
		queryStr.append(distSiteOrLogicalSite);
		queryStr.append(" = :siteId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:" + QUERY_PARAM_PARTNERS + ") ");
		}
		queryStr.append("GROUP BY t.originalId ORDER BY t.originalId ");
		queryStr.append((isAscending ? "ASC" : "DESC"));
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameter("siteId", siteId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList(QUERY_PARAM_PARTNERS, partnerIds);
		}
		return query.list();
	}

	@Override
	public List<List<Object>> getAggDistStatusCountsOfLogicalSite(int logicalSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		// Each row is [masterId, status, count] for masters in the inclusive id range.
		// composeCommonQueryForAggStatus appends ASC or DESC to the trailing order by.
		StringBuilder queryStr = new StringBuilder ("SELECT new list(t.originalId, dst.status, count(*)) FROM DistributionSiteTitle dst JOIN dst.title t ");
		queryStr.append(QUERY_WHERE);
		queryStr.append("dst.distributionSite.parent.id = :siteId ");		
		queryStr.append("AND t.originalId >= :startMasterTitleId and t.originalId <= :endMasterTitleId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:" + QUERY_PARAM_PARTNERS + ") ");
		}
		queryStr.append("group by t.originalId, dst.status order by t.originalId ");
		Query query = composeCommonQueryForAggStatus(logicalSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
		return query.list();
	}

	@Override
	public List<List<Object>> getAggDistStatusCountsOfDistributionSite(int distSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		// The partner filter comes before the site clause here. The parameter names built from
		// constants equal those bound in composeCommonQueryForAggStatus.
		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT new list(t.originalId, dst.status, count(*))");
		queryStr.append("FROM DistributionSiteTitle dst JOIN dst.title t WHERE ");
		if(!partnerIds.isEmpty()) {
			queryStr.append("t.partnerId in (:"+ QUERY_PARAM_PARTNERS +") AND ");
		}
		queryStr.append("dst.distributionSite.id = :"+ SITE_ID +" and ");
		queryStr.append("t.originalId >= :"+ QUERY_PARAM_START_MASTER_TITLE_ID +" and t.originalId <= :"+ QUERY_PARAM_END_MASTER_TITLE_ID +" ");
		queryStr.append("group by t.originalId, dst.status order by t.originalId ");

		Query query = composeCommonQueryForAggStatus(distSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
		return query.list();
	}

	@Override
	public List<List<Object>> getAggTrackStatusCountsOfLogicalSite(int logicalSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		// Tracking rows are joined back to the distribution site titles of the same title, so only
		// titles distributed under this logical site are counted.
		StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) FROM TrackingSiteTitle tst ");
		queryStr.append("JOIN tst.trackingSite.parents distSite JOIN distSite.distributionSiteTitles dst ");
		queryStr.append(QUERY_WHERE);
		queryStr.append("tst.title.id = dst.title.id AND distSite.parent.id = :siteId ");
		queryStr.append("AND tst.title.originalId >= :startMasterTitleId AND tst.title.originalId <= :endMasterTitleId ");
		if(!partnerIds.isEmpty()) {
			queryStr.append(QUERY_IN_PARTNERS);
		}
		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		Query query = composeCommonQueryForAggStatus(logicalSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
		return query.list();
	}
	
	@Override
	public List<List<Object>> getAggTrackStatusCountsOfDistributionSite(int distSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {
		// Same counts for one distribution site. QUERY_IN_PARTNERS filters on dst.title.partnerId,
		// which is the same title as tst.title.
		StringBuilder queryStr = new StringBuilder ("SELECT new list(tst.title.originalId, tst.status, count(*)) FROM TrackingSiteTitle tst join tst.trackingSite.parents distSite join distSite.distributionSiteTitles dst WHERE ");
		queryStr.append("tst.title.id = dst.title.id and distSite.id = :siteId AND tst.title.originalId >= :startMasterTitleId AND tst.title.originalId <= :endMasterTitleId ");
		if(!partnerIds.isEmpty()){
			queryStr.append(QUERY_IN_PARTNERS);
		}
		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		Query query = composeCommonQueryForAggStatus(distSiteId, isAscending, startMasterTitleId, endMasterTitleId, partnerIds, queryStr);
		return query.list();
	}
	
	
	/**
	 * Must be called last, because it appends the sort direction to the text. Partners are bound
	 * only when non-empty, matching the builders that add the IN clause.
	 */
	private Query<?> composeCommonQueryForAggStatus(int distSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds, StringBuilder queryStr){
		queryStr.append((isAscending ? "ASC" : "DESC"));
		Session session = getSession();
		Query<?> query = session.createQuery(queryStr.toString());
		query.setParameter("siteId", distSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if(!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}
		return query;
	}
	
	
	@Override
	public Set<Integer> getActiveDistributionSitesInError(List<Long> partnerIds) {
		// Returns the distinct ids of active sites having at least one FAILED site title.
		StringBuilder querySB = new StringBuilder("SELECT DISTINCT site.ID_ FROM SITES_SITE site, SITES_DISTSITETITLE dst");
		// The title table is joined only when a partner filter is given.
		if (!isNullOrEmpty(partnerIds)) {
			querySB.append(", PMM_TITLE title");
		}
		// The native SQL compares enum ordinals, so the order of DistributionStatus constants must
		// match the values stored in the table. The numeric id column comes back as a Number
		// (BigDecimal on Oracle, Integer on PostgreSQL).
		querySB.append(" WHERE site.active=1 AND site.ID_=dst.siteId AND dst.status=").append(DistributionStatus.FAILED.ordinal());
		if (!isNullOrEmpty(partnerIds)) {
			querySB.append(" AND dst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
		}
		NativeQuery query = getSession().createSQLQuery(querySB.toString());
		if (!isNullOrEmpty(partnerIds)) {
			query.setParameterList("partnerIds", partnerIds);
		}
		List resultList = query.list();
		Set<Integer> result = new HashSet<Integer>();
		if (resultList != null) {
			for (Object o : resultList) {
				result.add(((Number) o).intValue());
			}
		}
		return result;
	}
	
	@Override
	public Set<String> getActiveTrackingSitesInError(List<Long> partnerIds) {
		// Each entry is "dsId_tsId", for example "12_40", for an active tracking site with a
		// DEPLOYMENT_FAILED title that distribution site 12 also holds.
		StringBuilder querySB = new StringBuilder ("SELECT DISTINCT dst.siteid AS dsid, tst.siteid AS tsid")
				.append(" FROM SITES_TRACKSITETITLE tst, SITES_SITE site, SITES_DISTSITETITLE dst");
		if (!isNullOrEmpty(partnerIds)) {
			querySB.append(", PMM_TITLE title");
		}
		querySB.append(" WHERE tst.status=").append(TrackingStatus.DEPLOYMENT_FAILED.ordinal())
				.append(" AND tst.siteid=site.id_ AND site.active=1")
				.append(" AND tst.titleid = dst.titleid");
		if (!isNullOrEmpty(partnerIds)) {
			querySB.append(" AND tst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
		}
		Query query = getSession().createSQLQuery(querySB.toString());
		if (!isNullOrEmpty(partnerIds)) {
			query.setParameterList("partnerIds", partnerIds);
		}
		List resultList = query.list();
		Set<String> result = new HashSet<String>();
		if (resultList != null) {
			for (Object[] cols : (List<Object[]>) resultList) {
				int dsid = ((Number) cols[0]).intValue();
				int tsid = ((Number) cols[1]).intValue();
				result.add(new StringBuilder().append(dsid).append("_").append(tsid).toString());
			}
		}
		return result;
	}
	
	/**
	 * Treats null and empty the same, so the partner filter is skipped for both.
	 */
	private boolean isNullOrEmpty(List<?> list) {
		if ((null == list) || list.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * checks if a site is already present in the system with the same name
	 * If site name is not used - return FALSE
	 * If site name is used - return TRUE
	 */
	@SuppressWarnings("unchecked")
    @Override
    public boolean isSiteNameAlreadyUsed(String siteName) {
	    // The name comparison is exact and case-sensitive, as HQL equality.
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

	/**
	 * checks if the external ID is already used by a site of a different type
	 * If not used by a site of another type - return FALSE
	 * If used by a site of another type - return TRUE
	 */
	@SuppressWarnings("unchecked")
    @Override
    public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType siteType) {
	    // Reuse by a site of the same type returns false. Example: an id used by a TRACKING site
	    // gives true when checking DISTRIBUTION and false when checking TRACKING.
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
	 * Schedule the timer job for the given distribution site.
	 * @param distSite the distribution site to schedule timer for.
	 */
	private void scheduleTimerJob(DistributionSite distSite) {
		// Only a site carrying a timer job is scheduled. The job gets its name, entity type, the
		// site id as a Long entity, description and callback before it is scheduled, and then its
		// active flag is synced to the site.
		Job timerJob = distSite.getTimerJob();
		if (timerJob != null) {
			Integer siteId = distSite.getId();
			String siteName = distSite.getName();
			String jobName = JOB_PREFIX_SITE_TIMER + siteName;
			String associatedEntityType = ASSOCIATED_ENTITY_TYPE_SITE_TIMER;
			Set<Long> associatedEntities = new HashSet<Long>();
			associatedEntities.add(Long.valueOf(String.valueOf(siteId)));
			String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER + siteName + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;
			timerJob.setName(jobName);
			timerJob.setAssociatedEntityType(associatedEntityType);
			timerJob.setAssociatedEntities(associatedEntities);
			timerJob.setAssociationDescription(associationDescription);
			timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);			
			Job job = scheduler.schedule(timerJob);
			// If the active state of the job is different from the site's active state, need to set it.
			if (job.isActive() != distSite.isActive()) {
				scheduler.setActive(job.getId(), distSite.isActive());
			}
		}	
	}

	@Override
	public Integer getDistributionSiteId(Long siteTitleId) {
		// Returns null when the title is not a distribution site title.
		String queryStr = "SELECT dst.distributionSite.id FROM DistributionSiteTitle dst WHERE title.id = :siteTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteTitleId", siteTitleId);
		return (Integer) query.uniqueResult();
	}

	@Override
	public void updateTrackingStatus(String externalId, long localTitleId, TrackingStatus status) {
		// The first match is used. getTrackingSite then throws if that site is not a tracking
		// site.
		List<Site> matchingSites = getSitesByExternalId(externalId);
		if (matchingSites == null || matchingSites.isEmpty()) {
			throw new SiteManagementException("No site with externalId: " + externalId + " was found. ");
		}
		// Assumes a one to one mapping of external ID to site.
		Site ts = matchingSites.get(0);
		updateTrackingStatus(ts.getId(), localTitleId, status);	
	}
	
	/**
	 * Given a master title id and a set of site external ids, this method get the list of site title ids. 
	 * @param masterTitleId master title id
	 * @param externalSiteIds set of site external ids 
	 * @return list of site title ids
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getSiteTitleIds(long masterTitleId, Set<String> externalSiteIds) {		
		// Returns an empty list for a null or empty set without querying. The native driver's
		// numeric type varies, so each id is converted through toString.
		if (externalSiteIds == null || externalSiteIds.isEmpty()) {
			return new ArrayList<Long>();
		}
		String queryStr = "select p.id_ from pmm_title p inner join sites_distsitetitle dst on dst.titleid = p.id_ inner join sites_site s on dst.siteid = s.ID_ "
				+ "where p.originaltitle_id = :masterTitleId and p.titlestatusid <> 5 and s.externalid in (:siteExtIds)";
		Session session = getSession();
		Query query = session.createSQLQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		if (externalSiteIds != null && !externalSiteIds.isEmpty()) {
			query.setParameterList("siteExtIds", externalSiteIds.stream().collect(Collectors.toList()));
		}
		List<Long> result = new ArrayList<Long>();
		List resultList = query.list();
		if (resultList != null) {
			for (Object o : resultList) {
				result.add(Long.valueOf(o.toString()));
			}
		}
		return result;
	}	

	
	@Override
	public List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId) {
		// Site titles are grouped per site in BFS order. Titles on sites missing from the graph
		// come last, in no set order. Example: BFS [3,7] with titles 101 on 7, 102 on 3 and 103 on
		// 9 gives [102,101,103].
		List<Integer> orderedSiteIds  = sitesDepSvc.getAllSitesFromBFSOrder();
		logger.debug("Sites Dependency order from cache:" + orderedSiteIds);
		Map<Integer, Set<Long>> site2Titles = new LinkedHashMap<>();
		for (Iterator<Integer> iter = orderedSiteIds.listIterator(); iter.hasNext();) {
			site2Titles.put(iter.next(), new LinkedHashSet<>());
		}

		// Get all site titles for master title:
		List<DistributionSiteTitle> dstList = getDistributionSiteTitlesByMasterTitleId(masterTitleId);
		Set<Long> nodepTitleDepSet = new HashSet<>();
		List<Long> siteTitleIds = new ArrayList<>();
		for (DistributionSiteTitle dst: dstList) {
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
		logger.debug("Master title ID:" + masterTitleId + " Sites Title IDs:" + siteTitleIds);
		
		Iterator<Integer> orderedSitesIter = site2Titles.keySet().iterator();
		List<Long> orderedSiteTitleIds = new ArrayList<>();
		while (orderedSitesIter.hasNext()) {
			Set<Long> depSiteTitles = site2Titles.get(orderedSitesIter.next());
			orderedSiteTitleIds.addAll(depSiteTitles);
		}
		orderedSiteTitleIds.addAll(nodepTitleDepSet);
		logger.debug("Master title ID:" + masterTitleId + " Sites Title IDs (dependency order):" + orderedSiteTitleIds);
		return orderedSiteTitleIds;
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(long masterTitleId, String trackingSiteExternalId) {		
		// Only copies that are also tracked on the tracking site with the given external id are
		// returned.
		String queryStr = "select distinct t.id_ as siteTitleId , dst.siteid siteId from pmm_title t inner join sites_distsitetitle dst on dst.titleid =t.id_ "
				+ "inner join sites_tracksitetitle ts on ts.titleid =dst.titleid inner join sites_site s on ts.siteid = s.id_ where t.originaltitle_id = :masterTitleId "
				+ "and t.titlestatusid <> 5 and s.externalid = :trackingSiteExternalId";
		Query query = getSession().createSQLQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		query.setParameter("trackingSiteExternalId", trackingSiteExternalId);
		List resultList = query.list();
		Map<Integer, Long> result = new HashMap<Integer, Long>();
		if (resultList != null) {
			for (Object[] cols : (List<Object[]>) resultList) {
				int dstSiteId = ((Number) cols[0]).intValue();
				long dstTitleId = ((Number) cols[1]).intValue();	
				result.put(dstSiteId, dstTitleId);
			}
		}
		return result;
	}	
	
	@Override
	public boolean isDistributionOrDeploymentInError(long masterTitleId) {
		// True when any copy failed distribution or any tracking title failed deployment.
		if (isDistributionInError(masterTitleId) || isDeploymentInError(masterTitleId)){ 
			return true;
		} else {
			return false;
		}
	}

	private boolean isDistributionInError(long masterTitleId) {
		// setMaxResults(1) keeps uniqueResult from failing when several copies are in error.
		String queryStr = "SELECT title.id FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		query.setParameter(QUERY_PARAM_STATUS, DistributionStatus.FAILED);
		query.setMaxResults(1);
		// We only need to know if there is at least one in error.
		if (query.uniqueResult() != null) {
			return true;
		}
		return false;
	}
	
	private boolean isDeploymentInError(long masterTitleId) {
		String queryStr = "SELECT title.id FROM TrackingSiteTitle WHERE title.originalId = :masterTitleId AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		query.setParameter(QUERY_PARAM_STATUS, TrackingStatus.DEPLOYMENT_FAILED);
		query.setMaxResults(1);
		// We only need to know if there is at least one in error.
		if (query.uniqueResult() != null) {
			return true;
		}
		return false;
	}

	@Override
	public void activateNoCascade(int siteId) {
		// Changes only this site. Children keep their flags.
		Site site = getSite(siteId);
		setSiteActive(site, true, true);
	}

	@Override
	public void inactivateNoCascade(int siteId) {
		Site site = getSite(siteId);
		setSiteActive(site, false, true);
	}
	
	@Override
	public void updateAggregatedDistributionStatus(DistributionSiteTitle dst) {
		// The aggregate event is sent after commit, keyed by master id, so it reflects committed
		// statuses.
		TransactionalRegister.getInstance().registerCommitCallback(t -> updateAggregatedDistributionStatus(dst.getTitle().getOriginalId()));
	}
	
	@Override
	public void updateAggregatedDistributionStatus(Long masterTitleId) {
		// Sends immediately, with no wait for a transaction.
		getAggregateDistributionStatusProducer().sendAggregateDistributionStatusEventMessage(masterTitleId);
	}
	
	/**
	 * Best effort. Failures are logged and do not affect the tracking status update.
	 */
	private void updateTrackingSiteTitleStatusInElasticSearch(long titleId, int siteId, String status, Date statusUpdatedTime) {
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createTrackingSiteInfo(siteId, status, statusUpdatedTime);
			esService.updateSiteTitleStatus(titleId, siteInfo);
		} catch (Exception ex) {
			logger.error("Could not update tracking site title", ex);
		}
	}
	
	/**
	 * Also loads the site name for an info log. A failure in either the update or the logging is
	 * only logged.
	 */
	@Transactional
	private void updateDistributionSiteTitleStatusInElasticSearch(long titleId, int siteId, String status, Date statusUpdatedTime, int statusDetail, String failureReason) {
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			UpdateSiteStatusInfo siteInfo = 
					UpdateSiteStatusInfo.createDistributionSiteInfo(siteId, status, statusUpdatedTime, statusDetail,
					        failureReason);
			esService.updateSiteTitleStatus(titleId, siteInfo);

            String siteName = this.getSite(siteId).getName();
            if(failureReason == null){
                failureReason = "";
            }
            String msg = String.format("Distribution info of site[id=%d, name=%s]:status=%s,statusDetail=%d,failureReason=%s", siteId, siteName, status, statusDetail, failureReason);
            logger.info(msg);
		} catch (Exception ex) {
			logger.error("Could not update distribution site title", ex);
		}
	}
	
	/**
	 * One call updates the distribution status and all tracking statuses collected in
	 * distributeImmediately.
	 */
	private void updateSiteTitleStatusesInElasticSearch(long titleId, SiteStatusCollection statuses) {
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.updateSiteTitleStatuses(titleId, statuses);
		} catch (Exception ex) {
			logger.error("Could not update site title statuses", ex);
		}
	}

	/**
	 * Looked up by service name on first use and cached in the field.
	 */
	private IAggregateDistributionStatusProducer getAggregateDistributionStatusProducer() {
		if (aggregateDistributionStatusProducer == null) {
			aggregateDistributionStatusProducer = (IAggregateDistributionStatusProducer) ServiceRegistry.getDefault()
					.lookup("aggregate.distribution.status.service");
		}
		return aggregateDistributionStatusProducer;
	}

	/**
	 * Given a master title id and a set of site ids, this method gets the list of site title ids. 
	 * @param masterTitleId master title id
	 * @param siteIds set of site ids
	 * @return list of site title ids
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIds) {		
		// Native SQL. The id column is converted through toString because its Java type depends on
		// the driver.
		String queryStr = "select t.id_ from pmm_title t inner join sites_distsitetitle dst on "
				+ "dst.titleid =t.id_ inner join sites_site s on dst.siteid = s.id_ where t.originaltitle_id = :masterTitleId "
				+ "and t.titlestatusid <> 5 and s.id_ in (:siteIds)";
		Session session = getSession();
		Query query = session.createSQLQuery(queryStr);
		query.setParameter(MASTER_TITLE_ID, masterTitleId);
		if (siteIds != null && !siteIds.isEmpty()) {
			query.setParameterList(SITE_IDS, siteIds.stream().collect(Collectors.toList()));
		}
		List<Long> result = new ArrayList<Long>();
		List resultList = query.list();
		if (resultList != null) {
			for (Object o : resultList) {
				result.add(Long.valueOf(o.toString()));
			}
		}
		logger.debug("Master Titleid:" + masterTitleId + " siteIds:"+siteIds+ 
				" siteTitleIds:" + result);
		return result;		
		
	}

	@Override
	public List<Integer> getDependsOnSites(Integer siteId) {
		// A null site id returns null. A known site with no dependencies returns an empty list.
		List<Integer> dependsOn = null;
		if (siteId != null) {
			dependsOn = sitesDepSvc.getImmediateDependOnSites(siteId);
			if (dependsOn == null) {
				return new ArrayList<Integer>();
			}
		}
		return dependsOn;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Site> getSitesByIds(List<Integer> siteIds) {
		String queryStr = "from Site where id_ in (:siteIds)";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameterList("siteIds", siteIds);
		return (query.list());
	}

	@Override
	public void executeActionOnFailure(Long siteTitleId,Long workOrderId, String failureReason) {
		// Does nothing when the local title is not a distribution site title.
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if(siteTitle==null){
		  return;	
		}
		DistributionRetry.getInstance().executeActionOnFailure(siteTitle,workOrderId,failureReason);
	}

	@Override
	public void removeSiteTitleAttempts(Long siteTitleId) {
		DistributionRetry.getInstance().removeSiteTitleAttempts(siteTitleId);
	}
	
	/************************************************************
	 * 
	 * Utility Methods 
	 *
     ************************************************************/

	/**
	 * Returns the Distributed Lock to be used for the processing the Title for distribution.
	 * @param titleId
	 * @return the Distributed lock
	 */
	private ILock getDistributeTitleLock(Long titleId) { 
		// The lock name is the prefix plus the id, for example "distributeTitleLock_101". Every
		// cluster member gets the same lock for the same title.
		return getHazelcastInstance().getLock(DISTRIBUTE_TITLE_LOCK_PREFIX + titleId); 
	}
		
	/**
	 * 
	 * @return Distributed set for title which arrives when distribution is running.
	 */
	private Set<Long> getTitlePendingForNextDistributeSet() {
		// Cluster-wide set of site title ids waiting for the lock holder to finish.
		return getHazelcastInstance().getSet(HAZELCAST_TITLE_TO_DIST_SET);
	}

	/**
	 * Get Hazelcast instance for accessing the Distributed Lock.
	 * @return Hazelcast instance
	 */
	private HazelcastInstance getHazelcastInstance() {
		// Resolved once from the cluster service and then reused for locks, the pending set and
		// maps.
		if (haz == null) {
			haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
		}
		return haz;
	}
	
	/**
	 * Check if the site of the given site title is offline; if so, the site title is set back to
	 * READY_FOR_DISTRIBUTION.
	 * @param siteTitle - the distribution site title
	 * @return - true if offline
	 */
	boolean isSiteOffline(DistributionSiteTitle siteTitle) {
		// Reads the operation status from the site cache, which must hold an entry for the site.
		// When the site is offline, the title is moved back to READY_FOR_DISTRIBUTION, including
		// its search document.
		int siteId = siteTitle.getDistributionSite().getId();
		SiteCachable siteCachable = cacheService.getSite(siteId);

		if (siteCachable.getOperationStatus() == OperationStatus.OFFLINE) {
			changeDistributionStatus(siteTitle, DistributionStatus.READY_FOR_DISTRIBUTION);
			logger.warn(String.format("Site associated with the title %d is offline", siteId));
			return true;
		}
		return false;
	}

}
