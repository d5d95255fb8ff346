/*
 * Manages distribution, tracking and logical sites and the per-site copies of master titles, using
 * Hibernate queries on the current session. Targeting a master title sends one workflow control
 * message that names the chosen sites in dependency order. Creating a site copy makes or
 * overwrites the copy, stores a DistributionSiteTitle row and adds one TrackingSiteTitle row for
 * each child tracking site. Distribution then moves a site title through TARGETED,
 * WAITING_FOR_DEPENDENCY, READY_FOR_DISTRIBUTION and IN_PROGRESS to DISTRIBUTED or FAILED. Offers
 * wait for their referenced titles, and DEPENDSON sites wait for their prerequisite sites' copies.
 * Status changes are mirrored into the ElasticSearch index and the master's aggregated status, and
 * background work runs on new threads that open their own JTA transactions.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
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
import com.ericsson.cms.sites.util.SitesConfigurationUtil;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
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
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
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
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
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

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;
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
	 * License property names holding the maximum number of sites. A missing or blank value means
	 * there is no limit; any other value must parse as an int.
	 */
	private static final String LIC_DISTSITE_MAX_COUNT = "Sites.DistributionSite.MaxCount";

	private static final String LIC_TRACKSITE_MAX_COUNT = "Sites.TrackingSite.MaxCount";

	/**
	 * Associated-entity type under which a distribution site's timer jobs are stored in the
	 * scheduler. Later lookups by this type and the site id find those jobs so they can be deleted
	 * or activated.
	 */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE_TIMER = "sitetimer";

	/**
	 * The prefix and suffix wrap the site name in the job's association description, so site
	 * "East" gives "Site: East [DIST. TIMER]".
	 */
	private static final String ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER = "Site: ";

	private static final String ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER = " [DIST. TIMER]";

	/**
	 * Job name prefix: site "East" gets the timer job name "Timer Job for Site East".
	 */
	private static final String JOB_PREFIX_SITE_TIMER = "Timer Job for Site ";

	/**
	 * Associated-entity type for a site's non-timer scheduler jobs. Any such job blocks deletion
	 * of the site, whereas timer jobs are simply deleted along with it.
	 */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE = "Sites";

	/**
	 * Page size of the search in getRecentDistributionActivity. Only the 1000 site titles that
	 * come first in the sort are examined, so paging never reaches activity beyond them.
	 */
	private static final int DISTSITETITLE_PAGESIZE = 1000;

	/**
	 * Descriptions sent to ProgressManager when a final distribution status arrives. The timeout
	 * suffix is appended only when the caller passed no action source.
	 */
	private static final String DISTRIBUTION_FAILED = "Distribution Failed";
	private static final String DISTRIBUTION_SUCCESS = "Distribution Successful";
	private static final String DISTRIBUTION_TIMEOUT = " due to Timeout";

	private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";
	private static final String SITE_ID = "siteId";
	private static final String MASTER_TITLE_ID = "masterTitleId";

	/**
	 * The cluster service and Hazelcast instance are obtained when the bean is constructed. delete
	 * fetches the instance from hzcs again before reading the shared sync map.
	 */
	private IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	private HazelcastInstance haz = hzcs.getInstance();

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

	/**
	 * Metric name prefix. updateDistributionStatus extends it with the site name, id, a count of 1
	 * and the current time in ms for each DISTRIBUTED result.
	 */
	private static final String TITLES_DISTRIBUTED_BY_SITE = "application-metrics.cms-web.titles_distributed_site";

	/**
	 * Uses the same logger category as logger, so metric lines go wherever this class's log output
	 * goes.
	 */
	private static final Logger METRICS_LOGGER = Logger.getLogger(SiteManager.class);

	/**
	 * Looks the site up by primary key through HQL. It returns null when no row matches, and
	 * internalGetSite turns that null into an exception for callers that need a site.
	 */
	@Override
	public Site getSite(int siteId) {
		String queryStr = "from Site where id_ = :siteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteId", siteId);
		return (Site)query.uniqueResult();
	}

	/**
	 * Returns null when no site has this name. uniqueResult throws NonUniqueResultException if
	 * several sites share the name.
	 */
	@Override
	public Site getSiteByName(String siteName) {
		String queryStr = "from Site where name = :siteName";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteName", siteName);
		return (Site)query.uniqueResult();
	}

	/**
	 * Resolves each id through getSite, keeping the input order. An id with no site makes getSite
	 * return null, and the getName call then throws NullPointerException.
	 */
	@Override
	public List<String> getSiteNamesBySiteIds(List<Integer> siteIds) {
		List<String> siteNames = new ArrayList<String>();
		for (Integer siteId : siteIds) {
			siteNames.add(this.getSite(siteId).getName());
		}
		return siteNames;
	}

	/**
	 * External ids are not unique across sites, so every matching site of any type is returned.
	 */
	@Override
	public List<Site> getSitesByExternalId(String externalId) {
		String queryStr = "from Site where externalId = :externalId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("externalId", externalId);
		return query.list();
	}

	/**
	 * The query orders by the lower-cased name, so the sort ignores case.
	 */
	@Override
	public List<Site> getAllSites() {
		Session session = getSession();
		String queryStr = "FROM Site ORDER BY LOWER(name)";
		Query query = session.createQuery(queryStr);
		return query.list();
	}

	/**
	 * Returns the roots of the site tree: distribution sites without a logical parent, plus every
	 * logical site. Tracking sites are never included. The list is sorted in memory because it is
	 * assembled from two separate, unordered queries.
	 */
	@Override
	public List<Site> getTopLevelSites() {
		Session session = getSession();
		String queryStr1 = "SELECT ds FROM DistributionSite ds WHERE ds.parent is null ";
		Query query1 = session.createQuery(queryStr1);
		List<Site> result = query1.list();
		String queryStr2 = "SELECT ls FROM LogicalSite ls";
		Query query2 = session.createQuery(queryStr2);
		result.addAll(query2.list());
		sortResultAsc(result);
		return result;
	}

	private void sortResultAsc(List<Site> result) {
		Collections.sort(result, new SiteListComparator());
	}

	@Override
	public List<DistributionSite> getAllDistributionSites() {
		String queryStr = "FROM DistributionSite";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		return query.list();
	}

	@Override
	public List<DistributionSite> getActiveDistributionSites() {
		String queryStr = "FROM DistributionSite WHERE active = true";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		return query.list();
	}

	/**
	 * With a parent id, returns only the tracking sites in that distribution site's children
	 * collection. With null, returns every tracking site. In both cases the list is sorted in
	 * place with SiteListComparator.
	 */
	@Override
	public List<TrackingSite> getAllTrackingSites(Integer parentDistSiteId) {
		Session session = getSession();
		List<TrackingSite> queryResult;
		if (parentDistSiteId != null) {
			String quesryStr = "SELECT ds.children FROM DistributionSite ds "
					+ "WHERE ds.id = :distributionSiteId";
			Query query = session.createQuery(quesryStr);
			query.setParameter("distributionSiteId", parentDistSiteId);
			queryResult = query.list();

		} else {
			String queryStr = "FROM TrackingSite ts";
			Query query = session.createQuery(queryStr);
			queryResult = query.list();
		}
		if (queryResult != null) {
			Collections.sort(queryResult, new SiteListComparator());
		}
		return queryResult;
	}

	/**
	 * Returns every tracking site except those already attached to the given distribution site,
	 * i.e. the ones that could still be shared with it. removeAll matches entities with their
	 * equals method.
	 */
	@Override
	public List<TrackingSite> getShareableTrackingSites(int distributionSiteId) {
			Session session = getSession();
			String queryStr1 = "FROM TrackingSite ts";
			Query query1 = session.createQuery(queryStr1);
			List<TrackingSite> result = query1.list();
			String quesryStr2 = "SELECT ds.children FROM DistributionSite ds "
					+ "WHERE ds.id = :distributionSiteId";
			Query query2 = session.createQuery(quesryStr2);
			query2.setParameter("distributionSiteId", distributionSiteId);
			result.removeAll(query2.list());
			return result;
	}

	/**
	 * A site copy is a title whose originalId is the master id. Returns the ids of every copy that
	 * has a DistributionSiteTitle row, across all sites.
	 */
	@Override
	public List<Long> getSiteCopyIds(long masterTitleId) {
		String queryStr = "SELECT dst.title.id FROM DistributionSiteTitle dst "
				+ "WHERE dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		return query.list();
	}

	@Override
	public List<Title> getSiteCopies(long masterTitleId) {
		String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst "
				+ "WHERE dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		return query.list();
	}

	/**
	 * Finds the distribution site whose site-title collection holds the local title, or returns
	 * null if the title is not a site copy. uniqueResult requires each site copy to belong to at
	 * most one distribution site.
	 */
	@Override
	public DistributionSite getAssociatedDistributionSite(long localTitleId) {
		String queryStr = "SELECT distSite FROM DistributionSite distSite"
				+ " JOIN distSite.distributionSiteTitles dst WHERE dst.title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		return (DistributionSite)query.uniqueResult();
	}

	/**
	 * Session.load may return an uninitialised proxy without querying the database. A missing id
	 * then surfaces only when the proxy is first used, not here.
	 */
	@Override
	public DistributionSiteTitle getDistributionSiteTitleById(long dstId) {
		return (DistributionSiteTitle)getSession().load(DistributionSiteTitle.class, dstId);
	}

	/**
	 * Expects at most one row per site copy. Returns null when the title has no site-title row.
	 */
	@Override
	public DistributionSiteTitle getDistributionSiteTitle(long localTitleId) {
		String queryStr = "FROM DistributionSiteTitle WHERE title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		return (DistributionSiteTitle)query.uniqueResult();
	}

	/**
	 * Same lookup as above, also restricted to one distribution site. Returns null when the title
	 * is not on that site.
	 */
	private DistributionSiteTitle getDistributionSiteTitle(int distSiteId, long localTitleId) {
		String queryStr = "FROM DistributionSiteTitle WHERE"
				+ " distributionSite.id = :distSiteId AND title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("localTitleId", localTitleId);
		return (DistributionSiteTitle)query.uniqueResult();
	}

	private TrackingSiteTitle getTrackingSiteTitle(int trackSiteId, long localTitleId) {
		String queryStr = "FROM TrackingSiteTitle WHERE"
				+ " trackingSite.id = :trackSiteId AND title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("trackSiteId", trackSiteId);
		query.setParameter("localTitleId", localTitleId);
		return (TrackingSiteTitle)query.uniqueResult();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId) {
		String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		return query.list();
	}

	/**
	 * Builds the HQL with an optional partner filter. With partners [3, 4] the text is "SELECT dst
	 * ... JOIN dst.title t WHERE t.partnerId in (:partners) AND dst.distributionSite.id =
	 * :siteId". With an empty list the join is dropped. partnerIds must not be null, since isEmpty
	 * is called on it.
	 */
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId,
			List<Long> partnerIds) {

		StringBuilder queryStr =
				new StringBuilder("SELECT dst FROM DistributionSiteTitle dst ");

		if (!partnerIds.isEmpty()) {
			queryStr.append("JOIN dst.title t "
					+ "WHERE t.partnerId in (:partners) AND ");
		}
		else {
			queryStr.append("WHERE ");
		}
		queryStr.append("dst.distributionSite.id = :siteId ");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("siteId", siteId);

		// The partner list is bound only when the clause was appended, so the bound parameters
		// always match the query text.
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		return query.list();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(
			DistributionStatus status) {

		String queryStr = "FROM DistributionSiteTitle WHERE status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("status", status);
		return query.list();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId,
			DistributionStatus status) {
		String queryStr = "FROM DistributionSiteTitle WHERE"
				+ " distributionSite.id = :siteId AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteId", siteId);
		query.setParameter("status", status);
		return query.list();
	}

	/**
	 * Returns only the row ids, so callers can reload each row inside their own transaction.
	 */
	@Override
	public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId,
			DistributionStatus status) {

		String queryStr = "SELECT id FROM DistributionSiteTitle WHERE"
				+ " distributionSite.id = :siteId AND status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteId", siteId);
		query.setParameter("status", status);
		return query.list();
	}

	@Override
	public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status) {
		String queryStr = "FROM TrackingSiteTitle WHERE status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("status", status);
		return query.list();
	}

	/**
	 * Native SQL over the site-link table: returns the site titles of every site linked as a child
	 * of the logical site. Parameters are positional, so the bind order must match the text: the
	 * parent id first, then one value per partner. For logical site 7 and partners [3, 4], the
	 * tail is "WHERE SL.PARENT = ? AND t.partner_Id in (?, ?)" and indexes 0, 1, 2 get 7, 3, 4.
	 */
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(
			int logicalSiteId, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT DST.* FROM SITES_DISTSITETITLE DST ");
		queryStr.append("JOIN SITES_SITE S ON(DST.SITEID = S.id_) ");
		queryStr.append("JOIN SITES_SITELINK SL ON( S.ID_ = SL.CHILD) ");

		if (!partnerIds.isEmpty()) {
			queryStr.append("JOIN PMM_TITLE T ON(t.id_ = DST.TITLEID) ");
		}

		queryStr.append("WHERE SL.PARENT = ? ");

		if (!partnerIds.isEmpty()) {
			queryStr.append("AND t.partner_Id in (?");
			// The loop starts at 1 because the first placeholder is already written together with
			// the opening parenthesis.
			for (int i = 1; i < partnerIds.size(); i++) {
				queryStr.append(", ?");
			}
			queryStr.append(")");
		}

		Session session = getSession();
		Query query =
				session.createSQLQuery(queryStr.toString()).addEntity(DistributionSiteTitle.class);

		int index = 0;
		query = query.setInteger(index++, logicalSiteId);

		for (Long partnerId : partnerIds) {
			query.setLong(index++, partnerId);
		}

		List<DistributionSiteTitle> list = query.list();

		return list;
	}

	/**
	 * Returns the copy of the master title on one distribution site, or null if the master has not
	 * been targeted there. Callers use null to tell a new target from a retarget.
	 */
	private Title getLocalTitle(long masterTitleId, int distSiteId) {
		String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst WHERE"
				+ " dst.distributionSite.id = :distSiteId AND"
				+ " dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("masterTitleId", masterTitleId);
		return (Title)query.uniqueResult();
	}

	@Override
	public List<TrackingSiteTitle> getTrackingSiteTitles(long localTitleId) {
		String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		return query.list();
	}

	@Override
	public TrackingSiteTitle getTrackingSiteTitle(long localTitleId, int trackingSiteId) {
		String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId and trackingSite.id = :trackingSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		query.setParameter("trackingSiteId", trackingSiteId);
		return (TrackingSiteTitle)query.uniqueResult();
	}

	/**
	 * Saves the logical site first, because the site partner is created from the id that save
	 * assigns. The partner manager is looked up by its bean name on every call.
	 */
	@Override
	public LogicalSite createLogicalSite(LogicalSite site) {
		LogicalSite logicalSite = (LogicalSite)save(site);
		ISitePartnerManager sitePartnerManager =
				(ISitePartnerManager) InjectionUtil.injectInstance(
					"/cms/SitePartnerManager/local", ISitePartnerManager.class);

		sitePartnerManager.createPartnerForSite(site.getId());
		return logicalSite;
	}

	/**
	 * Same as the single-argument form, but the partner is created from the given settings.
	 */
	@Override
	public LogicalSite createLogicalSite(LogicalSite site, SitePartner sitePartner) {
		LogicalSite logicalSite = (LogicalSite)save(site);
		ISitePartnerManager sitePartnerManager =
				(ISitePartnerManager) InjectionUtil.injectInstance(
					"/cms/SitePartnerManager/local", ISitePartnerManager.class);

		sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
		return logicalSite;

	}

	/**
	 * Returns false when the license sets no maximum or a blank one. Otherwise it compares the
	 * current number of distribution sites with the limit: with a limit of 5 and 5 existing sites
	 * it returns true, so a sixth is refused. A non-numeric value throws NumberFormatException.
	 */
	@Override
	public boolean hasReachedMaxLicensedDistributionSites() {
		int maxAllowed;
		String maxAllowedStr = null;

		try {
			maxAllowedStr = licenseManager.getProperty(LIC_DISTSITE_MAX_COUNT);
		} catch (InvalidLicenseException e) {
			throw new SiteManagementException(e);
		}
		if (maxAllowedStr == null || maxAllowedStr.trim().length() == 0) {
			return false;
		}
		maxAllowed = Integer.parseInt(maxAllowedStr);
		if (getDistSitesCount() >= maxAllowed) {
			return true;
		}

		return false;
	}
	private int getDistSitesCount() {

		Query query = getSession().createQuery("SELECT count(*) FROM DistributionSite");
		return ((Long)query.uniqueResult()).intValue();
	}
	/**
	 * synchronized means calls on the same bean instance run the license check, save and setup one
	 * after another. The parent must be a logical site. The site is saved before its timer job and
	 * partner are created, since both use its id. The dependency graph is updated last, once the
	 * id exists.
	 */
	@Override
	public synchronized DistributionSite createDistributionSite(DistributionSite site,
			Integer parentSiteId) {

		if (hasReachedMaxLicensedDistributionSites()) {
			throw new LicenseException("Reached maximum allowed Distribution Sites as per license.");
		}
		if (parentSiteId != null) {
			LogicalSite parentSite = getLogicalSite(parentSiteId);
			site.setParent(parentSite);
		}
		DistributionSite savedSite = (DistributionSite)save(site);
		// Only TIMED sites get a scheduler job. save has already deleted any stored timer job of a
		// site that is not TIMED.
		if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
		ISitePartnerManager sitePartnerManager =
				(ISitePartnerManager) InjectionUtil.injectInstance(
					"/cms/SitePartnerManager/local", ISitePartnerManager.class);

		sitePartnerManager.createPartnerForSite(site.getId());
		updateSitesGraph(site, false);
		return savedSite;
	}
	/**
	 * Same steps as the two-argument form, except the partner is created from the given settings.
	 */
	@Override
	public synchronized DistributionSite createDistributionSite(DistributionSite site,
			Integer parentSiteId, SitePartner sitePartner) {

		if (hasReachedMaxLicensedDistributionSites()) {
			throw new LicenseException("Reached maximum allowed Distribution Sites as per license.");
		}
		if (parentSiteId != null) {
			LogicalSite parentSite = getLogicalSite(parentSiteId);
			site.setParent(parentSite);
		}
		DistributionSite savedSite = (DistributionSite)save(site);
		if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
		ISitePartnerManager sitePartnerManager =
				(ISitePartnerManager) InjectionUtil.injectInstance(
					"/cms/SitePartnerManager/local", ISitePartnerManager.class);

		sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
		updateSitesGraph(site, false);
		return savedSite;
	}
	/**
	 * Writes the new graph JSON to the database together with the cache's version, then refreshes
	 * the in-memory cache. exceptionFromCacheUpdate becomes true only after the database write
	 * succeeds. A later failure restores the cache from the JSON and version captured beforehand,
	 * while an earlier failure leaves the cache untouched. Every failure is logged and rethrown as
	 * SiteManagementException.
	 */
	@Override
	public void updateSitesGraph(DistributionSite site, boolean deleteAction) {
		ISitesDepCacheService sitesDepSvc =
		        (ISitesDepCacheService) InjectionUtil.injectInstance(
		            "cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		Long version = 0L;
		String rollbackJSON = null;
		boolean exceptionFromCacheUpdate = false;
		try {
			// The version and snapshot are read first so that they describe the graph before this
			// change and can be restored.
			version = sitesDepSvc.getVersion();
			rollbackJSON = sitesDepSvc.toJSON();
			String sitesGraphJSON = sitesDepSvc.getJSON(site.getId(),
					site.getDependsOnSites(), deleteAction);
			SitesDependencyDao.update(sitesGraphJSON, version);
			exceptionFromCacheUpdate = true;
			//Refresh the cache
			if (deleteAction) {
				sitesDepSvc.delete(site.getId());
			} else {
				sitesDepSvc.update(site.getId(), site.getDependsOnSites());
			}
		} catch (Exception ex) {
			if (exceptionFromCacheUpdate) {//if other exceptions, no need to revert
				sitesDepSvc.refresh(rollbackJSON, version);
			}
			logger.error("Error updating the sites graph cache", ex);
			throw new SiteManagementException(ex);

		}
	}

	/**
	 * Same rule as for distribution sites: a missing or blank maximum means no limit, otherwise
	 * the count of tracking sites is compared with the limit.
	 */
	@Override
	public boolean hasReachedMaxLicensedTrackingSites() {
		int maxAllowed;
		String maxAllowedStr = null;

		try {
			maxAllowedStr = licenseManager.getProperty(LIC_TRACKSITE_MAX_COUNT);
		} catch (InvalidLicenseException e) {
			throw new SiteManagementException(e);
		}
		if (maxAllowedStr == null || maxAllowedStr.trim().length() == 0) {
			return false;
		}
		maxAllowed = Integer.parseInt(maxAllowedStr);
		if (getTrackSitesCount() >= maxAllowed) {
			return true;
		}

		return false;
	}
	/**
	 * The decision is left to LicenseManager. A refusal reaches the caller only as whatever that
	 * call throws, and the targeting then stops before any copy is created.
	 */
	private void checkLicense(Long contentClassId) {
		LicenseManager.getInstance().canCreateSiteTitles(
				LicenseFilter.newBuilder().setContentClassId(contentClassId).build());
	}
        
	private int getTrackSitesCount() {

		Query query = getSession().createQuery("SELECT count(*) FROM TrackingSite");
		return ((Long)query.uniqueResult()).intValue();
	}

	/**
	 * Ordered by the stored name as it is, not lower-cased as in getAllSites.
	 */
	@Override
	public List<TrackingSite> getAllTrackingSites() {
		List<TrackingSite> trackList = new ArrayList<TrackingSite>();
		Session session = getSession();
		String queryStr1 = "FROM TrackingSite ts order by ts.name";
		Query query1 = session.createQuery(queryStr1);
		trackList = query1.list();
		return trackList;
	}

	/**
	 * A tracking site always needs a distribution parent. After saving, every existing title of
	 * the parent is copied to the new site as a TARGETED tracking row, and the number of rows
	 * copied is logged.
	 */
	@Override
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
		// The flush writes the new site row before the native INSERT in associateTitles. That
		// INSERT runs outside the session and would not see a pending insert.
		getSession().flush();

		int numTitles = associateTitles(savedTrackingSite.getId(), parentSite.getId());
		logger.info(numTitles + " titles has been associated to [" + savedTrackingSite + "] from [" + parentSite +"]");

		return savedTrackingSite;
	}

	/**
	 * Attaches each tracking site as a child and copies the distribution site's titles to it. The
	 * flush before each native insert writes the new link first. The listener is told about each
	 * shared site. A null set only re-saves the distribution site.
	 */
	@Override
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) {
		DistributionSite ds = getDistributionSite(distributionSiteId);
		if (trackingSiteIds != null) {
			for (Integer tsId : trackingSiteIds) {
				TrackingSite ts = getTrackingSite(tsId);
				ds.addChild(ts);
				getSession().flush();

				int numTitles = associateTitles(ts.getId(), ds.getId());
				logger.info(numTitles + " titles has been associated to [" + ts + "] from [" + ds +"]");
				siteChangeListener.trackingSiteShared(ds, ts);
			}
		}
		save(ds);
	}

	/**
	 * One native INSERT ... SELECT creates a TARGETED tracking row for each title of the
	 * distribution site, stamped with the database transaction time. A site with 120 titles yields
	 * 120 rows and returns 120. The status column holds the enum ordinal. A failed index update is
	 * only logged, so the database rows stay in place.
	 */
	private int associateTitles(int trackSiteId, int distSiteId) {
		SQLQuery q = getSession().createSQLQuery("insert into sites_tracksitetitle " +
				"(siteid, titleid, status, status_updated_time) " +
				"select :tsId, titleid, " + TrackingStatus.TARGETED.ordinal() + ", transaction_timestamp() " +
				" from sites_distsitetitle where siteid = :dsId");
		q.setInteger("tsId", trackSiteId);
		q.setInteger("dsId", distSiteId);
		int sqlUpdateCount = q.executeUpdate();

		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.associateTrackingSiteTitles(trackSiteId, distSiteId, new Date());
		} catch (Exception ex) {
			logger.error("Could not associate titles", ex);
		}
		return sqlUpdateCount;
	}

	/**
	 * Deletes the tracking site's rows only for titles of this distribution site. Rows that came
	 * from the site's other parents stay. Returns the number of rows deleted, and a failed index
	 * cleanup is only logged.
	 */
	private int dissociateTitles(int trackSiteId, int distSiteId) {
		Query q = getSession().createSQLQuery(
				"delete from sites_tracksitetitle where siteid = :tsId and titleid in " +
				"(select titleid from sites_distsitetitle where siteid = :dsId)");
		q.setInteger("tsId", trackSiteId);
		q.setInteger("dsId", distSiteId);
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


	/**
	 * Removes the link from both sides of the relation, so neither collection still holds the
	 * other. It then deletes the tracking rows for this parent's titles and notifies the listener
	 * before saving the distribution site.
	 */
	@Override
	public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) {
		DistributionSite ds = getDistributionSite(distributionSiteId);
		TrackingSite ts = getTrackingSite(trackingSiteId);
		ds.removeChild(ts);
		//remove the ds from ts parent as well
		ts.getParents().remove(ds);

		int numTitles = dissociateTitles(ts.getId(), ds.getId());
		logger.info(numTitles + " titles of [" + ds + "] has been dissociated from [" + ts +"]");

		siteChangeListener.trackingSiteDetached(ds, ts);
		save(ds);
	}

	/**
	 * For a distribution site whose option is not TIMED, any stored timer job still attached is
	 * deleted from the scheduler before the save. This way a site that stopped being TIMED cannot
	 * keep a job firing. saveOrUpdate then inserts or updates the site.
	 */
	@Override
	public Site save(Site site) {
		if(site.getType()==SiteType.DISTRIBUTION) {
			DistributionSite distSite=(DistributionSite)site;
			if(distSite.getDistributionOption()!=DistributionOption.TIMED) {
				Job timerJob=distSite.getTimerJob();
				if(timerJob!=null) {
					Long timerJobId=timerJob.getId();
					// A job without an id was never stored by the scheduler, so there is nothing
					// to delete.
					if(timerJobId!=null)
						scheduler.delete(timerJobId);
				}
			}
		}
		getSession().saveOrUpdate(site);
		return site;
	}

	/**
	 * Updates the partner only when both arguments are given and the partner's context id is
	 * positive, then returns the partner re-read for the site. In every other case it changes
	 * nothing and returns null.
	 */
	@Override
	public SitePartner save(Site site, SitePartner sitePartner) {

		SitePartner savedSitePartner = null;

		if (site != null && sitePartner != null && sitePartner.getContextId() > 0) {

			ISitePartnerManager sitePartnerManager =
					(ISitePartnerManager) InjectionUtil.injectInstance(
							"/cms/SitePartnerManager/local", ISitePartnerManager.class);
			sitePartnerManager.update(sitePartner);
			savedSitePartner = sitePartnerManager.get(site.getId());

		}
		return savedSitePartner;

	}

	/**
	 * Copies the editable fields from the given site onto the loaded one instead of saving the
	 * argument, so fields that are not copied keep their stored values. The type cannot change.
	 * For distribution sites, the change of distribution option drives side effects that depend on
	 * the old and new option, as handled below.
	 */
	@Override
	public Site updateSiteProperties(Site site) {

		Site dbSite = internalGetSite(site.getId());

		if (site.getType() != dbSite.getType()) {
			throw new RuntimeException("Cannot change the Site Type");
		}

		dbSite.setName(site.getName());
		dbSite.setExternalId(site.getExternalId());
		dbSite.setDescription(site.getDescription());

		switch (site.getType()) {
		case DISTRIBUTION:
			DistributionSite dbDistSite = ((DistributionSite)dbSite);
			DistributionSite distSite = ((DistributionSite)site);
			dbDistSite.setFileLookupKeys(distSite.getFileLookupKeys());
			dbDistSite.setMetadataFormat(distSite.getMetadataFormat());

			dbDistSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());

			dbDistSite.setCisMode(distSite.getCisMode());

			// The old option is read before the next lines overwrite it. Each was/is pair
			// describes one transition.
			boolean wasTimed = dbDistSite.getDistributionOption() == DistributionOption.TIMED;
			boolean isTimed = distSite.getDistributionOption() == DistributionOption.TIMED;

			boolean wasImmediate = dbDistSite.getDistributionOption() == DistributionOption.IMMEDIATE;
			boolean isImmediate = distSite.getDistributionOption() == DistributionOption.IMMEDIATE;

			boolean wasDependsOn = dbDistSite.getDistributionOption() == DistributionOption.DEPENDSON;
			boolean isDependsOn = distSite.getDistributionOption() == DistributionOption.DEPENDSON;

			List<Long> siteTitleIds = null;

			dbDistSite.setDistributionOption(distSite.getDistributionOption());

			// Leaving DEPENDSON releases the titles waiting on dependencies. The returned ids
			// leave out offers still waiting for their referenced titles, and they are passed on
			// to immediate distribution below.
			if (wasDependsOn && !isDependsOn) {
				siteTitleIds = updateDistributionStatusFromWaitingToReady(dbDistSite.getId());
			}

			//from N -> Timed
			if (!wasTimed && isTimed) {
				// The active flag is copied onto the incoming object because scheduleTimerJob
				// reads the job, id, name and active state from that object, not from the loaded
				// one.
				distSite.setActive(dbDistSite.isActive());
				scheduleTimerJob(distSite);
			}
			//from Timed -> N
			if (wasTimed && !isTimed) {
				// Leaving TIMED deletes every timer job stored for the site, not only the one
				// attached to it.
				List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(
						ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
				if (timerJobs != null) {
					for (Job timerJob : timerJobs) {
						scheduler.delete(timerJob.getId());
					}
				}
			}

			// Staying TIMED renames the incoming job after the possibly new site name and
			// schedules it again. The associated entity type and entities are kept as they are on
			// that job.
			if (wasTimed && isTimed) {
				Job timerJob = distSite.getTimerJob();

				String jobName = JOB_PREFIX_SITE_TIMER + distSite.getName();
				String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER
						+ distSite.getName()
						+ ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;

				timerJob.setName(jobName);
				timerJob.setAssociationDescription(associationDescription);
				timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
				Job job = scheduler.schedule(timerJob);
				//Keep the scheduled job's active status in line with the site
				if (job.isActive() != dbDistSite.isActive()) {
					scheduler.setActive(job.getId(), dbDistSite.isActive());
				}
			}

			// Entering IMMEDIATE on an active site starts distribution. After a DEPENDSON to
			// IMMEDIATE change, siteTitleIds limits it to the titles just released. Otherwise
			// siteTitleIds is null and every READY_FOR_DISTRIBUTION title of the site is sent.
			if (!wasImmediate && isImmediate && dbDistSite.isActive()) {
				distributeReadyTitlesImmediately(dbDistSite.getId(), siteTitleIds);
			}

			dbDistSite.setDistTemplateName(distSite.getDistTemplateName());
			dbDistSite.setAssociatedGroupName(distSite.getAssociatedGroupName());
			dbDistSite.setDistConfParams(distSite.getDistConfParams());
			dbDistSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
			dbDistSite.setExportPluginName(distSite.getExportPluginName());
			dbDistSite.setExportConfParams(distSite.getExportConfParams());

			dbDistSite.setDependsOnSites(distSite.getDependsOnSites());

			dbDistSite.setActionOnFailure(distSite.getActionOnFailure());
			dbDistSite.setRetryAttempt(distSite.getRetryAttempt());
			dbDistSite.setRetryWaitTime(distSite.getRetryWaitTime());

			break;
		case TRACKING:
			((TrackingSite)dbSite).setAlertDelayPeriod(((TrackingSite)site).getAlertDelayPeriod());
			break;
		default: ;
		}

		// Saving through save() drops a timer job that no longer fits the option. The graph update
		// then sends the dependencies set above to the database and the cache.
		Site savedSite = save(dbSite);
		if (site.getType() == SiteType.DISTRIBUTION) {
			updateSitesGraph((DistributionSite)dbSite, false);
		}
		return savedSite;
	}

	/**
	 * Moves each WAITING_FOR_DEPENDENCY site title of the site to READY_FOR_DISTRIBUTION, except
	 * offers whose referenced site titles are not all DISTRIBUTED. Those offers are dropped from
	 * the returned list. A title whose update failed is logged and stays in the list. If the first
	 * query fails, the method returns null.
	 */
	public List<Long> updateDistributionStatusFromWaitingToReady(int siteId) {
		Collection<Long> dstIds = null;
		try {
			dstIds = getDistributionSiteTitleIdsBySiteAndStatus(siteId, DistributionStatus.WAITING_FOR_DEPENDENCY);

			Iterator<Long> ite = dstIds.iterator();
			while (ite.hasNext()) {
				Long dstId = (Long) ite.next();
				try {
					DistributionSiteTitle dst = getDistributionSiteTitleById(dstId);
					boolean isOffer = false;
					try {
						isOffer = titleManager.isOffer(dst.getTitle().getId());
					} catch (TitleValidationException e) {
						throw new SiteManagementException(e.getMessage());
					}
					if (isOffer) {
						if (isWaitingForReferencedSiteTitles(dst.getTitle().getId())) {
							// Removing through the iterator avoids the
							// ConcurrentModificationException that removing from the list during
							// iteration would raise on the next step.
							ite.remove();//do not use dstIds.remove(id)
						} else {
							changeDistributionStatus(dst,
									DistributionStatus.READY_FOR_DISTRIBUTION);
						}
					} else {
						changeDistributionStatus(dst,
								DistributionStatus.READY_FOR_DISTRIBUTION);
					}
				} catch (Exception e) {
					logger.error("Failed to update distribution status to ready_for_distribution of site title: " + dstId, e);
				}
			}
		} catch (Exception e) {
			logger.error("Failure in update distribution status to ready_for_distribution of site: " + siteId, e);
		}

		return (List<Long>) dstIds;
	}

	@Override
	public SitePartner updateSitePartnerProperties(Site site, SitePartner sitePartner) {
		return save(site, sitePartner);
	}
	/**
	 * Entry point: deletes the site and, recursively, its children, with no parent context for
	 * this site.
	 */
	@Override
	public void delete(int siteId) throws EntitiesAssociatedException {
		delete(internalGetSite(siteId), null);
	}

	/**
	 * Collects every blocking association into one exception and throws it, so the caller sees all
	 * blockers at once. Only then does deletion start. Mediapath MSO links are cleared before
	 * these checks, so they are removed even when the deletion is refused.
	 */
	private void delete(Site site, Site parentSite) throws EntitiesAssociatedException {
		EntitiesAssociatedException eaException = new EntitiesAssociatedException(site);

		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)
	               InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);

		if (site instanceof MediapathDistributionSite) {
			if (((MediapathDistributionSite) site).getMsos() != null && !((MediapathDistributionSite) site).getMsos().isEmpty()) {
				((MediapathDistributionSite) site).setMsos(null);
				deleteMsoAssociation(site);
			}
		}

		// Every rule set tied to the site blocks deletion, but only TARGETING ones are listed by
		// id, e.g. "Including targeting rule set(s): 12, 15". With no targeting sets the detail
		// text is empty.
		Collection<ShallowRuleSet> ruleSets = ruleManager.getAllRuleSetsBySite(
				site.getId());		if (ruleSets != null && !ruleSets.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (ShallowRuleSet rs : ruleSets) {
				if (rs.packageName.equals("TARGETING")) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(rs.getRuleSetId());
				}
			}
			if (!sb.toString().isEmpty()) {
				sb.insert(0, "Including targeting rule set(s): ");
			}
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.RULES, sb.toString());
		}

		List<Job> nonTimerJobs = scheduler.getJobsByAssociatedEntity(
				ASSOCIATED_ENTITY_TYPE_SITE, site.getId());
		if (nonTimerJobs != null && nonTimerJobs.size() > 0) {
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.JOBS);
		}

		// Tracking sites are skipped here and at partner deletion below, as createTrackingSite
		// never creates a partner for them.
		if (site.getType() != SiteType.TRACKING) {

			ISitePartnerManager sitePartnerManager =
					(ISitePartnerManager) InjectionUtil.injectInstance(
						"/cms/SitePartnerManager/local", ISitePartnerManager.class);

			if (sitePartnerManager.getSchedulesCountForSite(site.getId()) > 0) {
				eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.SCHEDULES);
			}
        }

		if (eaException.hasEntities()) {
			throw eaException;
		}

        //the actual deletion starts here
		List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(
				ASSOCIATED_ENTITY_TYPE_SITE_TIMER, site.getId());
		if (timerJobs != null) {
			for (Job timerJob : timerJobs) {
				scheduler.delete(timerJob.getId());
			}
		}
                //Refuse to delete the site while an ElasticSearch sync is in progress for it.
            haz  =  hzcs.getInstance();
            Map<String,Boolean> elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
            Boolean status = elaticSearchSiteMapHaz.get(String.valueOf(site.getId()));
            if(status != null && status ){
                logger.error("ElasticSearch sync is in progress for siteId: "+ site.getId());
                throw new SiteManagementException("ElasticSearch sync is in progress for siteId: "+ site.getId());
            }
		if (site.getType() == SiteType.DISTRIBUTION) {
			// A distribution site that other sites list as a prerequisite cannot be deleted. The
			// message names them as a list, e.g. "[West, North]".
			if(!sitesDepSvc.getImmediateDependentSites(site.getId()).isEmpty()){
				throw new SiteManagementException("This site is a prerequisite site of site " 
					+ getSiteNamesByIds(sitesDepSvc.getImmediateDependentSites(site.getId())) + ". Please remove the dependency from "
					+ "the dependent site and try again.");
			}
			// Bulk-deletes the site's site-title and tracking rows. The related title entities are
			// cleaned up on a background thread after commit.
			deleteDistributionSiteTitles(site.getId());
		}

		// Children are deleted before this site's own row. Each recursive call receives this site
		// as parentSite, which lets a shared tracking site be detached instead of deleted.
		if (site.getSiteChildren() != null) {
			for (Site childSite : site.getSiteChildren()) {
				delete(childSite, site);
			}
		}

		//detach tracking site from distribution site
		if (site.getType() == SiteType.TRACKING) {
			TrackingSite ts = (TrackingSite) site;
			// A tracking site with more than one distribution parent is only detached from this
			// parent and kept. With one parent, or when deleted directly with no parent context,
			// its rows for every parent are removed and the site is deleted.
			if (parentSite != null && ts.getParents().size() > 1) {
				//don't delete, just dissociate
				logger.info("Dissociating tracking site: [" + site + "] from site[" + parentSite.getId()  + "]");
				dissociateTrackingSite(site.getId(), parentSite.getId());
				return;
			}
			else {
				// The tracking site titles are removed for every parent before the site itself goes.
				for (DistributionSite ds : ts.getParents()) {
					deleteTrackingSiteTitles(site.getId(), ds.getId());
				}
			}
		}
		else {
			ISitePartnerManager sitePartnerManager =
					(ISitePartnerManager) InjectionUtil.injectInstance(
						"/cms/SitePartnerManager/local", ISitePartnerManager.class);
			sitePartnerManager.deletePartnerForSite(site.getId());
		}

		// CIS data is removed before the site leaves the graph, and a failure there aborts the
		// deletion as SiteManagementException. The graph update runs with deleteAction true.
		if (site.getType() == SiteType.DISTRIBUTION) {
			try {
				deleteCISNotificationData(site.getId());
			}
			catch (CISPersistenceException e) {
				logger.error("Faile to delete CIS Notification Data siteId :" + site.getId(), e);
				throw new SiteManagementException(e);
			}
			updateSitesGraph((DistributionSite)site, true);
		}

		// The listener is notified before the session delete, while the site is still complete.
		siteChangeListener.siteDeleted(site);
		logger.info("Deleting site: [" + site + "]");
		getSession().delete(site);
	}

	private void deleteCISNotificationData(Integer siteId) throws CISPersistenceException {
		ICISPersistenceManager cisManager = (ICISPersistenceManager) InjectionUtil.injectInstance(
			"/cms/CISPersistenceManager/local", ICISPersistenceManager.class);
		cisManager.delete(siteId);
	}

	/**
	 * Returns an empty list for null or empty input. Otherwise it returns one name per id, in
	 * order.
	 */
	private List<String> getSiteNamesByIds(List<Integer> siteIds) {
		List<String> siteNames = new ArrayList<String>();
		if (siteIds == null || siteIds.isEmpty()) {
			return siteNames;
		} else {
			for (Integer siteId : siteIds) {
				siteNames.add(getSite(siteId).getName());
			}
			return siteNames;
		}
	}
        
	/**
	 * Native delete of the site's MSO link rows. Errors are only logged, so the site deletion
	 * continues.
	 */
	@Transactional
	private void deleteMsoAssociation(Site site) {
		Query query;
		Session session = getSession();
		try {
            query = session.createSQLQuery("delete from sites_mso_site where site_id = ?").addEntity
                    (MediapathDistributionSite.class).setInteger(0, site.getId());
            query.executeUpdate();
		} catch (Exception e) {
			logger.error("Could not delete mediapath site association: " + e);
		}
	}

	@Override
	public void activate(int siteId) {
		Site site = getSite(siteId);
		setSiteActive(site, true, false);
	}
	@Override
	public void inactivate(int siteId) {
		Site site = getSite(siteId);
		setSiteActive(site, false, false);
	}

	/**
	 * Saves the site and runs side effects only when the flag actually changes, so repeated calls
	 * do not notify listeners again. For TIMED distribution sites the scheduler jobs follow the
	 * flag, and activating an IMMEDIATE site starts asynchronous distribution of its ready titles.
	 * Unless noCascade is set, the change cascades to children even if this site was unchanged.
	 */
	private void setSiteActive(Site site, boolean isActive, boolean noCascade) {
		if (site.isActive() != isActive) {
			site.setActive(isActive);
			save(site);
			if (site.getType() == SiteType.DISTRIBUTION) {
				DistributionSite distSite = (DistributionSite)site;
				if (distSite.getDistributionOption() == DistributionOption.TIMED) {
					List<Job> siteTimerJobs = scheduler.getJobsByAssociatedEntity(
							ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
					if (siteTimerJobs != null) {
						for (Job siteTimerJob : siteTimerJobs) {
							scheduler.setActive(siteTimerJob.getId(), isActive);
						}
					}
				} else if (distSite.getDistributionOption() == DistributionOption.IMMEDIATE && isActive) {
					//Trigger distribution of ready_for_distribution titles
					distributeReadyTitlesImmediately(distSite.getId());
				}

			}
			if (isActive) {
				siteChangeListener.siteActivated(site);
			} else {
				siteChangeListener.siteInactivated(site);
			}
		}

		if (!noCascade && site.getSiteChildren() != null) {
			for (Site child : site.getSiteChildren()) {
				// false is passed down, so the cascade continues through all descendants.
				setSiteActive(child, isActive, false);
			}
		}
	}

	@Override
	public Set<TemplateInfo> getDistributionTemplatesInfo() {
		DistributionManager distMgr = DistributionManager.getInstance();
		return distMgr.getDistributionTemplateInfos();
	}

	@Override
	public Set<String> getDistributionTemplateNames() {
		DistributionManager distMgr = DistributionManager.getInstance();
		return distMgr.getDistributionTemplateNames();
	}

	/**
	 * Offers need their referenced titles to have copies on the same site first, so they take the
	 * offer path; other titles take the plain path. Any exception from either path is rethrown as
	 * a new SiteManagementException that carries only its message.
	 */
	@Override
	public Title createSiteCopy(long masterTitleId, int distributionSiteId) throws SiteManagementException {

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
	 * Maps each master title the offer references to its copy on the given site, keeping the
	 * offer's order and duplicates. References [10, 11, 10] with copies 110 and 111 give [110,
	 * 111, 110]. Throws if a referenced title has no copy there. An offer with no references gives
	 * an empty list.
	 */
	private List<Long> getReferencedTitleIdsCopied(long offerTitleId, int distributionSiteId) throws SiteManagementException, TitleValidationException {

		List<Long> siteOfferRefrencedSiteTitleIds = new ArrayList<Long>();
		List<Long> referencedTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
		if (referencedTitleIds.size() == 0) {
			return new ArrayList<Long>();
		}
		List<String> referencedTitleIdsValue = new ArrayList<String>();
		for (Long referencedTitleId : referencedTitleIds) {
			referencedTitleIdsValue.add(referencedTitleId.toString());
		}

		Set<Long> referencedTitleIdsValueSet = new HashSet<Long>(referencedTitleIds);
		Set<Integer> distributionSiteIdsSet = new HashSet(Arrays.asList(distributionSiteId));

		Map<Long, Long> siteTitleIdsMap = new HashMap<Long, Long>();
		for (Long referencedTitleId : referencedTitleIdsValueSet) {
			List<Long> siteTitleIds = getSiteTitleIdsForMasterTitleAndSiteIds(referencedTitleId, distributionSiteIdsSet);
			if (siteTitleIds.size() == 0) {
				throw new SiteManagementException("Cannot create site Offer for Offer with offerTitleId: [" + offerTitleId + "], not all referenced titles have a site copy. [" + referencedTitleId + "] does not have a site copy");
			} else {
				// Only the first matching copy is used.
				siteTitleIdsMap.put(referencedTitleId, siteTitleIds.get(0));
			}
		}
		for (Long refTitleId : referencedTitleIds) {
			siteOfferRefrencedSiteTitleIds.add(siteTitleIdsMap.get(refTitleId));
		}
		return siteOfferRefrencedSiteTitleIds;
	}

	/**
	 * References are resolved before anything is written, so a missing referenced copy aborts
	 * early. The master offer is read with a lock and must not be DRAFT; PLANNED is allowed here,
	 * unlike in the plain path. A new copy is created if none exists on the site, otherwise the
	 * existing one is overwritten.
	 */
	private Title createSiteOfferTitleCopy(long offerTitleId, int distributionSiteId) throws SiteManagementException, TitleValidationException {

		List<Long> siteOfferRefrencedSiteTitleIds = getReferencedTitleIdsCopied(offerTitleId, distributionSiteId);
		DistributionSite distSite = getDistributionSite(distributionSiteId);

		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}

		Title offerTitle = getMasterTitle(offerTitleId, true);

		if (offerTitle.getStatus() == TitleStatus.DRAFT ) {
			throw new SiteManagementException("Cannot target. Can target only an Offer title that is not in DRAFT status.");
		}

		Title copyOfferTitle = getLocalTitle(offerTitleId, distSite.getId());
		boolean newTarget = (copyOfferTitle == null);
		if (newTarget) {
			checkLicense(offerTitle.getContentClassId());

			try {
				copyOfferTitle = titleCopyService.createTitleCopy(offerTitleId, true);
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		} else {
			try {
				copyOfferTitle = titleCopyService.overwriteTitleCopy(copyOfferTitle.getId());
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		}

		// Site lookup keys have the form "<assetType>-<key>", so "movie-HD" and "movie-SD" give
		// {movie: {HD, SD}}. Only the first two hyphen-separated parts are used, and a key with no
		// hyphen throws ArrayIndexOutOfBoundsException.
		Map<String, Set<String>> siteAssetTypeFLKsMap = new HashMap<String, Set<String>>();
		List<String> fileLookupKeysList = distSite.getFileLookupKeys();

		if (fileLookupKeysList != null) {
			for (String fileLookupKey : fileLookupKeysList) {
				String[] flkSplitArray = fileLookupKey.split("-");
				String assetType = flkSplitArray[0].trim();
				Set<String> fileLookupKeys = siteAssetTypeFLKsMap.get(assetType);
				if (fileLookupKeys == null) {
					fileLookupKeys = new HashSet<String>();
					siteAssetTypeFLKsMap.put(assetType, fileLookupKeys);
				}
				fileLookupKeys.add(flkSplitArray[1].trim());
			}
		}
		// For each asset, the site's keys for its type are intersected with the keys the asset's
		// files offer. Chosen {HD, SD} and available {SD, 4K} select SD. No match leaves lookupKey
		// null, and two or more matches throw. Assets of types without site keys still get
		// filterFiles with null.
		Collection<Asset> assets = copyOfferTitle.getAllAssets(false);
		for (Asset asset : assets) {
			String assetType = asset.getAssetType();
			String lookupKey = null;
			Set<String> chosenFLKs = siteAssetTypeFLKsMap.get(assetType);
			if (chosenFLKs != null) {
				Set<String> availableFLKs = titleManager.getFileLookupKeys(asset);
				Set<String> matchingFLKs = new HashSet<String>();
				matchingFLKs.addAll(chosenFLKs);
				matchingFLKs.retainAll(availableFLKs);

				if (matchingFLKs.size() > 1) {
					throw new SiteManagementException("More than one file " +
							"matched to be copied for the asset: " + asset +
							". Matched lookup keys: " + matchingFLKs);
				}
				if (matchingFLKs.size() == 1) {
					lookupKey = matchingFLKs.iterator().next();
				}

			}
			titleManager.filterFiles(asset, lookupKey);

			try {
				titleManager.updateWithFileMetadata(asset, lookupKey);
			} catch (Exception e) {
				throw new SiteManagementException("Failed to update asset with file metadata.", e);
			}
		}

		// The copy's top asset is cast to Group and given the site-copy ids resolved at the start,
		// in the offer's order.
		Group asset = (Group)copyOfferTitle.getAsset();
		asset.setReferencedTitleIds(siteOfferRefrencedSiteTitleIds);

		Title savedTitle = null;
		DistributionSiteTitle dst = null;
		ITitleActionSource source = new TitleActionSource("Sites", "",
				Integer.toString(distSite.getId()));
		// If create fails validation, the error is logged and the copy is stored through update
		// with the flag set to true. Only if that also fails does targeting abort.
		if (newTarget) {
			try {
				savedTitle = titleManager.create(copyOfferTitle, false, source).getTitle();
			} catch (TitleValidationException e) {
				logger.error("Create error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyOfferTitle, true, source).getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}

			// A new target starts its site-title row as TARGETED and adds a TARGETED row for each
			// current tracking child.
			dst = new DistributionSiteTitle(distSite, copyOfferTitle, DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);

			Set<TrackingSite> trackingSites = distSite.getChildren();
			if (trackingSites != null) {
				for (TrackingSite trackingSite : trackingSites) {
					getSession().saveOrUpdate(new TrackingSiteTitle(
							trackingSite, copyOfferTitle, TrackingStatus.TARGETED));
				}
			}
		} else {
			try {
				savedTitle = titleManager.update(copyOfferTitle, false, source).getTitle();
			} catch (TitleValidationException e) {
				logger.error("Update error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyOfferTitle, true, source).getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}
			// A retarget resets the existing row to TARGETED even while its distribution is in
			// progress; that case is only logged.
			dst = getDistributionSiteTitle(copyOfferTitle.getId());
			if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
				logger.warn("Retargeting a title whose distribution is in progress. Distribution Site: "
						+ dst.getDistributionSite().getId() + " | Local Title Id: " + copyOfferTitle.getId());
			}
			dst.setStatus(DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
		}

		updateAggregatedDistributionStatus(dst);

		saveSiteTitleInElasticSearch(savedTitle);

		// Returns the copy object. savedTitle, the entity returned by the title manager, is used
		// only for the index update.
		return copyOfferTitle;
	}

	/**
	 * Same flow as the offer path without reference handling. The master must be neither DRAFT nor
	 * PLANNED. On retarget the row is reset to TARGETED with statusDetail NONE. The copy is
	 * created with the flag set and, in both cases, updated once more after its site-title row is
	 * saved.
	 */
	private Title createMasterTitleSiteCopy(long masterTitleId, int distributionSiteId) throws SiteManagementException {
		DistributionSite distSite = getDistributionSite(distributionSiteId);

		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}

		Title masterTitle = getMasterTitle(masterTitleId, true);
		if (masterTitle.getStatus() == TitleStatus.DRAFT
				|| masterTitle.getStatus() == TitleStatus.PLANNED) {
			throw new SiteManagementException("Cannot target. "
					+ "Can target only a title that is not in DRAFT or PLANNED status.");
		}

		Title copyTitle = getLocalTitle(masterTitleId, distSite.getId());
		boolean newTarget = (copyTitle == null);
		// The license is checked only when a new site copy is made; overwriting an existing copy
		// skips the check.
		if (newTarget) {

			checkLicense(masterTitle.getContentClassId());

			try {
				copyTitle = titleCopyService.createTitleCopy(masterTitleId, true);
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		} else {
			try {
				copyTitle = titleCopyService.overwriteTitleCopy(copyTitle.getId());
			} catch (TitleCopyException e) {
				throw new SiteManagementException(e);
			}
		}

        Map<String, Set<String>> siteAssetTypeFLKsMap = new HashMap<String, Set<String>>();
		List<String> fileLookupKeysList = distSite.getFileLookupKeys();

		if (fileLookupKeysList != null) {
			for (String fileLookupKey : fileLookupKeysList) {
				String[] flkSplitArray = fileLookupKey.split("-");
				String assetType = flkSplitArray[0].trim();
				Set<String> fileLookupKeys = siteAssetTypeFLKsMap.get(assetType);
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
				Set<String> availableFLKs = titleManager.getFileLookupKeys(asset);
				Set<String> matchingFLKs = new HashSet<String>();
				matchingFLKs.addAll(chosenFLKs);
				matchingFLKs.retainAll(availableFLKs);

				if (matchingFLKs.size() > 1) {
					throw new SiteManagementException("More than one file " +
							"matched to be copied for the asset: " + asset +
							". Matched lookup keys: " + matchingFLKs);
				}
				if (matchingFLKs.size() == 1) {
					lookupKey = matchingFLKs.iterator().next();
				}

			}
			titleManager.filterFiles(asset, lookupKey);

			try {
				titleManager.updateWithFileMetadata(asset, lookupKey);
			} catch (Exception e) {
				throw new SiteManagementException("Failed to update asset with file metadata.", e);
			}
		}

		Title savedTitle = null;
		DistributionSiteTitle dst;
		ITitleActionSource source = new TitleActionSource("Sites", "",
				Integer.toString(distSite.getId()));
		if (newTarget) {
			try {
				savedTitle = titleManager.create(copyTitle, true, source).getTitle();
			} catch (TitleValidationException e) {
				throw new SiteManagementException(e);
			}

			dst = new DistributionSiteTitle(distSite, copyTitle, DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);

			Set<TrackingSite> trackingSites = distSite.getChildren();
			if (trackingSites != null) {
				for (TrackingSite trackingSite : trackingSites) {
					getSession().saveOrUpdate(new TrackingSiteTitle(
							trackingSite, copyTitle, TrackingStatus.TARGETED));
				}
			}
		} else {
			dst = getDistributionSiteTitle(copyTitle.getId());
			if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
				logger.warn("Retargeting a title whose distribution is in progress. Distribution Site: "
						+ dst.getDistributionSite().getId() + " | Local Title Id: " + copyTitle.getId());
			}
			dst.setStatus(DistributionStatus.TARGETED);
			dst.setStatusDetail(DistributionStatusDetail.NONE.ordinal());
			getSession().saveOrUpdate(dst);
		}

		// This update runs for new and existing copies. A validation failure here aborts
		// targeting, even though a new site-title row was already saved in this transaction.
		try {
			savedTitle = titleManager.update(copyTitle,
					source).getTitle();
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e);
		}

		updateAggregatedDistributionStatus(dst);

		saveSiteTitleInElasticSearch(savedTitle);

		return copyTitle;
	}

	/**
	 * Index failures are logged and swallowed, so the database changes stand even if the index
	 * falls behind.
	 */
	private void saveSiteTitleInElasticSearch(Title title) {
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.saveTitle(title);
		} catch (Exception ex) {
			logger.error("Could not save site title", ex);
		}
	}

	/**
	 * Orders the requested sites by the cache's reverse BFS order of the whole dependency graph,
	 * then appends sites missing from the graph in input order. Graph order [5, 3, 9] and request
	 * [9, 7, 5] give [5, 9, 7]. Duplicate ids in the request collapse into one.
	 */
	private Set<Integer> getSitesInDependencyOrder(List<Integer> siteIds) {
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)
				InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);

		Set<Integer> targetedDistSiteIds = new LinkedHashSet<Integer>(siteIds);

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

	/**
	 * Expands logical sites to their children and orders the result by dependency. Every resulting
	 * site must be active and of type DISTRIBUTION, and the first violation throws before anything
	 * is sent. Nothing is copied here: the sites go out in one workflow control message, and the
	 * returned set lists them.
	 */
	@Override
	public Set<Site> target(long masterTitleId, List<Integer> siteIds) throws SiteManagementException {

		if (siteIds == null || siteIds.isEmpty()) {
			throw new IllegalArgumentException("siteIds list is null or empty");
		}

		// Read without a lock. getMasterTitle still checks that the title exists, is active and is
		// not itself a copy.
		Title masterTitle = getMasterTitle(masterTitleId, false);

		List<Integer> parentDistSiteIds = new ArrayList<Integer>(siteIds);

		//Add children dist sites if these are logical sites
		List<Integer> allDistSiteIdsToBeTargeted = getParentAndChildSites(parentDistSiteIds);

		Set<Integer> orderedTargetingSiteIds = getSitesInDependencyOrder(allDistSiteIdsToBeTargeted);

		Set<Site> targetedDistSites = new LinkedHashSet<Site>();

		for (Integer siteId : orderedTargetingSiteIds) {
			Site site = internalGetSite(siteId);
			if (!site.isActive()) {
				throw new InactiveSiteException(site);
			}

			if (site.getType() != SiteType.DISTRIBUTION) {
				throw new SiteManagementException("Can target only to Distribution or Logical site. "
						+ "Given site: " + siteId + " is of type: " + site.getType());
			}

			targetedDistSites.add(site);
		}

		if (!targetedDistSites.isEmpty()) {
			target(masterTitle, targetedDistSites);
		}

		return targetedDistSites;
	}

	/**
	 * Sites come from the rule engine. Unlike target, inactive sites are collected and reported
	 * instead of failing the call, and site types are not checked. If the engine returns null,
	 * nothing is sent and both sets are empty.
	 */
	@Override
	public TargetResult targetWithRules(long masterTitleId) {
		Title masterTitle = getMasterTitle(masterTitleId, false);
		Set<Integer> siteIds = ruleExecHandler.getTargetedSites(masterTitle);

		Set<Site> activeDistSites = new LinkedHashSet<Site>();
		Set<Site> inactiveSites = new LinkedHashSet<Site>();

		if (siteIds != null) {
			List<Integer> parentDistSiteIds = new ArrayList<Integer>(siteIds);

			//Add children dist sites if these are logical sites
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

		if (!activeDistSites.isEmpty()) {
			target(masterTitle, activeDistSites);
		}

		return new TargetResult(activeDistSites, inactiveSites);
	}

	/**
	 * Replaces each logical site id with its children's ids and keeps all other ids: [4 (logical,
	 * children 7 and 8), 9] gives [9, 7, 8]. remove receives the Integer from getId, so it removes
	 * by value rather than by index. A logical site without children simply drops out.
	 */
	private List<Integer> getParentAndChildSites(List<Integer> parentDistSiteIds) {
		List<Integer> allSitesToBeTargeted = new ArrayList<Integer>(parentDistSiteIds);
		//replace logical sites by their child sites
		for (Integer siteId : parentDistSiteIds) {
			Site site = internalGetSite(siteId);
			if (site.getType() == SiteType.LOGICAL) {
				allSitesToBeTargeted.remove(site.getId());
				if (site.getSiteChildren() != null && !site.getSiteChildren().isEmpty()) {
					for (Site child : site.getSiteChildren()) {
						allSitesToBeTargeted.add(child.getId());
					}
				}
			}
		}
		return allSitesToBeTargeted;
	}

	/**
	 * Sends one SM0103 "create" control message carrying the master id and the comma-separated
	 * site ids through a SOAP router. A send failure becomes a RuntimeException. The ids follow
	 * the collection's iteration order, which callers build in dependency order.
	 */
	protected void target(Title masterTitle, Collection<Site> sites) {
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0103");
		message.setCommand( new WPCLCommand( "create" ) );
		message.getPayload().putValue( "titleId", String.valueOf(masterTitle.getId()) );
		message.getPayload().putValue( "siteIds", convertToCommaSeparatedListOfSiteIds(sites) );

		IRoutingService router = new SoapRouter();
		try {
			router.send(new WPCLConverter().convert(message));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		logger.debug("Sent WPCL message to create targeting WO: " + message.toString());
	}

	/**
	 * Sites 5, 9 and 7 give "5,9,7"; an empty collection gives "".
	 */
	protected String convertToCommaSeparatedListOfSiteIds(Collection<Site> sites) {
		StringBuffer sb = new StringBuffer();
		boolean firstTime = true;
		for( Site site : sites ) {
			if ( firstTime ) {
				firstTime = false;
			}
			else {
				sb.append( ',' );
			}
			sb.append( site.getId() );
		}
		return sb.toString();
	}

	/**
	 * Finds the title's distribution site first, and fails if the title is not a site copy.
	 */
	@Override
	public void distribute(long localTitleId) throws SiteManagementException {
		DistributionSite distSite = getAssociatedDistributionSite(localTitleId);

		if (distSite == null) {
			throw new SiteManagementException("Title with the given id: " +
					localTitleId + " is not associated with any Distribution Site");
		}

		distribute(distSite, localTitleId);
	}

	/**
	 * Skips the status checks of distribute: the site title found for the local id goes straight
	 * to IN_PROGRESS. A SiteManagementException passes through unchanged; anything else is logged
	 * and wrapped in a RuntimeException.
	 */
	@Override
	public void distributeImmediately(long localTitleId) throws SiteManagementException {
		try {
			DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
			if (dst == null) {
				logger.error("No DistributionSiteTitle found by localTitleId : " + localTitleId);
				throw new SiteManagementException("No title exist with the given titleId: " +
						localTitleId);
			}

			distributeImmediately(dst);
			logger.info("Finished immediate distribution of localTitleId: " + localTitleId);
		} catch(SiteManagementException sme) {
			throw sme;
		} catch(Exception e) {
			logger.error("Failure in immediate distribution of localTitleId " + localTitleId, e);
			throw new RuntimeException(
					"Failure in immediate distribution of localTitleId " + localTitleId, e);
		}
	}

	/**
	 * Titles are processed in order, so an exception stops the loop while the titles already
	 * processed keep their new status within the transaction.
	 */
	@Override
	@Deprecated
	public void distribute(int siteId, List<Long> localTitleIds)
			throws SiteManagementException {
		if (localTitleIds == null) {
			throw new IllegalArgumentException("localTitleIds cannot be null");
		}

		DistributionSite distSite = getDistributionSite(siteId);

		for (Long localTitleId : localTitleIds) {
			distribute(distSite, localTitleId);
		}
	}

	/**
	 * Returns nothing. LicenseManager signals a refused distribution only by throwing, and the
	 * caller catches that.
	 */
	private void hasExceededLicensedDistributionLimit(
			Long contentClassId) throws InvalidLicenseException {
		LicenseManager.getInstance().canDistributeTitle(new LicenseFilter.LicenseFilterBuilder().
				setContentClassId(contentClassId).build());
	}

	/**
	 * Only TARGETED or WAITING_FOR_DEPENDENCY titles are accepted. Offers first move to
	 * WAITING_FOR_DEPENDENCY with a timeout timer and leave it only once all their referenced site
	 * titles are DISTRIBUTED. Plain titles wait only on DEPENDSON sites. Elsewhere they become
	 * READY_FOR_DISTRIBUTION, are sent at once on IMMEDIATE sites, and otherwise only the index is
	 * updated.
	 */
	protected void distribute(DistributionSite distSite, long localTitleId)
			throws SiteManagementException {

		logger.debug("Distributing site title " + localTitleId + " for site " + distSite.getName());

		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}

		DistributionSiteTitle dst = getDistributionSiteTitle(distSite.getId(), localTitleId);
		if (dst == null) {
			throw new SiteManagementException("No title exist with the given titleId: " +
					localTitleId + " in the given site: " + distSite.getId());
		}
		if (dst.getStatus() != DistributionStatus.TARGETED
				&& dst.getStatus() != DistributionStatus.WAITING_FOR_DEPENDENCY) {
			logger.debug("Distributing site title " + localTitleId + " status is " + dst.getStatus());
			throw new SiteManagementException("Title must be in "
					+ DistributionStatus.TARGETED
					+ " or " + DistributionStatus.WAITING_FOR_DEPENDENCY + " status.");
		}
		boolean isOffer = false;
		try {
			isOffer = titleManager.isOffer(localTitleId);
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e.getMessage());
		}
		long t1 = System.currentTimeMillis();
		if (isOffer) {
			logger.debug("It is an offer site title " + localTitleId);
			// The status is checked again after this change, so an offer that has just started
			// waiting can move on in the same call when nothing blocks it.
			if (dst.getStatus() == DistributionStatus.TARGETED) {
				logger.debug("Updating the status of site title " + localTitleId + " to " + DistributionStatus.WAITING_FOR_DEPENDENCY);
				changeDistributionStatus(dst, DistributionStatus.WAITING_FOR_DEPENDENCY);
				DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());

			}
			if (dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY && !isWaitingForReferencedSiteTitles(localTitleId)) {
				logger.debug("Site title " + localTitleId + " is not waiting for reference titles distribution.");
				if (distSite.getDistributionOption() == DistributionOption.DEPENDSON) {
                    // isWaitingForDependency may already set the row to READY_FOR_DISTRIBUTION in
                    // its own locked session; the change below writes the same status through this
                    // session.
                    if (!isWaitingForDependency(dst, distSite)) {
						logger.debug("Site title " + localTitleId + " is not waiting for dependent site titles distribution.");
						changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
						distributeImmediately(dst);
					}
				} else {
					logger.debug("Distribution option is not depends-on, setting the status to Ready for Distribtuion.");
					changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
					if (distSite.getDistributionOption() == DistributionOption.IMMEDIATE) {
						distributeImmediately(dst);
					}
				}
			}
			long t2 = System.currentTimeMillis();
			logger.debug("Time to distribute offer - time:" + (t2 - t1));
		}
		else {
			if (distSite.getDistributionOption() == DistributionOption.DEPENDSON) {
				if (dst.getStatus() == DistributionStatus.TARGETED) {
					logger.debug("Changing the status of title " + localTitleId + " to Waiting for Dependency.");
					changeDistributionStatus(dst, DistributionStatus.WAITING_FOR_DEPENDENCY);
					DistTimeoutManager.getInstance().scheduleTimer(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());
				}
				// For a plain title on a DEPENDSON site, as for offers, the title is sent only
				// once no prerequisite copy blocks it.
				if (dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY && !isWaitingForDependency(dst, distSite)) {
					logger.debug("Site title " + localTitleId + " is not Waiting for Dependency, distributing it now.");
					changeDistributionStatus(dst, DistributionStatus.READY_FOR_DISTRIBUTION);
					distributeImmediately(dst);
				}
			} else {
				logger.debug("Changing the status of title " + localTitleId + " to Ready for Distribution.");
				// The status is set directly rather than through changeDistributionStatus. The
				// index is therefore updated explicitly only on the non-IMMEDIATE branch, while
				// distributeImmediately pushes statuses itself.
				dst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
				getSession().saveOrUpdate(dst);
				if (distSite.getDistributionOption() == DistributionOption.IMMEDIATE) {
					distributeImmediately(dst);
				} else {
					updateDistributionSiteTitleStatusInElasticSearch(localTitleId, dst.getDistributionSite().getId(),
						dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail());
				}
			}
			long t3 = System.currentTimeMillis();
			logger.debug("Time to distribute title - time:" + (t3 - t1));
		}

		// Refreshes the master's aggregated status once more after all the status changes above.
		updateAggregatedDistributionStatus(dst);
	}

	@Transactional
	private void changeDistributionStatus(DistributionSiteTitle dst, DistributionStatus distStatus) {
		dst.setStatus(distStatus);
		getSession().saveOrUpdate(dst);
		updateAggregatedDistributionStatus(dst);
		updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(),
			dst.getStatus().toString(), dst.getStatusUpdatedTime(), dst.getStatusDetail());
	}

	/**
	 * Returns true as soon as one referenced site title is not DISTRIBUTED; an offer without
	 * references never waits. The referenced ids are looked up as site titles, which matches the
	 * site copy ids stored on a site offer's group asset.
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
		if (referencedSiteTitleIds != null && !referencedSiteTitleIds.isEmpty()) {
			logger.debug("List of reference titles " + referencedSiteTitleIds);
			for (Long refSiteTitleId : referencedSiteTitleIds) {
				DistributionSiteTitle siteTitle = getDistributionSiteTitle(refSiteTitleId);
				if (siteTitle.getStatus() != DistributionStatus.DISTRIBUTED) {
					logger.debug("Status of Reference title " + refSiteTitleId + " is " + siteTitle.getStatus());
					isWaitingForReferencedSiteTitles = true;
					break;
				}
			}
		}
		return isWaitingForReferencedSiteTitles;
	}

	/**
	 * Lists the referenced titles that are not yet DISTRIBUTED, for the error message in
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
	 * Returns false at once if the site is not DEPENDSON, has no prerequisites, or no prerequisite
	 * site has a copy of the same master. Otherwise it locks this row with LockMode.UPGRADE in a
	 * separate session. The title keeps waiting while any prerequisite copy is undistributed or
	 * comes from a newer master version: this copy from version 3 waits for a distributed copy
	 * from version 4. With nothing blocking, the locked row becomes READY_FOR_DISTRIBUTION.
	 */
	private boolean isWaitingForDependency(DistributionSiteTitle dst, DistributionSite distSite) {
		logger.debug("Check : Waiting for Dependency");
		boolean isWaiting = false;
		Long masterTitleId = dst.getTitle().getOriginalId();
		logger.debug("master title Id =" + masterTitleId);
		if (!(distSite.getDistributionOption() == DistributionOption.DEPENDSON)) {
			logger.debug("return with isWaiting =" + isWaiting);
			return isWaiting;
		}
		logger.debug("ingestInstance SiteDepCacheService/local");
		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)InjectionUtil.injectInstance(
		        "cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		logger.debug("get list of depedendent sites");
		List<Integer> siteIds = sitesDepSvc.getImmediateDependOnSites(distSite.getId(), true);
		if (siteIds != null && !siteIds.isEmpty()) {
			List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId, siteIds);
			logger.debug("Site Title:" + dst.getTitle().getId() + " , child title Ids:" + siteTitleIds);
			if (siteTitleIds != null) {
				if(!siteTitleIds.isEmpty()) {
					logger.debug("Child site titles for  site title " + dst.getTitle().getId() + " are " + siteTitleIds);
					Session sess = getNewSession();
					try {
						DistributionSiteTitle curDst = (DistributionSiteTitle)sess.load(
								DistributionSiteTitle.class, dst.getId(), LockMode.UPGRADE);
						// The status is re-read under the lock. If another caller has already
						// moved this title out of WAITING_FOR_DEPENDENCY, it is left alone and
						// reported as still waiting, so the caller does not move it again.
						if (curDst.getStatus() != DistributionStatus.WAITING_FOR_DEPENDENCY) {
							return true;
						}
						String siteTitleOriginalVersion = dst.getTitle().getOriginalVersion();
						logger.debug("Master Title version for parent site's site title "
								+ dst.getTitle().getId() + " is " + siteTitleOriginalVersion);
						for (Long siteTitleId : siteTitleIds) {
							DistributionSiteTitle dependOnSiteTitle = getDistributionSiteTitle(siteTitleId);
							logger.debug("DistributionStatus: " +
									dependOnSiteTitle.getStatus() +
									" siteTitleOriginalVersion: " +
									siteTitleOriginalVersion + " OriginalVersion: " +
									dependOnSiteTitle.getTitle().getOriginalVersion());

							// Versions are stored as strings and compared as integers, so a
							// non-numeric version throws NumberFormatException.
							if ((dependOnSiteTitle.getStatus() != DistributionStatus.DISTRIBUTED
									|| (Integer.valueOf(siteTitleOriginalVersion).intValue() < Integer.valueOf(dependOnSiteTitle.getTitle().getOriginalVersion()).intValue()))) {
								logger.debug("Condition for waiting for dependency satisfied, "
										+ "child site title " + dst.getTitle().getId() + "should continue waiting");
								isWaiting = true;
								break;
							}
						}
						logger.debug("IsWaiting is set to " + isWaiting);
						if (!isWaiting) {
							logger.debug("Changing from WAITING_FOR_DEPENDENCY to READY_FOR_DISTRIBUTION"
									+ " for site title:" + curDst.getTitle().getId());
							curDst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
							sess.saveOrUpdate(curDst);
						}
					} finally {
						if (sess!= null)
							sess.close();
					}
				} else {
					return isWaiting;
				}
			} else {
				return isWaiting;
			}
		} else {
			logger.debug("return as dependt site list is empty");
			return isWaiting;
		}

		return isWaiting;
	}

	/**
	 * Converts the list to a set and reuses the native lookup, so duplicate site ids collapse.
	 */
	private List<Long> getSiteTitlesByMasterTitleId(Long masterTitleId, List<Integer> siteIds) {
		Set<Integer> siteIdsSet=new HashSet(siteIds);
		List<Long> siteTitleIds = getSiteTitleIdsForMasterTitleAndSiteIds(masterTitleId, siteIdsSet);
		return siteTitleIds;
	}

	/**
	 * Passing null means every READY_FOR_DISTRIBUTION title of the site is distributed.
	 */
	@Override
	public void distributeReadyTitlesImmediately(int siteId) {
		distributeReadyTitlesImmediately(siteId, null);
	}

	/**
	 * The site must be active at call time; the work runs on a new thread outside the caller's
	 * transaction. With waitingList null, the ready ids are read in one short JTA transaction;
	 * otherwise the given site-title ids are used as they are. Each title gets its own
	 * transaction, so a failure is rolled back and logged without stopping the rest.
	 */
	private void distributeReadyTitlesImmediately(int siteId, List<Long> waitingList)
			throws SiteManagementException {
		DistributionSite distSite = getDistributionSite(siteId);
		if (!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}

		execute(new Runnable() {
			@Override
			public void run() {
				logger.debug("Beginning asynchronous distribution of ready titles of site: " + siteId);
				TransactionManager transactionManager = null;
				try {
					InitialContext ic = new InitialContext();
					transactionManager = (TransactionManager)ic.lookup("java:/TransactionManager");
					Collection<Long> dstIds;
					if (waitingList == null) {
				    	transactionManager.begin();
				    	dstIds = getDistributionSiteTitleIdsBySiteAndStatus(siteId,
				    			DistributionStatus.READY_FOR_DISTRIBUTION);
				        transactionManager.commit();
					} else {
						dstIds = waitingList;
					}
			        for (Long dstId : dstIds) {
			        	try {
					        transactionManager.begin();
					        DistributionSiteTitle dst = getDistributionSiteTitleById(dstId);
							distributeImmediately(dst);
							updateAggregatedDistributionStatus(dst);
							transactionManager.commit();
			        	} catch (Exception e) {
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
					logger.debug("Finished asynchronous distribution of ready titles of site: " + siteId);
				} catch(Exception e) {
					logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
					if (transactionManager != null) {
						try {
							if (transactionManager.getTransaction() != null) {
								transactionManager.rollback();
							}
						} catch (Exception e2) {
							logger.error("Unable to rollback the transaction", e2);
						}
					}
				}
			}

		});
		logger.info("Scheduled distribution of ready titles of site: " + siteId);
	}

	/**
	 * Validates the site synchronously, then distributes each local title on a new thread with one
	 * JTA transaction per title. Each title is checked with validateTitleforDistribution first.
	 * Titles that fail are rolled back, logged and skipped, and the caller gets no result.
	 */
	@Override
	public void distributeImmediately(int siteId, List<Long> localTitleIds)
			throws InactiveSiteException {

		if (localTitleIds == null) {
			throw new IllegalArgumentException("localTitleIds cannot be null");
		}

		DistributionSite distSite = getDistributionSite(siteId);
		validateDistributionSiteforDistribution(distSite);

		execute(new Runnable() {
			@Override
			public void run() {
				logger.debug("Beginning asynchronous distribution of titles of site: " + siteId);
				TransactionManager transactionManager = null;
				try {
					InitialContext ic = new InitialContext();
					transactionManager = (TransactionManager)ic.lookup("java:/TransactionManager");
					for (Long localTitleId : localTitleIds) {
						try {
							transactionManager.begin();
							DistributionSiteTitle dst = getDistributionSiteTitle(siteId, localTitleId);
							validateTitleforDistribution(dst,localTitleId,siteId);
							distributeImmediately(dst);
							updateAggregatedDistributionStatus(dst);
							transactionManager.commit();
						} catch (Exception e) {
							logger.error("Exception occured distributing titleId : " + localTitleId + " of the given site : " + siteId + " : " + e, e);
							try {
								if (transactionManager.getTransaction() != null) {
									transactionManager.rollback();
								}
							} catch (Exception e2) {
								logger.error("Unable to rollback the transaction", e2);
							}
						}
					}

					logger.debug("Finished asynchronous distribution of titles of site: " + siteId);
				} catch(Exception e) {
					logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
					if (transactionManager != null) {
						try {
							if (transactionManager.getTransaction() != null) {
								transactionManager.rollback();
							}
						} catch (Exception e2) {
							logger.error("Unable to rollback the transaction", e2);
						}
					}
				}
			}

		});
		logger.info("Scheduled distribution of titles of site: " + siteId);

	}

	@Override
	public void validateDistributionSiteforDistribution(Site distSite) {
		if (distSite == null) {
			throw new RuntimeException("No distribution site with given id exists.");
		}

		if (distSite.getType() != SiteType.DISTRIBUTION) {
			throw new RuntimeException("Given siteId: " + distSite.getId() + " does not correspond to a Distribution Site");
		}

		if(!distSite.isActive()) {
			throw new InactiveSiteException(distSite);
		}
	}

	@Override
	public void validateTitleforDistribution(DistributionSiteTitle dst,long localTitleId,int siteId) {

		if (dst == null) {
				throw new SiteManagementException("No title exist with the given titleId: " +
						localTitleId + " in the given site: " + siteId);
		}

		if (dst.getStatus() != DistributionStatus.TARGETED
				&& dst.getStatus() != DistributionStatus.IN_PROGRESS) {
				boolean isOffer;

				try {
					isOffer = titleManager.isOffer(localTitleId);
				} catch (TitleValidationException e) {
					throw new SiteManagementException(e.getMessage());
				}

				if(isOffer && dst.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY){
					throw new SiteManagementException("Cannot distribute offer title: "
							+ localTitleId + ", referenced site titles "
							+ getListOfWaitingReferencedTitles(localTitleId) + " are not distributed successfully.");
				}
				return;
		}

		throw new SiteManagementException("Cannot distribute title: "
				+ localTitleId + ", status is: " + dst.getStatus());
	}

	/**
	 * Each call starts a new thread. No transaction is passed to it, so the Runnable opens its
	 * own.
	 */
	private void execute(Runnable r) {
		new Thread(r).start();
	}

	/**
	 * Marks the site title IN_PROGRESS, records the version being sent, then checks the
	 * distribution license for the title's content class. A refusal sets FAILED and sends nothing.
	 * Otherwise it starts the alert-delay timer, resets or creates a TARGETED row for each
	 * tracking child, pushes all statuses to the index at once and hands the title to
	 * DistributionManager.
	 */
	protected void distributeImmediately(DistributionSiteTitle dst) {

		SiteStatusCollection statuses = new SiteStatusCollection();

		dst.setStatus(DistributionStatus.IN_PROGRESS);
		Title title = dst.getTitle();

		dst.setDistributedVersion(title.getVersion());

		boolean limitExceeded = false;
		String error_string=null;
		try {
			hasExceededLicensedDistributionLimit(title.getContentClassId());
		} catch (Exception e) {
			limitExceeded = true;
			error_string=e.getMessage();
		}
		if (limitExceeded) {
			dst.setStatus(DistributionStatus.FAILED);
			// A refusal whose message contains "Cannot distribute" is recorded as INVALID_LICENSE;
			// any other refusal as DISTRIBUTION_LIMIT_EXCEEDED.
			if(error_string.contains("Cannot distribute")) 
				dst.setStatusDetail(DistributionStatusDetail.INVALID_LICENSE.ordinal());
			else 
				dst.setStatusDetail(DistributionStatusDetail.DISTRIBUTION_LIMIT_EXCEEDED.ordinal());
			logger.info("Distribution limit exceeded: " + dst);
			int distSiteId = dst.getDistributionSite().getId();
			statuses.setDistributionStatus(distSiteId, dst.getStatus().toString(),
					dst.getStatusUpdatedTime(), dst.getStatusDetail());
			updateSiteTitleStatusesInElasticSearch(dst.getTitle().getId(), statuses);
			updateAggregatedDistributionStatus(dst);
			return;
		}

		int distSiteId = dst.getDistributionSite().getId();
		statuses.setDistributionStatus(distSiteId, dst.getStatus().toString(),
				dst.getStatusUpdatedTime(), dst.getStatusDetail());
		// The timeout timer uses the site's alert delay period.
		DistTimeoutManager.getInstance().scheduleTimer(dst,
				dst.getDistributionSite().getAlertDelayPeriod());


		DistributionSite distSite = dst.getDistributionSite();
		Collection<TrackingSite> trackingSites = distSite.getChildren();
		if (trackingSites != null) {
			for (TrackingSite ts : trackingSites) {
				TrackingSiteTitle tst = getTrackingSiteTitle(ts.getId(), dst.getTitle().getId());
				// An existing tracking row is changed in place and written on the next flush; a
				// missing one is created and saved.
				if (tst != null) {
					tst.setStatus(TrackingStatus.TARGETED);
				} else {
					tst = new TrackingSiteTitle(ts, dst.getTitle(), TrackingStatus.TARGETED);
					getSession().saveOrUpdate(tst);
				}
				statuses.addTrackingSiteStatus(ts.getId(), TrackingStatus.TARGETED.toString(),
						tst.getStatusUpdatedTime());
			}
		}

		updateSiteTitleStatusesInElasticSearch(dst.getTitle().getId(), statuses);

		updateAggregatedDistributionStatus(dst);

		logger.info("Distributing Title: " + dst);
		// Without an associated resource id, or when the resource lookup fails or finds nothing, a
		// null connection string is passed.
		String resourceConnectionString =
				distSite.getAssociatedResourceId() != null ?
						getResourceConnectionString(distSite.getAssociatedResourceId()) :
						null;
		DistributionManager.getInstance().distribute(distSite.getId(),
				dst.getTitle().getId(), distSite.getDistTemplateName(),
				resourceConnectionString, distSite.getDistConfParams());
	}

	/**
	 * An IOException from the lookup is logged as a warning and treated as no resource.
	 */
	private String getResourceConnectionString(Long resourceId) {
		try {
			Resource resource = getResource(resourceId);
			if (resource == null)
				return null;
			else
				return resource.getUrl();
		} catch (IOException e) {
			logger.warn("Failed to get Resource connection string for resource: " + resourceId, e);
			return null;
		}
	}

	@Override
	public void updateDistributionStatus(DistributionSiteTitle siteTitle, DistributionStatus status) {
		logger.debug("Updating distribution status for retry for title " + siteTitle.getTitle().getId() + " with distribution status " + status);
		long t1 = System.currentTimeMillis();

		if (status != DistributionStatus.IN_PROGRESS) {
			throw new RuntimeException("Status cannot be requested to be set "
					+ "to anything other than: " + DistributionStatus.IN_PROGRESS
					+ " | Requested to set to: " + status);
		}

		changeDistributionStatus(siteTitle, status);
		long t2 = System.currentTimeMillis();
		logger.debug("Time to update distribution status for retry - time:" + (t2 - t1));
	}

	@Override
	public void updateDistributionStatus(long localTitleId, DistributionStatus status) {
		updateDistributionStatus(localTitleId, status, null);
	}

	@Override
	public void updateDistributionStatus(long localTitleId, DistributionStatus status,
			ITitleActionSource source) {

		logger.debug("Updating distribution status for title " + localTitleId + " with distribution status " + status);
		long t1 = System.currentTimeMillis();

		if (status != DistributionStatus.DISTRIBUTED
				&& status != DistributionStatus.FAILED) {
			throw new RuntimeException("Status cannot be requested to be set "
					+ "to anything other than: " + DistributionStatus.DISTRIBUTED
					+ " and " + DistributionStatus.FAILED
					+ " | Requested to set to: " + status);
		}

		DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
		if (dst == null) {
			throw new RuntimeException("No title found with id: "
					+ localTitleId + " in any Distribution Site");
		}

		if (dst.getStatus() == DistributionStatus.TARGETED
				|| dst.getStatus() == DistributionStatus.READY_FOR_DISTRIBUTION) {
			logger.info("Ignoring distribution status update for [local title id: "
					+ localTitleId + " | site id: "
					+ dst.getDistributionSite().getId() + " | status: "
					+ status + "] Reason: Title must have got retargeted. Title is in status: "
					+ dst.getStatus());
			return;
		}

		changeDistributionStatus(dst, status);

		if (status == DistributionStatus.FAILED
				|| status == DistributionStatus.DISTRIBUTED) {
			DistTimeoutManager.getInstance().cancelTimer(dst);
			String description = status == DistributionStatus.DISTRIBUTED ?
					DISTRIBUTION_SUCCESS : DISTRIBUTION_FAILED;
			// A null source is treated as a timeout: the site becomes the source, so FAILED with
			// no source records "Distribution Failed due to Timeout".
			if (source == null) {
				source = new TitleActionSource("Sites", "",
						Integer.toString(dst.getDistributionSite().getId()));
				description += DISTRIBUTION_TIMEOUT;
			}

			ProgressManager.newInstance().updateStatus(dst.getTitle().getId(),
					null, ProgressStatusHelper.DISTRIBUTED, description,
					true, source.getComponentName(), source.getEntityName(),
					source.getID());
		}
		long t2 = System.currentTimeMillis();
		logger.debug("Time to update distribution status - time:" + (t2 - t1));
		if (status == DistributionStatus.DISTRIBUTED) {
			DistributionRetry.getInstance().removeSiteTitleAttempts(dst.getTitle().getId());
			List<Long> siteOfferTitleIds = null;
			logger.debug("Checking dependency.");
			try {
			    // For a package, each site offer that references it and is still
			    // WAITING_FOR_DEPENDENCY goes through distribute again. That moves the offer on
			    // once all its referenced titles are distributed.
			    if (titleManager.isPackage(localTitleId)) {
				    siteOfferTitleIds = titleManager.getOfferIds(localTitleId);
				    logger.debug("Site Title Id " + localTitleId + " is associated with Offers: " + siteOfferTitleIds);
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
			// Sites that list this one as a prerequisite get their copies of the same master
			// re-checked asynchronously.
			DistributionSite distSite = getAssociatedDistributionSite(localTitleId);
			ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)
			        InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
			List<Integer> parentSiteIds = sitesDepSvc.getImmediateDependentSites(distSite.getId());
			if (parentSiteIds!=null && !parentSiteIds.isEmpty()) {
				Long masterTitleId = dst.getTitle().getOriginalId();
				distributeParentSiteTitlesOnWaitState(masterTitleId, parentSiteIds);
			}
			// For site "East" with id 7, the logged line is the metric prefix followed by ".East_7
			// 1 " and the current time in milliseconds.
			if (dst.getDistributionSite() != null && dst.getDistributionSite().getId() != null) {
				StringBuilder sb = new StringBuilder(TITLES_DISTRIBUTED_BY_SITE);
				sb.append(".").append(dst.getDistributionSite().getName()).append("_").append(dst.getDistributionSite().getId())
				  .append(" 1 ").append(System.currentTimeMillis());
				METRICS_LOGGER.info(sb.toString());
			}
		}
		long t3 = System.currentTimeMillis();
		logger.debug("Time to trigger dependency distribution - time:" + (t3 - t2));
	}

	/**
	 * Runs on a new thread with one JTA transaction for all the site titles, so a failure on any
	 * of them rolls back the whole batch. Only titles still in WAITING_FOR_DEPENDENCY go through
	 * distribute, which re-checks their prerequisites.
	 */
	private void distributeParentSiteTitlesOnWaitState(final Long masterTitleId, final List<Integer> parentSiteIds) {
		execute(new Runnable() {
			@Override
			public void run() {
				TransactionManager transactionManager = null;
				try {
					InitialContext ic = new InitialContext();
					transactionManager = (TransactionManager)ic.lookup("java:/TransactionManager");
					transactionManager.begin();

					List<Long> siteTitleIds = getSiteTitlesByMasterTitleId(masterTitleId, parentSiteIds);
					logger.debug("Trying to trigger distribution for site titles "
							+ siteTitleIds + " associated with parent sites ");
					if (siteTitleIds != null && !siteTitleIds.isEmpty()) {
						for (Long siteTitleId : siteTitleIds) {
							DistributionSiteTitle dspt = getDistributionSiteTitle(siteTitleId);
							if (dspt.getStatus().equals(DistributionStatus.WAITING_FOR_DEPENDENCY)) {
								logger.debug("Calling distribute for site TitleId:" + siteTitleId);
								distribute(siteTitleId);
								logger.debug("Came out of distribute for " + siteTitleId);
							}
						}
					}
					transactionManager.commit();
				} catch(Exception e) {
					logger.error("Failure in trying to check and distribute parent site titles on wait state : masterTitleId=" + masterTitleId, e);
					if (transactionManager != null) {
						try {
							if (transactionManager.getTransaction() != null) {
								transactionManager.rollback();
							}
						} catch (Exception e2) {
							logger.error("Unable to rollback the transaction", e2);
						}
					}
				}
			}
		});
	}

	@Override
	public void updateTrackingStatus(int siteId, long localTitleId, TrackingStatus status) {

		if (status == TrackingStatus.TARGETED) {
			throw new RuntimeException("Status cannot be requested to be set "
					+ "to: " + status);
		}

		TrackingSite ts = getTrackingSite(siteId);

		TrackingSiteTitle tst = getTrackingSiteTitle(siteId, localTitleId);

		if (tst == null) {
				throw new RuntimeException(
					"Title with given id: " + localTitleId
					+ " is not found in site: " + siteId);
		}
		tst.setStatus(status);
		getSession().saveOrUpdate(tst);

		updateTrackingSiteTitleStatusInElasticSearch(localTitleId, siteId,
				status.toString(), tst.getStatusUpdatedTime());

		if (status == TrackingStatus.DEPLOYMENT_IN_PROGRESS) {
			DistTimeoutManager.getInstance().scheduleTimer(
					tst, ts.getAlertDelayPeriod());
		}

		if (status == TrackingStatus.DEPLOYED
				|| status == TrackingStatus.DEPLOYMENT_FAILED) {
			DistTimeoutManager.getInstance().cancelTimer(tst);
		}


	}

	@Override
	public void updateTitlesStatusFromInProgressToFailed() {

		List<DistributionSiteTitle> distributionSiteTitleList = getDistributionSiteTitlesByStatus(DistributionStatus.IN_PROGRESS);

		// Bulk updates bypass the session and do not change entities already loaded in it.
		getSession().createQuery("Update DistributionSiteTitle set status = "
				+ DistributionStatus.FAILED.ordinal() + " where status = " + DistributionStatus.IN_PROGRESS.ordinal())
				.executeUpdate();
		logger.info("Updated " + distributionSiteTitleList.size() + " distribution site titles status from " + DistributionStatus.IN_PROGRESS + " to " + DistributionStatus.FAILED);

		int updatedRecordsCount = getSession().createQuery("Update TrackingSiteTitle set status = "
				+ TrackingStatus.DEPLOYMENT_FAILED.ordinal() + " where status = " + TrackingStatus.DEPLOYMENT_IN_PROGRESS.ordinal())
				.executeUpdate();
		logger.info("Updated " + updatedRecordsCount + " tracking site titles status from " + TrackingStatus.DEPLOYMENT_IN_PROGRESS + " to " + TrackingStatus.DEPLOYMENT_FAILED);

		updateStatusToFailed(distributionSiteTitleList);
	}

	@Override
	public void restartTimerForWaitingForDependencyTitles() {

		List<DistributionSiteTitle> distributionSiteTitleList = getDistributionSiteTitlesByStatus(DistributionStatus.WAITING_FOR_DEPENDENCY);

		for (DistributionSiteTitle dst : distributionSiteTitleList) {
			DistTimeoutManager.getInstance().scheduleTimer
			(dst, SitesConfigurationUtil.getDistributionDependencyTimeOut());
		}
		logger.info("Restart Distribution Dependency Timeout for " + distributionSiteTitleList.size() + " distribution site titles status " + DistributionStatus.WAITING_FOR_DEPENDENCY);
	}

	/**
	 * Sets each affected master's aggregated status to FAILED once, in both the title store and
	 * the index, tracking done masters in updatedTitleIds. It also writes FAILED with the current
	 * time for each site title to the index. An index failure aborts with
	 * TitlePersistenceException. The session is flushed and cleared at i = 0, 50, 100 and so on to
	 * bound its size.
	 */
	private void updateStatusToFailed(List<DistributionSiteTitle> distributionSiteTitleList) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IElasticSearchService elasticSearchService = (IElasticSearchService)
				registry.lookup(IElasticSearchService.class);

		Session session = getSession();
		// Starts a transaction directly on the current session, committed after the loop.
		Transaction tx = session.beginTransaction();
		int i = 0;
		Set<Long> updatedTitleIds=new HashSet<Long>();
		for (DistributionSiteTitle dst : distributionSiteTitleList) {
			dst = getDistributionSiteTitleById(dst.getId());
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
				logger.debug("ES:Save Distribution Status for Site Title "+ dst.getTitle().getId());
				updateDistributionSiteTitleStatusInElasticSearch(dst.getTitle().getId(), dst.getDistributionSite().getId(),
						DistributionStatus.FAILED.toString(),
						new Date(), dst.getStatusDetail());
			} catch (Exception ex) {
				throw new TitlePersistenceException("Could not update ElasticSearch", ex);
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

	@Override
	public Map<Title, Exception> purgeSiteTitles(long masterTitleId) {

		Map<Title, Exception> failedTitles = new HashMap<Title, Exception>();

		for (Title localTitle : getSiteCopies(masterTitleId)) {

			try {

				ruleExecHandler.runRuler(localTitle, TreEvent.PURGE,
						new TrePackage("PROCESSING"));

			} catch (Exception e) {

				failedTitles.put(localTitle, e);

			}
		}

		return failedTitles;
	}

	@Override
	@Deprecated
	public void delete(long localTitleId) {
		deleteTitle(localTitleId);
	}

	/**
	 * A package site title that any site offer references cannot be deleted. The exception carries
	 * the code SITE_OFFER_EX and lists the offer ids.
	 */
	private void checkReferencesForDelete(long localTitleId) {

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

			if(siteOfferIds != null && siteOfferIds.size() > 0) {

				String message = ". Cannot delete a site title that is referenced in site offers :"
						+ siteOfferIds.toString();
				throw new SiteManagementException("SITE_OFFER_EX", message);

			}
		}
	}

	@Override
	public void deleteTitle(long localTitleId) {

		checkReferencesForDelete(localTitleId);

		DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);

		if (dst == null) {
			throw new RuntimeException("No title found with id: "
					+ localTitleId + " in any Distribution Site");
		}

		Collection<TrackingSite> trackingSites = dst.getDistributionSite().getChildren();
		for (TrackingSite ts : trackingSites) {
			TrackingSiteTitle tst = getTrackingSiteTitle(ts.getId(), localTitleId);
			if (tst != null) {
				getSession().delete(tst);
			}
		}

		RulesEngineFacade.sendDeletedEvent(localTitleId);

		getSession().delete(dst);

		titleManager.delete(localTitleId);

		updateAggregatedDistributionStatus(dst);
	}

	@Override
	public void deleteDistributionSiteTitles(int distributionSiteId) {

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE TrackingSiteTitle tst WHERE tst.title.id IN ");
		sb.append("(SELECT dst.title.id FROM DistributionSiteTitle dst ");
		sb.append("WHERE dst.distributionSite.id = :distributionSiteId)");
		Session session = getSession();
		Query query = session.createQuery(sb.toString());
		query.setParameter("distributionSiteId", distributionSiteId);
		query.executeUpdate();

		StringBuilder sb2 = new StringBuilder();
		sb2.append("DELETE DistributionSiteTitle WHERE");
		sb2.append(" distributionSite.id = :distributionSiteId");
		Query query2 = getSession().createQuery(sb2.toString());
		query2.setParameter("distributionSiteId", distributionSiteId);

		int updateSize = query2.executeUpdate();
		// The database rows are already deleted by the bulk HQL above. The site title entities are
		// then removed in the background once the transaction has committed, and the master
		// aggregates are refreshed from the ElasticSearch index. updateSize, the number of rows
		// deleted, is used as the page size so that one search covers them all.
		final Thread thread = new Thread(new DistributionSiteTitleProcessor(distributionSiteId, updateSize));
		try {
			TransactionManager tm = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			// The thread starts only if the transaction commits, so a rollback never triggers the
			// background cleanup. Registration needs an active JTA transaction; any failure is
			// rethrown as SiteManagementException.
			tm.getTransaction().registerSynchronization(new Synchronization() {
				@Override
				public void beforeCompletion() {
				}

				@Override
				public void afterCompletion(int status) {
					if (status == Status.STATUS_COMMITTED) {
						thread.start();
					}
				}
			});
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
	}

	@Override
	public void deleteTrackingSiteTitle(long localTitleId, int trackingSiteId) {

		TrackingSiteTitle tst = getTrackingSiteTitle(localTitleId, trackingSiteId);
		if (tst == null) {
			throw new RuntimeException("No title found with id: "
					+ localTitleId + " in Tracking Site: " + trackingSiteId);
		}

		getSession().delete(tst);

		//delete from elastic search index
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.deleteTrackingSiteTitle(localTitleId, trackingSiteId);
		} catch (Exception ex) {
			logger.error("Could not delete tracking site title", ex);
		}
	}

	@Override
	public void deleteTrackingSiteTitles(int trackingSiteId, int distributionSiteId) {

		String queryStr = "DELETE TrackingSiteTitle WHERE"
				+ " trackingSite.id = :trackingSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("trackingSiteId", trackingSiteId);
		query.executeUpdate();

		//delete from elastic search index
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.deleteTrackingSiteTitles(trackingSiteId, distributionSiteId);
		} catch (Exception ex) {
			logger.error("Could not delete tracking site title", ex);
		}
	}

	@Override
	public Job getTimerJob(DistributionSite distSite) {
		Job timerJob = null;
		List<Job> jobs =
				scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
		if (jobs != null && jobs.size() > 0) {
			timerJob = jobs.get(0);
		}

		return timerJob;
	}

	/**
	 * The three typed lookups below throw a RuntimeException when the id belongs to a site of
	 * another type.
	 */
	protected LogicalSite getLogicalSite(int siteId) {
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
	 * Turns getSite's null into a RuntimeException naming the id.
	 */
	protected Site internalGetSite(int siteId) {
		Site site = getSite(siteId);
		if (site == null) {
			throw new RuntimeException("No site found for the given id: " + siteId);
		}

		return site;
	}

	/**
	 * With lock the title is read through getForUpdate, otherwise through get. In both cases it
	 * must exist, be active and not be a copy.
	 */
	protected Title getMasterTitle(long titleId, boolean lock) {
		Title title;
		if (lock) {
			title = titleManager.getForUpdate(titleId);
		} else {
			title = titleManager.get(titleId);
		}

		if (title == null) {
			throw new SiteManagementException(("No master title found for the given id: " + titleId));
		}

		if (!title.getIsActive()) {
			throw new SiteManagementException("The master title for id: " + titleId + " is inactive.");
		}

		if (title.isCopy()) {
			throw new SiteManagementException("Failed to get master title for id: " + titleId
					+ ", title with given id is not a master title.");
		}

		return title;
	}

	/**
	 * Runs after the bulk delete has committed. It searches the index for the site's titles,
	 * returning id and originalId, deletes each site title through titleManager and recomputes its
	 * master's aggregated status. A failure in the search stops the run and is only logged; a
	 * failed aggregate update is logged per title.
	 */
	private class DistributionSiteTitleProcessor implements Runnable {

		private int distributionSiteId;
		private int updateSize;

		public DistributionSiteTitleProcessor(int distributionSiteId, int updateSize) {
			this.distributionSiteId=distributionSiteId;
			this.updateSize = updateSize;
		}

		@Override
		public void run() {
			try {
				ServiceRegistry registry = ServiceRegistry.getDefault();
				IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
				List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
				searchColumns.add(new SearchColumn(null, "id", FieldType.PMM_TITLE, "integer", false));
				searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
				SearchParametersBuilder bld = new SearchParametersBuilder();
				bld.setCriteriaMode(CriteriaMode.SITE);
				bld.setSiteId(distributionSiteId);
				bld.setSiteStatus(com.sysavio.cms.title.search.entities.SiteType.DISTRIBUTION_SITE, null);
				bld.setSearchColumns(searchColumns, distributionSiteId);
				// The page size equals the number of rows deleted, so 250 deleted rows give
				// PagingInfo(0, 250) and one search covers them.
				bld.setPagingInfo(new PagingInfo(0, updateSize));
				TitleSearchResult searchResults = esService.quickSearch("", bld.build());
				long searchResultCount = searchResults.getCount();
				logger.debug("searchResultCount:" + searchResultCount + " updateSize: " + updateSize);
				for (TitleSearchResult.SearchRow row : searchResults.getRows()) {
					logger.debug("Delete siteTitle in DB: " + row.getId());
					titleManager.delete(row.getId());
					// Column 1 is originalId, as set up in searchColumns above.
					Title masterTitle = titleManager.get(Long.valueOf(row.getFirstValueAsString(1)));
					// save aggregated status into cms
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
	 * The current session is bound to the caller's transaction context, and most queries here rely
	 * on it.
	 */
	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	/**
	 * A separate session that the caller must close; isWaitingForDependency uses it for the row
	 * lock.
	 */
	protected Session getNewSession() {
		return HibernateContext.getContext().openSession();
	}

	@Override
	public List<Long> getRecentDistributionActivity(int startIndex, int pageSize,
			boolean isAscending, List<Long> partnerIdsFilter) {


		SortOrder sortingOrder;

		if (isAscending) {
			sortingOrder = SortOrder.ASCENDING;
		}
		else {
			sortingOrder = SortOrder.DESCENDING;
		}


		SortingInfo sortingInfo =
				new SortingInfo("distributionStatusUpdatedTime", sortingOrder, null, FieldType.PMM_TITLE);

		// Always fetch a full page of site titles; master title ids are de-duplicated below
		TitleFilter tFilter =
				new TitleFilter(null, sortingInfo, new PagingInfo(0, DISTSITETITLE_PAGESIZE));
		tFilter.setCriteriaMode(CriteriaMode.SITE);

		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
		searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
		TitleSearchResult result = searchService.getSearchResults(
				tFilter, partnerIdsFilter, searchColumns);
		List<TitleSearchResult.SearchRow> searchRows = result.getRows();
		if (searchRows.size() == 0) {
			return new ArrayList<Long>();
		}

		List<Long> masterTitleIds = new ArrayList<Long>();
		for (TitleSearchResult.SearchRow searchRow : searchRows) {
			long masterTitleId = Long.parseLong(searchRow.getFirstValueAsString(0));
			// contains keeps only the first occurrence, so the order follows the most relevant
			// activity per master.
			if (!masterTitleIds.contains(masterTitleId)) {
				masterTitleIds.add(masterTitleId);
			}
		}

		int end = ((masterTitleIds.size() - startIndex) < pageSize) ? masterTitleIds.size() : (startIndex + Math.max(pageSize, 0));
		return masterTitleIds.subList(startIndex, end);

	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long masterTitleId) {

					String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
					Session session = getSession();
				Query query = session.createQuery(queryStr);
					query.setParameter("masterTitleId", masterTitleId);
					List<DistributionSiteTitle> siteTitles = query.list();

					return siteTitles;
	}

	@Override
	public int getMasterTitleCountOfLogicalSite(int logicalSiteId, List<Long> partnerIds) {

		String queryStr = "SELECT count(distinct dst.title.originalId) FROM DistributionSiteTitle dst "
				+ "WHERE dst.distributionSite.parent.id = :logicalSiteId";

		if (!partnerIds.isEmpty()) {
			queryStr += " AND  dst.title.partnerId in (:partners) ";
		}

		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("logicalSiteId", logicalSiteId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<Long> res = query.list();
		if(res.size()>0) {
			return res.get(0).intValue();
		}
		else {
			return 0;
		}
	}

	@Override
	public int getMasterTitleCountOfDistributionSite(int distSiteId, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder
				("SELECT count(distinct dst.title.originalId)"
						+ " FROM DistributionSiteTitle dst WHERE dst.distributionSite.id = :distSiteId ");
		if (!partnerIds.isEmpty()) {
			queryStr.append("AND dst.title.partnerId in (:partners) ");
		}

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("distSiteId", distSiteId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<Long> res = query.list();
		if(res.size()>0) {
			return res.get(0).intValue();
		}
		else {
			return 0;
		}

	}

	@Override
	public List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, int startIndex, int pageSize, boolean isAscending, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder
				("SELECT t.originalId FROM DistributionSiteTitle dst JOIN dst.title t"
						+ " WHERE dst.distributionSite.parent.id = :logicalSiteId ");
		if (!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:partners) ");
		}
		queryStr.append("group by t.originalId order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameter("logicalSiteId", logicalSiteId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<Long> masterTitleIds = query.list();

		return masterTitleIds;
	}

	@Override
	public List<Long> getMasterTitleIdsOfDistributionSite(int distSiteId, int startIndex, int pageSize,
			boolean isAscending, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder
				("SELECT t.originalId FROM DistributionSiteTitle dst JOIN dst.title t"
						+ " WHERE dst.distributionSite.id = :distSiteId ");
		if (!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:partners) ");
		}
		queryStr.append("GROUP BY t.originalId ORDER BY t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameter("distSiteId", distSiteId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<Long> masterTitleIds = query.list();

		return masterTitleIds;
	}

	@Override
	public List<List<?>> getAggDistStatusCountsOfLogicalSite(
			int logicalSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder
				("SELECT new list(t.originalId, dst.status, count(*)) FROM DistributionSiteTitle dst "
						+ "JOIN dst.title t WHERE dst.distributionSite.parent.id = :logicalSiteId "
						+ "AND t.originalId >= :startMasterTitleId and t.originalId <= :endMasterTitleId ");
		if (!partnerIds.isEmpty()) {
			queryStr.append("AND t.partnerId in (:partners) ");
		}
		queryStr.append("group by t.originalId, dst.status order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("logicalSiteId", logicalSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<List<?>> aggDistCounts = query.list();

		return aggDistCounts;
	}

	@Override
	public List<List<?>> getAggDistStatusCountsOfDistributionSite(
			int distSiteId, boolean isAscending, long startMasterTitleId, long endMasterTitleId, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT new list(t.originalId, dst.status, count(*))");
		queryStr.append("FROM DistributionSiteTitle dst JOIN dst.title t WHERE ");
		if (!partnerIds.isEmpty()) {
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
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<List<?>> aggDistCounts = query.list();

		return aggDistCounts;
	}

	@Override
	public List<List<?>> getAggTrackStatusCountsOfLogicalSite(
			int logicalSiteId, boolean isAscending, long startMasterTitleId,
			long endMasterTitleId, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder
				("SELECT new list(tst.title.originalId, tst.status, count(*)) FROM TrackingSiteTitle tst "
						+ "JOIN tst.trackingSite.parents distSite "
						+ "JOIN distSite.distributionSiteTitles dst WHERE tst.title.id = dst.title.id AND "
						+ "distSite.parent.id = :logicalSiteId "
						+ "AND tst.title.originalId >= :startMasterTitleId AND tst.title.originalId <= :endMasterTitleId ");

		if (!partnerIds.isEmpty()) {
			queryStr.append("AND dst.title.partnerId in (:partners) ");
		}
		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("logicalSiteId", logicalSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<List<?>> aggTrackCounts = query.list();

		return aggTrackCounts;
	}

	@Override
	public List<List<?>> getAggTrackStatusCountsOfDistributionSite(
			int distSiteId, boolean isAscending, long startMasterTitleId,
			long endMasterTitleId, List<Long> partnerIds) {

		StringBuilder queryStr = new StringBuilder
				("SELECT new list(tst.title.originalId, tst.status, count(*)) FROM TrackingSiteTitle tst "
						+ "join tst.trackingSite.parents distSite "
						+ "join distSite.distributionSiteTitles dst WHERE tst.title.id = dst.title.id and "
						+ "distSite.id = :distSiteId "
						+ "AND tst.title.originalId >= :startMasterTitleId AND tst.title.originalId <= :endMasterTitleId ");

		if (!partnerIds.isEmpty()) {
			queryStr.append("AND dst.title.partnerId in (:partners) ");
		}
		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		if (!partnerIds.isEmpty()) {
			query.setParameterList("partners", partnerIds);
		}

		List<List<?>> aggTrackCounts = query.list();

		return aggTrackCounts;
	}

	@Override
	public Set<Integer> getActiveDistributionSitesInError(final List<Long> partnerIds) {
		StringBuilder querySB =  new StringBuilder(
				"SELECT DISTINCT site.ID_ FROM SITES_SITE site, SITES_DISTSITETITLE dst"
				);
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

		@SuppressWarnings("unchecked")
		List<Object> resultList = query.list();

		HashSet<Integer> result = new HashSet<Integer>();

		if (resultList != null) {

			for (Object o: resultList) {

				result.add(((BigDecimal)o).intValueExact());
			}

			return result;
		}

		return result;
	}

	@Override
	public Set<String> getActiveTrackingSitesInError(final List<Long> partnerIds) {

		StringBuilder querySB = new StringBuilder(
				"SELECT DISTINCT dst.siteid AS dsid, tst.siteid AS tsid"
				+ " FROM SITES_TRACKSITETITLE tst, SITES_SITE site,"
				+ " SITES_DISTSITETITLE dst");

		if (!isNullOrEmpty(partnerIds)) {
			querySB.append(", PMM_TITLE title");
		}

		querySB.append(" WHERE tst.status=").append(TrackingStatus.DEPLOYMENT_FAILED.ordinal())
		.append(" AND tst.siteid=site.id_ AND site.active=1")
		.append(" AND tst.titleid = dst.titleid");

		if (!isNullOrEmpty(partnerIds)) {
			querySB.append(" AND tst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
		}

		SQLQuery query = getSession().createSQLQuery(querySB.toString());
		if (!isNullOrEmpty(partnerIds)) {
			query.setParameterList("partnerIds", partnerIds);
		}

		@SuppressWarnings("unchecked")
		List<Object[]> resultList = query.list();

		HashSet<String> result = new HashSet<String>();

		if (resultList != null) {

			for (Object[] cols: resultList) {

				int dsid=((BigDecimal)cols[0]).intValueExact();
				int tsid=((BigDecimal)cols[1]).intValueExact();
				result.add(dsid + "_" + tsid);
			}

			return result;
		}

		return result;
	}

	private boolean isNullOrEmpty(List<?> list) {

		if (list != null && !list.isEmpty()) {

			return false;
		}

		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean isSiteNameAlreadyUsed(String siteName){
		boolean isSiteNameAlreadyUsed=false;
		String queryStr = "from Site where name = :siteName";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteName", siteName);
		List<Site> sites = query.list();
		if (sites.size() > 0){
			isSiteNameAlreadyUsed = true;
		}
		return isSiteNameAlreadyUsed;

	}
	@Override
	@SuppressWarnings("unchecked")
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId,SiteType siteType ){
		boolean isExternalSiteIdAlreadyUsed=false;
		String queryStr = "from Site where externalId = :externalSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("externalSiteId", externalSiteId);
		List<Site> sites = query.list();
		for (Site site:sites){
			if(!site.getType().equals(siteType)){
				isExternalSiteIdAlreadyUsed = true;	
			}
		}
		return isExternalSiteIdAlreadyUsed;

	}
	/**
	 * Does nothing if the site has no timer job. Otherwise it names the job after the site, ties
	 * it to the site id under the timer entity type so later lookups by site find it, schedules
	 * it, and aligns its active flag with the site's. The id becomes a Long via its string, 42 to
	 * "42" to 42L.
	 */
	private void scheduleTimerJob(DistributionSite distSite) {
		Job timerJob = distSite.getTimerJob();
		if (timerJob != null) {
			Integer siteId = distSite.getId();
			String siteName = distSite.getName();
			String jobName = JOB_PREFIX_SITE_TIMER + siteName;
			String associatedEntityType = ASSOCIATED_ENTITY_TYPE_SITE_TIMER;
			Set<Long> associatedEntities = new HashSet<Long>();
			associatedEntities.add(Long.valueOf(String.valueOf(siteId)));
			String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER
					+ siteName
					+ ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;

			timerJob.setName(jobName);
			timerJob.setAssociatedEntityType(associatedEntityType);
			timerJob.setAssociatedEntities(associatedEntities);
			timerJob.setAssociationDescription(associationDescription);
			timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
			Job job = scheduler.schedule(timerJob);
			//Keep the scheduled job's active status in line with the site
			if (job.isActive() != distSite.isActive()) {
				scheduler.setActive(job.getId(), distSite.isActive());
			}
		}
	}

	@Override
	public Integer getDistributionSiteId(Long siteTitleId) {
		String queryStr = "SELECT dst.distributionSite.id FROM DistributionSiteTitle dst WHERE title.id = :siteTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteTitleId", siteTitleId);
		return (Integer)query.uniqueResult();
	}

	@Override
	public void updateTrackingStatus(String externalId, long localTitleId,
			TrackingStatus status) {

		List<Site> matchingSites = getSitesByExternalId(externalId);
		if (matchingSites == null || matchingSites.isEmpty()) {
			throw new SiteManagementException("No site with externalId: "
					+ externalId + " was found.");
		}

		Site ts = matchingSites.get(0);
		updateTrackingStatus(ts.getId(), localTitleId, status);

	}
	@Override
	public List<Long> getSiteTitleIds(long masterTitleId, Set<String> externalSiteIds) {
		if (externalSiteIds == null || externalSiteIds.isEmpty()) {
			return new ArrayList<Long>();
		}
		String queryStr = "select p.id_ from pmm_title p inner join sites_distsitetitle dst on dst.titleid = p.id_ "
				+ "inner join sites_site s on dst.siteid = s.ID_ "
				+ "where p.originaltitle_id = :masterTitleId and p.titlestatusid <> 5"
				+ " and s.externalid in (:externalSiteIds)";

		Session session = getSession();
		Query query = session.createSQLQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		query.setParameterList("externalSiteIds", externalSiteIds);
		
		List<Long> result=new ArrayList<Long>();
		List<?> resultList = query.list();
		if (resultList != null) {

			for (Object o : resultList) {
				
				result.add(Long.valueOf(o.toString()));
			}
			
			return result;
		}
		
		return result;
		
	}

	@Override
	public List<Long> getSiteTitleIdsInDependencyOrder(long masterTitleId) {

		ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)
		        InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		
		List<Integer> orderedSiteIds=sitesDepSvc.getAllSitesFromBFSOrder();
		logger.debug("Sites Dependency order from cache:" + orderedSiteIds);
		
		Map<Integer, Set<Long>> site2Titles = new LinkedHashMap<Integer, Set<Long>>();
		Iterator<Integer> iter = orderedSiteIds.listIterator();
		while(iter.hasNext()) {
			site2Titles.put(iter.next(), new LinkedHashSet<Long>());
		}
		
		List<DistributionSiteTitle> dstList = getDistributionSiteTitlesByMasterTitleId(masterTitleId);
		
		Set<Long> nodepTitleDepSet=new HashSet<Long>();
		
		List<Long> siteTitleIds = new ArrayList<Long>();
		for (DistributionSiteTitle dst : dstList) {

			Integer siteId = dst.getDistributionSite().getId();

			Set<Long> depSiteTitles = site2Titles.get(siteId);
			Long siteTitleId = dst.getTitle().getId();
			if (depSiteTitles != null) {
				depSiteTitles.add(siteTitleId);
			} 
			else {
				nodepTitleDepSet.add(siteTitleId);
			}
			siteTitleIds.add(siteTitleId);
		}
		logger.debug("Master title ID:" +  masterTitleId + " Sites Title IDs:" + siteTitleIds.toString());
		
		Iterator<Integer> orderedSitesIter = site2Titles.keySet().iterator();
		List<Long> orderedSiteTitleIds = new ArrayList<Long>();
		while(orderedSitesIter.hasNext()) {
			Set<Long> depSiteTitles = site2Titles.get(orderedSitesIter.next());
			orderedSiteTitleIds.addAll(depSiteTitles);
		}
		orderedSiteTitleIds.addAll(nodepTitleDepSet);
		logger.debug("Master title ID:" +  masterTitleId + " Sites Title IDs (dependency order):" + orderedSiteTitleIds.toString());
	    
	    return orderedSiteTitleIds;
	}
	
	@Override
	public Map<Integer, Long>  getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(
			long masterTitleId, String trackingSiteExternalId) {
		
		String queryStr =
				"select distinct t.id_ as siteTitleId , dst.siteid siteId"
						+ " from pmm_title t inner join sites_distsitetitle dst"
						+ " on dst.titleid =t.id_ inner join sites_tracksitetitle ts"
						+ " on ts.titleid =dst.titleid inner join sites_site s"
						+ " on ts.siteid = s.id_"
						+ " where t.originaltitle_id = :masterTitleId and t.titlestatusid <> 5"
						+ " and s.externalid = :trackingSiteExternalId";

		SQLQuery query = getSession().createSQLQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		query.setParameter("trackingSiteExternalId", trackingSiteExternalId);
		@SuppressWarnings("unchecked")
		List<Object[]> resultList=query.list();
		Map<Integer, Long> result=new HashMap<Integer, Long>();
		if (resultList != null) {

			for (Object[] cols: resultList) {

				int dstSiteId = ((BigDecimal)cols[1]).intValueExact();
				long dstTitleId=((BigDecimal)cols[0]).longValueExact();
				result.put(dstSiteId, dstTitleId);
			}

			return result;
		}
		
		return result;
	}

	@Override
	public Boolean hasMPWithTrackingSites() {

			List<DistributionSite> distSites = getAllDistributionSites();
			if (distSites != null) {
				for (DistributionSite distributionSite : distSites) {
					if (distributionSite instanceof MediapathDistributionSite) {
						Set<TrackingSite> trackingSites = distributionSite.getChildren();
						if (trackingSites != null && !trackingSites.isEmpty()) {
							return true;
						}
					}
				}
			}
		
		return false;
	}

	@Override
	public Boolean isMediaPathSiteTitle(Integer siteId) {
		Site site = this.getSite(siteId);
		if (site != null) {
			if (site instanceof MediapathDistributionSite) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isDistributionOrDeploymentInError(long masterTitleId) {

			if (isDistributionInError(masterTitleId) 
					|| isDeploymentInError(masterTitleId)) {
				return true;
			}
		
		return false;
	}

	private boolean isDistributionInError(long masterTitleId) {

		String queryStr =
				"SELECT title.id FROM DistributionSiteTitle "
				+ "WHERE title.originalId = :masterTitleId AND status = :status";

		Session session = getSession();
		Query query = session.createQuery(queryStr);

		query.setParameter("masterTitleId", masterTitleId);
		query.setParameter("status", DistributionStatus.FAILED);

		// setMaxResults(1) keeps uniqueResult from throwing when several rows match.
		query.setMaxResults(1);

		if (query.uniqueResult() != null) {
			return true;
		}
		return false;
	}

	private boolean isDeploymentInError(long masterTitleId) {

		String queryStr =
				"SELECT title.id FROM TrackingSiteTitle "
				+ "WHERE title.originalId = :masterTitleId AND status = :status";

		Session session = getSession();
		Query query = session.createQuery(queryStr);

		query.setParameter("masterTitleId", masterTitleId);
		query.setParameter("status", TrackingStatus.DEPLOYMENT_FAILED);

		query.setMaxResults(1);

		if (query.uniqueResult() != null) {
			return true;
		}
		return false;
	}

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
	@Override
	public List<String> getAllGroupNamesByTemplate(String templateName) {
		Collection<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		List<String> groupNameList = new ArrayList<String>();
		try {
			for (Template template : getTemplateList("Distribution")) {
				if (template.getName().equalsIgnoreCase(templateName)) {
					template = getTemplate(template.getId());
					groups = template.getGroups();
					for (ResourceGroup group : groups) {
						groupNameList.add(group.getName());
					}
				}
			}
			return groupNameList;
		} catch (IOException e) {
			logger.warn("Failed to get distribution templates", e);
		}
		return groupNameList;
	}

	/**
	 * Reloads the master from the copy's originalId and flushes pending site-title changes so the
	 * recomputation sees them. Validation failures are only logged.
	 */
	private void updateAggregatedDistributionStatus(DistributionSiteTitle dst) {
		// save aggregated status into cms
		Title masterTitle = titleManager.get(dst.getTitle().getOriginalId());
		try {
			getSession().flush();
			titleManager.updateDistributionStatus(masterTitle);
		} catch (TitleValidationException e) {
			logger.error("Failed to update Title: ", e);
		}

	}

	/**
	 * The index updates here log failures and swallow them, so the database state stands.
	 */
	private void updateTrackingSiteTitleStatusInElasticSearch(long titleId, int siteId, String status,
			Date statusUpdatedTime) {
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			UpdateSiteStatusInfo siteInfo =
					UpdateSiteStatusInfo.createTrackingSiteInfo(siteId, status, statusUpdatedTime);
			esService.updateSiteTitleStatus(titleId, siteInfo);
		} catch (Exception ex) {
			logger.error("Could not update tracking site title", ex);
		}
	}
	private void updateDistributionSiteTitleStatusInElasticSearch(long titleId, int siteId, 
			String status, Date statusUpdatedTime, int statusDetail) {
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createDistributionSiteInfo(siteId, status,
					statusUpdatedTime, statusDetail);
			esService.updateSiteTitleStatus(titleId, siteInfo);
		} catch (Exception ex) {
			logger.error("Could not update distribution site title", ex);
		}
	}
	private void updateSiteTitleStatusesInElasticSearch(long titleId,
			SiteStatusCollection statuses) {
		try {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
			esService.updateSiteTitleStatuses(titleId, statuses);
		} catch (Exception ex) {
			logger.error("Could not update site title statuses", ex);
		}

        }
	
	private List<Template> getTemplateList(String category) throws IOException {
		Templates request = requestTemplates();
		// count(100) caps the listing at 100 templates.
		request.query().category(category).count(100);
		return request.execute().getItems();
	}

	/**
	 * Returns the first template with the id, or null.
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
	/**
	 * Builds a new workflow API client for each request.
	 */
	private Templates requestTemplates() {
		return new API.Builder().build().templates();
	}

	/**
	 * Returns the first resource with the id, or null.
	 */
	private Resource getResource(Long resourceId) throws IOException {
		Resources request = requestResources();
		request.query().id(String.valueOf(resourceId));
		ResourceListResponse response = request.execute();
		if (response.getItems().isEmpty()) {
			return null;
		} else {
			return response.getItems().get(0);
		}
	}
	private Resources requestResources() {
		return new API.Builder().build().resources();
	}

	/**
	 * Site ids are written into the SQL as quoted literals, so {3, 7} becomes "s.id_ in
	 * ('3','7')"; every caller here passes a non-empty set. Titles with status id 5 are left out,
	 * and ids are parsed from their string form.
	 */
	public List<Long> getSiteTitleIdsForMasterTitleAndSiteIds(long masterTitleId, Set<Integer> siteIds) {

		StringBuffer sitIds = new StringBuffer();
		for (Integer id : siteIds) {
			if (sitIds.length() > 0) {
				sitIds.append(",");
			}
			sitIds.append("'" + id + "'");
		}
		String queryStr = "select t.id_ from pmm_title t inner join sites_distsitetitle dst on dst.titleid =t.id_ "
				+ "inner join sites_site s on dst.siteid = s.id_ "
				+ "where t.originaltitle_id = :masterTitleId and t.titlestatusid <> 5"
				+ " and s.id_ in ("
				+ sitIds + ")";

		Session session = getSession();
		Query query = session.createSQLQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		List<Long> result=new ArrayList<Long>();
		List<?> resultList=query.list();
		if (resultList != null) {

			for (Object o : resultList) {
				
				result.add(Long.valueOf(o.toString()));
			}
			
		}
		
		logger.debug("Master Titleid:" + masterTitleId + " siteIds:" + siteIds + " siteTitleIds:" + result);
		
		return result;
	}

		@Override
		public List<Integer> getDependsOnSites(Integer siteId) {

			ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)
			        InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);

			List<Integer> dependsOn = new ArrayList<Integer>();
			if (siteId != null) {
				dependsOn = sitesDepSvc.getImmediateDependOnSites(siteId);
				if(dependsOn == null)
				return new ArrayList<Integer>();
			}
			return dependsOn;
		}

	@Override
	public List<Site> getSitesByIds(List<Integer> siteIds) {
		String queryStr = "from Site where id_ in (:siteIds)";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameterList("siteIds",siteIds);
		return query.list();
		
	}
	
	@Override
	public void ExecuteActionOnFailure(Long siteTitleId, Long workOrderId, String processingRequest) {
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if (siteTitle == null) return;
		DistributionRetry.getInstance().executeActionOnFailure(siteTitle, workOrderId);
	}

	@Override
	public void removeSiteTitleAttempts(Long siteTitleId) {
		DistributionRetry.getInstance().removeSiteTitleAttempts(siteTitleId);
	}
}
