/*
 * Manages distribution, logical and tracking sites and the rows that link titles to them, reading
 * and writing through the current Hibernate session from HibernateContext. Site creation checks
 * license maximums, sets parents, creates a partner record through an ISitePartnerManager looked
 * up by InjectionUtil, and registers a scheduler timer job for TIMED distribution sites. Targeting
 * a master title either makes a site copy with DistributionSiteTitle and TrackingSiteTitle rows in
 * TARGETED status, or sends a workflow control message naming the chosen sites. Distribution moves
 * a DistributionSiteTitle from TARGETED to READY_FOR_DISTRIBUTION, then to IN_PROGRESS, and
 * finally to DISTRIBUTED or FAILED, with the transfer itself handed to DistributionManager. Batch
 * distributions run on a fixed thread pool, one JTA transaction per title, while many of the
 * remaining methods are paged, counted or grouped queries over the same rows.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.MasterTitleDistStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.distribution.DistributionManager;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.monitoring.ISiteChangeListener;
import com.ericsson.cms.sites.scheduling.SiteTimerSchedulerCallback;
import com.ericsson.cms.sites.util.JTATransactionManager;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.naming.InitialContext;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

@Stateless
@TransactionAttribute
public class SiteManager implements ISiteManager
{
	private static final Logger logger = Logger.getLogger(SiteManager.class);
	
	/**
	 * License property names read by the two hasReachedMax methods; a missing or blank value means
	 * there is no limit.
	 */
	private static final String LIC_DISTSITE_MAX_COUNT = "Sites.DistributionSite.MaxCount";
	private static final String LIC_TRACKSITE_MAX_COUNT = "Sites.TrackingSite.MaxCount";
	
	/**
	 * Entity type under which timer jobs are tagged in the scheduler, with the site id as the
	 * associated entity, so getJobsByAssociatedEntity can find a site's timers again for update,
	 * activation and deletion.
	 */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE_TIMER = "sitetimer";
	/**
	 * The prefix, the suffix and the job prefix are joined around the site name: a site named
	 * "North" gives the job name "Timer Job for Site North" and the description "Site: North
	 * [DIST. TIMER]".
	 */
	private static final String ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER = "Site: ";
	private static final String ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER = " [DIST. TIMER]";
	private static final String JOB_PREFIX_SITE_TIMER = "Timer Job for Site ";
	
	/**
	 * Used both as the associated entity type when delete looks for non-timer jobs that block
	 * removal and as the TitleActionSource type when createSiteCopy creates or updates a copy.
	 */
	private static final String ASSOCIATED_ENTITY_TYPE_SITE = "Sites";
	
	/**
	 * Title copies are made and overwritten through this service in createSiteCopy; its
	 * TitleCopyException is wrapped in SiteManagementException.
	 */
	@EJB private ITitleCopyService titleCopyService;
	
	@EJB private ITitleManager titleManager;
	
	@EJB private IRuleExecutionHandler ruleExecHandler;
	
	@EJB private IRuleManager ruleManager;
	
	/**
	 * Receives events when a tracking site is shared or detached and when a site is deleted,
	 * activated or inactivated; each call happens inside the caller's transaction.
	 */
	@EJB private ISiteChangeListener siteChangeListener;
	
	@EJB private ILicenseManager licenseManager;
	
	/**
	 * Holds the timer jobs of TIMED distribution sites and the other jobs tagged with a site,
	 * which delete checks before removing anything.
	 */
	@EJB private IScheduler scheduler;
	
	
	/**
	 * Each SiteManager instance builds its own pool of five threads;
	 * distributeReadyTitlesImmediately and distributeImmediately(int, List) queue their background
	 * runs here through execute.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	
	@PreDestroy
	private void shutdownExecutor()
	{
		// shutdown lets runnables already queued finish but makes the pool refuse new ones, so no
		// execute call may follow bean destruction.
		executor.shutdown();
	}
	
	@Override
	public Site getSite(int siteId)
	{
		// uniqueResult gives null when no site has the id; callers that need a site go through
		// internalGetSite, which turns null into a RuntimeException.
		final String queryStr = "from Site where id_ = :siteId";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteId", siteId);
		return (Site) query.uniqueResult();
	}
	
	@Override
	public Site getSiteByName(String siteName)
	{
		// uniqueResult throws if two sites share the name; isSiteNameAlreadyUsed uses list()
		// instead, so it can answer without that exception.
		final String queryStr = "from Site where name = :siteName";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteName", siteName);
		return (Site) query.uniqueResult();
	}
	
	@Override
	public List<Site> getSitesByExternalId(String externalId) {
		// Unlike the name lookup this returns every match, because isExternalSiteIdAlreadyUsed
		// lets sites of the same type share an external id.
		final String queryStr = "from Site where externalId = :externalId";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("externalId", externalId);
		return  (List<Site>) query.list();
	}
	
	public List<Site> getAllSites()
	{
		// Returns sites of every type, including tracking sites.
		Session session = getSession();
		
		final String queryStr = "FROM Site";
		Query query = session.createQuery(queryStr);
		
		return query.list();
	}

	/**
	 * Gets a list of all top level sites.
	 * A site defined to {@link DistributionSite} without any parent Logical site and
	 * {@link LogicalSite} are considered as top level sites. 
	 * If the distribution site has a parent its not considered as a top level site
	 */
	public List<Site> getTopLevelSites()
	{
		// Builds the result from two queries: distribution sites with no parent first, then every
		// logical site appended to the same list; tracking sites are never included.
		Session session = getSession();
		
		final String queryStr = "SELECT ds FROM DistributionSite ds WHERE ds.parent is null"; 
		Query query = session.createQuery(queryStr);
		List<Site> result = query.list();
		
		final String queryStr2 = "SELECT ls FROM LogicalSite ls";
		query = session.createQuery(queryStr2);
		result.addAll(query.list());
		return result;
	}
	
	@Override
	public List<DistributionSite> getAllDistributionSites()
	{
		// Includes inactive sites; getActiveDistributionSites below filters on the active flag.
		final String queryStr = "FROM DistributionSite";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		return query.list();
	}
	
	public List<DistributionSite> getActiveDistributionSites()
	{
		final String queryStr = "FROM DistributionSite WHERE active = true";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		return query.list();
	}
	
	/**
	 * Gives the tracking sites that could still be shared with the given distribution site,
	 * meaning all tracking sites minus those already among its children.
	 */
	public List<TrackingSite> getShareableTrackingSites(int distributionSiteId)
	{
		Session session = getSession();
		final String queryStr1 = "FROM TrackingSite ts";
		Query query = session.createQuery(queryStr1);
		
		List<TrackingSite> result = query.list();
		
		// skip the ones that are already associated/shared with the given distribution site
		final String quesryStr2 = "SELECT ds.children FROM DistributionSite ds WHERE ds.id = :distributionSiteId";
		query = session.createQuery(quesryStr2);
		query.setParameter("distributionSiteId", distributionSiteId);
		
		// Within one Hibernate session a row is loaded as a single instance, so removeAll can
		// match the children from the second query against the entries of the first list.
		result.removeAll(query.list());
		
		return result;
	}
	
	/**
	 * 	
	 * @param masterTitleId
	 * @return ids of copies distributed to the any of the distribution sites.
	 */
	public List<Long> getSiteCopyIds(long masterTitleId)
	{
		// A copy is recognised by its title's originalId pointing at the master; the result has
		// one local title id per DistributionSiteTitle, so one per distribution site the master
		// was copied to.
		final String queryStr = "SELECT dst.title.id FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		
		return query.list();
	}
	
	@Override
	public List<Title> getSiteCopies(long masterTitleId)
	{
		// Same rows as getSiteCopyIds but returns the Title entities; purgeSiteTitles walks this
		// list.
		final String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst WHERE dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		
		return query.list();
	}
	
	/**
	 * 
	 * @param localTitleId
	 * @return Site that associates with the given title id; if there is none, returns null
	 */
	@Override
	public DistributionSite getAssociatedDistributionSite(long localTitleId)
	{
		// uniqueResult rests on a local title belonging to at most one distribution site, which
		// createSiteCopy keeps by creating a separate copy for each site.
		final String queryStr = "SELECT distSite FROM DistributionSite distSite " +
		                  "JOIN distSite.distributionSiteTitles dst WHERE dst.title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		
		return (DistributionSite) query.uniqueResult();
	}
	
	@Override
	public DistributionSiteTitle getDistributionSiteTitleById(long dstId)
	{
		// Hibernate load returns a proxy without querying; an id with no row only fails when the
		// proxy is first used, which here is inside distributeImmediately on the executor thread.
		return (DistributionSiteTitle) getSession().load(DistributionSiteTitle.class, dstId);
	}
	
	public DistributionSiteTitle getDistributionSiteTitle(long localTitleId)
	{
		// Finds the DistributionSiteTitle of a local title without knowing its site; null means
		// the title is not a site copy.
		final String queryStr = "FROM DistributionSiteTitle WHERE title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		
		return (DistributionSiteTitle) query.uniqueResult();
	}
	
	/**
	 * Site-scoped variant used where the caller names the site; null when the title is not at that
	 * site.
	 */
	private DistributionSiteTitle getDistributionSiteTitle(int distSiteId, long localTitleId)
	{
		final String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :distSiteId AND title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("localTitleId", localTitleId);
		
		return (DistributionSiteTitle) query.uniqueResult();
	}
	
	/**
	 * Argument order is site id first; the public overload further down takes the title id first,
	 * and Java picks between them by the int and long argument types, so swapping the arguments
	 * changes which method runs.
	 */
	private TrackingSiteTitle getTrackingSiteTitle(int trackSiteId, long localTitleId)
	{
		final String queryStr = "FROM TrackingSiteTitle WHERE trackingSite.id = :trackSiteId AND title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("trackSiteId", trackSiteId);
		query.setParameter("localTitleId", localTitleId);
		
		return (TrackingSiteTitle) query.uniqueResult();
	}
	
	/**
	 * Every DistributionSiteTitle whose copy came from the given master title, across all sites.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitles(long masterTitleId)
	{
		final String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		return query.list();
	}
	
	public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId, List<Long> partnerIds)
	{
		StringBuilder queryStr = new StringBuilder("SELECT dst FROM DistributionSiteTitle dst ");
		
		// An empty partner list means no partner filter; with ids 5 and 7 the query becomes
		// "SELECT dst FROM DistributionSiteTitle dst JOIN dst.title t WHERE t.partnerId in
		// (:partners) AND dst.distributionSite.id = :siteId".
		if(!partnerIds.isEmpty())
		{
			queryStr.append("JOIN dst.title t WHERE t.partnerId in (:partners) AND ");
		}
		else
		{
			queryStr.append("WHERE ");
		}
		
		queryStr.append("dst.distributionSite.id = :siteId ");
		
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("siteId", siteId);
		
		if(!partnerIds.isEmpty())
		{
			query.setParameterList("partners", partnerIds);
		}
		return query.list();
	}
	
	public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus status)
	{
		final String queryStr = "FROM DistributionSiteTitle WHERE status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("status", status);
		return query.list();
	}
	
	/**
	 * Used when the caller needs the entities; getDistributionSiteTitleIdsBySiteAndStatus returns
	 * ids only so that each row can be reloaded in its own transaction.
	 */
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status)
	{
		final String queryStr = "FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteId", siteId);
		query.setParameter("status", status);
		return query.list();
	}
	
	/**
	 * The background run of distributeReadyTitlesImmediately reads READY_FOR_DISTRIBUTION ids
	 * here, commits, and then loads each row again by id.
	 */
	public List<Long> getDistributionSiteTitleIdsBySiteAndStatus(int siteId, DistributionStatus status)
	{
		final String queryStr = "SELECT id FROM DistributionSiteTitle WHERE distributionSite.id = :siteId AND status = :status";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteId", siteId);
		query.setParameter("status", status);
		return query.list();
	}
	
	public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus status)
	{
		final String queryStr = "FROM TrackingSiteTitle WHERE status = :status";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("status", status);
		return query.list();
	}
	
	/**
	 * Returns the distribution site titles of the distribution sites under the given
	 * logical site, optionally filtered by partner, using a native query.
	 */	
	public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int logicalSiteId, List<Long> partnerIds)
	{
		// Native SQL: the distribution site titles are reached through SITES_SITELINK rows whose
		// CHILD is the distribution site and whose PARENT is the logical site, and PMM_TITLE is
		// only joined when a partner filter is needed.
		StringBuilder queryStr = new StringBuilder();
		
		queryStr.append("SELECT DST.* FROM SITES_DISTSITETITLE DST ");
		queryStr.append("JOIN SITES_SITE S ON(DST.SITEID = S.id_) ");
		queryStr.append("JOIN SITES_SITELINK SL ON( S.ID_ = SL.CHILD) ");
		if(!partnerIds.isEmpty())
		{
			queryStr.append("JOIN PMM_TITLE T ON(t.id_ = DST.TITLEID) ");				
		}
		
		queryStr.append("WHERE SL.PARENT = ? ");
		
		if(!partnerIds.isEmpty())
		{
			// One positional placeholder is added per partner id: three ids give "in (?, ?, ?)".
			queryStr.append("AND t.partner_Id in (?");
			
			for(int i = 1; i < partnerIds.size(); ++i)
				queryStr.append(", ?");
			
			queryStr.append(")");
		}
		
		Session session = getSession();
		Query query = session.createSQLQuery(queryStr.toString()).addEntity(DistributionSiteTitle.class);
		
		// Hibernate positional parameters count from zero, so index 0 is the logical site id and
		// the partner ids follow in list order at 1, 2, 3 and so on, matching the placeholders
		// built above.
		int index = 0;
		query = query.setInteger(index++, logicalSiteId);
		
		for(Long partnerId: partnerIds)
		{
			query.setLong(index++, partnerId);
		}
		
		List<DistributionSiteTitle> list = query.list();
		
		return list;
	}

	/**
	 * The copy of the master already made for this site, or null when the master has never been
	 * targeted there; createSiteCopy uses this to choose between creating and overwriting.
	 */
	private Title getLocalTitle(long masterTitleId, int distSiteId)
	{				
		final String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst " + 
		                  "WHERE dst.distributionSite.id = :distSiteId AND " +
		                  "dst.title.originalId = :masterTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("masterTitleId", masterTitleId);
		
		return (Title) query.uniqueResult();
	}
	
	/**
	 * All tracking rows of one local title, one per tracking site that follows its distribution
	 * site.
	 */
	public List<TrackingSiteTitle> getTrackingSiteTitles(long localTitleId)
	{
		final String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		
		return query.list();
	}

	/**
	 * Public overload with the title id first; deleteTrackingSiteTitle calls it with a long and an
	 * int, which selects this one.
	 */
	@Override
	public TrackingSiteTitle getTrackingSiteTitle(long localTitleId, int trackingSiteId)
	{
		final String queryStr = "FROM TrackingSiteTitle WHERE title.id = :localTitleId and trackingSite.id = :trackingSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("localTitleId", localTitleId);
		query.setParameter("trackingSiteId", trackingSiteId);
		
		return (TrackingSiteTitle) query.uniqueResult();
	}

	/**
	 * No license check is made for logical sites, unlike the distribution and tracking creators.
	 */
	public LogicalSite createLogicalSite(LogicalSite site) 
	{
		//Save site
		LogicalSite logicalSite = (LogicalSite)save(site);

		//Create partner details for site
		ISitePartnerManager sitePartnerManager = 
			(ISitePartnerManager)InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
		// save returns the instance it was given, so site.getId() here reads the identifier
		// assigned by saveOrUpdate; the partner record needs that id and so must be created after
		// the save.
		sitePartnerManager.createPartnerForSite(site.getId());
		
		return logicalSite;
	}
	
	/**
	 * Same as the one-argument form but hands the caller's SitePartner to the partner manager.
	 */
	public LogicalSite createLogicalSite(LogicalSite site, SitePartner sitePartner) 
	{
		//Save site
		LogicalSite logicalSite = (LogicalSite)save(site);

		//Create partner details for site
		ISitePartnerManager sitePartnerManager = 
			(ISitePartnerManager)InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
		sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);
		
		return logicalSite;
	}
	
	/**
	 * Reads the license maximum and compares it with the current count; a missing or blank value
	 * means unlimited, and an InvalidLicenseException becomes a SiteManagementException.
	 */
	public boolean hasReachedMaxLicensedDistributionSites() {
		String maxAllowedStr = null;
		try
		{
			maxAllowedStr = licenseManager.getProperty(LIC_DISTSITE_MAX_COUNT);
		}
		catch(InvalidLicenseException e)
		{
			throw new SiteManagementException(e);
		}
		
		if(maxAllowedStr == null || maxAllowedStr.trim().length() == 0)
			{
			// not found | empty => unlimited
			return false;
		}
		else
		{
			// With "10" and 10 existing distribution sites the count is not below the maximum, so
			// this returns true; "0" blocks every new site, and a non-numeric value makes parseInt
			// throw NumberFormatException.
			int maxAllowed = Integer.parseInt(maxAllowedStr);
			return getDistSitesCount() >= maxAllowed;
		}

	}

	private int getDistSitesCount() {
		Query query = getSession().createQuery("SELECT count(*) FROM DistributionSite");
		// HQL count(*) yields a Long, narrowed to int here.
		return ((Long) query.uniqueResult()).intValue();
	}

	/**
	 * synchronized on this instance, so two calls on the same bean instance cannot interleave the
	 * license count and the save.
	 */
	public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId)
	{
		if(hasReachedMaxLicensedDistributionSites())
			throw new LicenseException("Reached maximum allowed Distribution Sites as per license.");
		
		// The parent must be a logical site; getLogicalSite throws a RuntimeException for any
		// other type or a missing id.
		if(parentSiteId != null)
		{
			// set the parent
			LogicalSite parentSite = getLogicalSite(parentSiteId);
			site.setParent(parentSite);
		}
		
		// Saved before scheduling because scheduleTimerJob copies the site id into the job's
		// associated entities, and a null id would turn into the text "null" that Long.valueOf
		// cannot parse.
		DistributionSite savedSite = (DistributionSite) save(site);
		
		// Only TIMED sites get a timer, and scheduleTimerJob does nothing unless the site object
		// carries a timer job.
		if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
	
		// Creates the partner record for the new site, which needs the id assigned by the save
		// above.
		ISitePartnerManager sitePartnerManager = 
			(ISitePartnerManager)InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);	   
		sitePartnerManager.createPartnerForSite(site.getId());

		return savedSite;
	}
	
	/**
	 * Same sequence as the two-argument creator, with the caller's SitePartner passed on to the
	 * partner manager.
	 */
	public synchronized DistributionSite createDistributionSite(DistributionSite site, Integer parentSiteId, SitePartner sitePartner)
	{
		if(hasReachedMaxLicensedDistributionSites())
			throw new LicenseException("Reached maximum allowed Distribution Sites as per license.");
		
		if(parentSiteId != null)
		{
			// set the parent
			LogicalSite parentSite = getLogicalSite(parentSiteId);
			site.setParent(parentSite);
		}
		
		DistributionSite savedSite = (DistributionSite) save(site);
		
		if (DistributionOption.TIMED.equals(site.getDistributionOption())) {
			scheduleTimerJob(site);
		}
	
		ISitePartnerManager sitePartnerManager = 
			(ISitePartnerManager)InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);	   
		sitePartnerManager.createPartnerForSite(site.getId(), sitePartner);

		return savedSite;
	}
	
	/**
	 * Same rule as for distribution sites, using the tracking site count and its own license
	 * property.
	 */
	public boolean hasReachedMaxLicensedTrackingSites()
	{
		String maxAllowedStr = null;
		try
		{
			maxAllowedStr = licenseManager.getProperty(LIC_TRACKSITE_MAX_COUNT);
		}
		catch(InvalidLicenseException e)
		{
			throw new SiteManagementException(e);
		}

		if(maxAllowedStr == null || maxAllowedStr.trim().length() == 0)
		{
			// not found | empty => unlimited
			return false;
		}
		else
		{
			int maxAllowed = Integer.parseInt(maxAllowedStr);
			return getTrackSitesCount() >= maxAllowed;
		}
	}
	
	/**
	 * Counts every tracking site, active or not, shared or not.
	 */
	private int getTrackSitesCount()
	{
		Query query = getSession().createQuery("SELECT count(*) FROM TrackingSite");
		return ((Long) query.uniqueResult()).intValue();
	}

	/**
	 * Synchronized like the distribution creators so the license check and the save are not
	 * interleaved on this instance.
	 */
	public synchronized TrackingSite createTrackingSite(TrackingSite site, Integer parentSiteId)
	{
		if(hasReachedMaxLicensedTrackingSites())
			throw new LicenseException("Reached maximum allowed Tracking Sites as per license.");
		
		// A tracking site cannot exist without a parent, and getDistributionSite below rejects a
		// parent that is not a distribution site.
		if(parentSiteId == null)
			throw new RuntimeException("parentSiteId cannot be null. Tracking Site must be associated with a parent.");
		
		// set the parent
		DistributionSite parentSite = getDistributionSite(parentSiteId);
		site.addParent(parentSite);
		
		// save the tracking site
		TrackingSite savedTrackingSite = (TrackingSite) save(site);
		
		// create tracking site titles
		if(parentSite.getDistributionSiteTitles() != null)
		{
			// The new tracking site starts with a TARGETED TrackingSiteTitle for every title
			// already at its parent, so it follows copies made before it existed.
			for(DistributionSiteTitle dst: parentSite.getDistributionSiteTitles())
			{
				getSession().save(new TrackingSiteTitle(savedTrackingSite, dst.getTitle(), TrackingStatus.TARGETED));
			}
		}
		
		return savedTrackingSite;
	}
	
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId)
	{
		DistributionSite ds = getDistributionSite(distributionSiteId);
		
		// A null set changes nothing but the final save; for each tracking site the child link,
		// the TARGETED tracking rows for the parent's current titles and the shared event are
		// produced together.
		if(trackingSiteIds != null)
		{
			for(Integer tsId: trackingSiteIds)
			{
				TrackingSite ts = getTrackingSite(tsId);
				ds.addChild(ts);
				
				// create tracking site titles
				if(ds.getDistributionSiteTitles() != null)
				{
					for(DistributionSiteTitle dst: ds.getDistributionSiteTitles())
					{
						getSession().save(new TrackingSiteTitle(ts, dst.getTitle(), TrackingStatus.TARGETED));
					}
				}
				
				siteChangeListener.trackingSiteShared(ds, ts);
			}
		}
		
		// Goes through save, so if the distribution site is not TIMED and still refers to a
		// scheduled timer job, that job is deleted from the scheduler.
		save(ds);
	}
	
	public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId)
	{
		DistributionSite ds = getDistributionSite(distributionSiteId);
		TrackingSite ts = getTrackingSite(trackingSiteId);
		
		// The link is removed first, then every tracking row this tracking site holds for a title
		// of this distribution site; rows it holds for titles of its other parents stay.
		ds.removeChild(ts);
		
		if(ds.getDistributionSiteTitles() != null)
		{
			for(DistributionSiteTitle dst: ds.getDistributionSiteTitles())
			{
				TrackingSiteTitle tst = getTrackingSiteTitle(trackingSiteId, dst.getTitle().getId());
				
				if(tst != null)
				{
					getSession().delete(tst);
				}
			}
		}
		
		// The detached event fires before the distribution site is saved, inside the same
		// transaction.
		siteChangeListener.trackingSiteDetached(ds, ts);
		
		save(ds);
	}
	
	public Site save(Site site)
	{
		// A distribution site that is not TIMED must not keep a timer running, so any timer job it
		// refers to that the scheduler has already stored, meaning one with an id, is deleted
		// before the site is written.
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
		// saveOrUpdate inserts a transient site and updates a detached or persistent one; the same
		// instance is returned, now with its id.
		getSession().saveOrUpdate(site);
		return site;
	}
	
	public SitePartner save(Site site, SitePartner sitePartner)
	{
	  SitePartner savedSitePartner = null;

	  // Nothing is written unless the site and partner are both present and the partner's
	  // contextId is positive; in that case null is returned, otherwise the partner is read back
	  // by site id after the update.
	  if(site != null && sitePartner != null && sitePartner.getContextId() > 0)
	    {
	      ISitePartnerManager sitePartnerManager = (ISitePartnerManager)
	      InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
	      sitePartnerManager.update(sitePartner); 
	      savedSitePartner = sitePartnerManager.get(site.getId());
	    }

		
		return savedSitePartner;
	}
	
	
	/**
	 * Copies the editable fields from the given object onto the persistent site loaded by id, so
	 * any field not copied below keeps its stored value whatever the caller sent.
	 */
	public Site updateSiteProperties(Site site)
	{
		Site dbSite = internalGetSite(site.getId());
		
		// A site's type is fixed once created, because the subtype is a different entity class.
		if(site.getType() != dbSite.getType())
			throw new RuntimeException("Cannot change the Site Type");
		
		dbSite.setName(site.getName());
		dbSite.setExternalId(site.getExternalId());
		dbSite.setDescription(site.getDescription());
		
		// Site sub type specific fields
		switch(site.getType())
		{
		case DISTRIBUTION:
			DistributionSite dbDistSite = (DistributionSite)dbSite;
			DistributionSite distSite = (DistributionSite) site;
			dbDistSite.setFileLookupKeys(distSite.getFileLookupKeys());
			dbDistSite.setMetadataFormat(distSite.getMetadataFormat());
			dbDistSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());
			// The four flags read the stored option before setDistributionOption overwrites it;
			// computing them afterwards would always make the old and new option look the same.
			boolean wasTimed = (dbDistSite.getDistributionOption() == DistributionOption.TIMED);
			boolean isTimed = (distSite.getDistributionOption() == DistributionOption.TIMED);
			boolean wasImmediate = (dbDistSite.getDistributionOption() == DistributionOption.IMMEDIATE); 
			boolean isImmediate = (distSite.getDistributionOption() == DistributionOption.IMMEDIATE);
			dbDistSite.setDistributionOption(distSite.getDistributionOption());
			// TIMED to something else: every timer job tagged with this site id is deleted.
			if (wasTimed && (!isTimed)) {
				List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
				if (timerJobs != null) {
					for (Job timerJob : timerJobs) {
						scheduler.delete(timerJob.getId());
					}
				}
			}

			// Something else to TIMED: the stored active flag is copied onto the given object
			// because scheduleTimerJob takes both the timer job definition and the active state
			// from the object it receives.
			if ((!wasTimed) && isTimed) {
				distSite.setActive(dbDistSite.isActive());
				scheduleTimerJob(distSite);
			}

			// TIMED to TIMED: the given job is rescheduled with its name and description rebuilt
			// from the current site name, so a rename shows in the scheduler; entity type and ids
			// stay as on the Job object passed in, and the job's active flag is brought in line
			// with the site.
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
			
			// Switching to IMMEDIATE on an active site starts an asynchronous run over the titles
			// already READY_FOR_DISTRIBUTION, which would otherwise wait for a timer that has just
			// been removed.
			if((!wasImmediate) && isImmediate && dbDistSite.isActive())
			{
				distributeReadyTitlesImmediately(dbDistSite.getId());
			}
			dbDistSite.setDistTemplateName(distSite.getDistTemplateName());
			dbDistSite.setDistConfParams(distSite.getDistConfParams());
			dbDistSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
			dbDistSite.setExportPluginName(distSite.getExportPluginName());
			dbDistSite.setExportConfParams(distSite.getExportConfParams());
			break;
			
		case TRACKING:
			((TrackingSite)dbSite).setAlertDelayPeriod(((TrackingSite)site).getAlertDelayPeriod());
			break;
		}
		
		// save runs the timer check again on the updated option, so a site that left TIMED also
		// loses the timer job its entity refers to.
		return save(dbSite);
	}
	
	public SitePartner updateSitePartnerProperties(Site site, SitePartner sitePartner) 
	{
	  return save(site, sitePartner);
	}
	
	/**
	 * Deletion starts at the given site with no parent; children are handled recursively by the
	 * private overload.
	 */
	public void delete(int siteId) throws EntitiesAssociatedException
	{
		delete(internalGetSite(siteId), null);
	}
	
	private void delete(Site site, Site parentSite) throws EntitiesAssociatedException
	{
		// Children go first, depth first, and any child that is blocked throws, which stops the
		// whole deletion before this site is checked or removed.
		if(site.getSiteChildren() != null)
			for(Site childSite: site.getSiteChildren())
				delete(childSite, site);
		
		// throw exception if there are entities
		EntitiesAssociatedException eaException = new EntitiesAssociatedException(site);
		// Every blocking reason is collected into one exception so the caller sees all of them
		// together instead of one per attempt.
		switch(site.getType())
		{
		case DISTRIBUTION:
			Collection<DistributionSiteTitle> dsts = ((DistributionSite)site).getDistributionSiteTitles();
			if(dsts != null && !dsts.isEmpty())
				eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.TITLES);
			break;
			
		case TRACKING:
			Collection<TrackingSiteTitle> tsts = ((TrackingSite)site).getTrackingSiteTitles();
			// A tracking site's titles only block when it is deleted directly or when this parent
			// is its only parent; with several parents it is merely detached further down, so its
			// titles are kept.
			if(tsts != null && !tsts.isEmpty() && (parentSite == null || ((TrackingSite)site).getParents().size() <= 1))
				eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.TITLES);
			break;
		}
		
		// Rule sets associated with the site
		Collection<ShallowRuleSet> ruleSets = ruleManager.getAllRuleSetsBySite(site.getId());
		// Any rule set on the site blocks deletion; the detail lists only those in the "TARGETING"
		// package, e.g. rule sets 4 (TARGETING), 9 and 12 (TARGETING) give "Including targeting
		// rule set(s): 4, 12", and with none in that package the detail is empty but RULES is
		// still recorded.
		if(ruleSets != null && !ruleSets.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for(ShallowRuleSet rs: ruleSets)
			{
				if(rs.packageName.equals("TARGETING"))
				{
					if(sb.length() > 0)
						sb.append(", ");
					sb.append(rs.getRuleSetId());
				}
			}
			
			if(! sb.toString().isEmpty())
			{
				sb.insert(0, "Including targeting rule set(s): ");				
			}
			
			
			
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.RULES, sb.toString());
		}
		
		// Non-timer jobs associated with the site
		List<Job> nonTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE, site.getId());
		// Jobs tagged with the "Sites" entity type block deletion; timer jobs are tagged
		// differently and are removed below instead of blocking.
		if(nonTimerJobs != null && nonTimerJobs.size() > 0)
		{
			eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.JOBS);
		}
		
		// Schedules are counted through the partner manager only for logical and distribution
		// sites; createTrackingSite creates no partner record.
		if(site.getType() != SiteType.TRACKING)
		{
			ISitePartnerManager sitePartnerManager = 
		          (ISitePartnerManager)InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);		
			
			
			if(sitePartnerManager.getSchedulesCountForSite(site.getId()) > 0)
			   eaException.addAssociatedEntity(EntitiesAssociatedException.EntityType.SCHEDULES);
		}
		
		// Checks are complete; nothing for this site has been deleted yet at this point.
		if(eaException.hasEntities())
		{
			throw eaException;
		}
		
		// delete the distribution timer jobs
		List<Job> timerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, site.getId());
		// Timer jobs are removed only after all checks pass, so a blocked delete leaves the site's
		// schedule untouched.
		if(timerJobs != null)
		{
			for (Job timerJob : timerJobs)
			{
				scheduler.delete(timerJob.getId());
			}
		}
		
		// delete or dissociate tracking site
		if(site.getType() == SiteType.TRACKING)
		{
			TrackingSite ts = (TrackingSite) site;
			// A tracking site shared with other distribution sites is only detached from this
			// parent, and the method returns before the partner, event and row deletion steps.
			if(parentSite != null && ts.getParents().size() > 1)
			{
				logger.info("Dissociating tracking site: [" + site + "]" + " from site[" + parentSite.getId() + "]");
				dissociateTrackingSite(site.getId(), parentSite.getId());
				return;
			}
		}
		
		// Partner records exist only for non-tracking sites, so only those are removed.
		if(site.getType() != SiteType.TRACKING)
		{
 		  ISitePartnerManager sitePartnerManager = 
	          (ISitePartnerManager)InjectionUtil.injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);		
		  sitePartnerManager.deletePartnerForSite(site.getId());

		}
		
		// publish the event.
		siteChangeListener.siteDeleted(site);
		
		logger.info("Deleting site: [" + site + "]"); 
		// The deleted event is published before the session delete, while the site row still
		// exists in this transaction.
		getSession().delete(site);
	}
	
	/**
	 * Looks the site up with getSite and hands it to setSiteActive, which also walks the children.
	 */
	public void activate(int siteId)
	{
		Site site = getSite(siteId);
		setSiteActive(site, true);
	}
	
	public void inactivate(int siteId)
	{
		Site site = getSite(siteId);
		setSiteActive(site, false);
	}
	
	/**
	 * Acts only when the flag actually changes, but always recurses into getSiteChildren, so
	 * children whose state differs from the requested one are brought in line even when the parent
	 * already had it.
	 */
	private void setSiteActive(Site site, boolean isActive)
	{
		if(site.isActive() != isActive)
		{
			site.setActive(isActive);
			save(site);
			// On a TIMED site the timer jobs follow the site's active state; on an IMMEDIATE site
			// activation starts an asynchronous run over the titles left READY_FOR_DISTRIBUTION
			// while it was inactive.
			if (site.getType() == SiteType.DISTRIBUTION) {
				DistributionSite distSite = (DistributionSite)site;
				if (distSite.getDistributionOption() == DistributionOption.TIMED) {
					//Set the timers active or inactive based on the site active status
					List<Job> siteTimerJobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
					if (siteTimerJobs != null) {
						for (Job siteTimerJob : siteTimerJobs) {
							scheduler.setActive(siteTimerJob.getId(), isActive);
						}
					}
				} else if ((distSite.getDistributionOption() == DistributionOption.IMMEDIATE) && isActive) {
					//Distribute the titles that are ready for distribution
					distributeReadyTitlesImmediately(distSite.getId());
				}
			}
			// The event matching the new state is published only when the state changed.
			if(isActive)
				siteChangeListener.siteActivated(site);
			else
				siteChangeListener.siteInactivated(site);
		}
		
		// activate/inactivate children
		if(site.getSiteChildren() != null)
			for(Site child: site.getSiteChildren())
				setSiteActive(child, isActive);
	}
	
	/**
	 * Both template queries are delegated to the DistributionManager singleton.
	 */
	public Set<TemplateInfo> getDistributionTemplatesInfo()
	{
		return DistributionManager.getInstance().getDistributionTemplatesInfo();
	}
	
	public Set<String> getDistributionTemplateNames()
	{
		return DistributionManager.getInstance().getDistributionTemplateNames();
	}

	/**
	 * Targets the master title to the specified distribution site and creates/updates the site
	 * copy.
	 * 
	 * @param masterTitleId
	 * @param distributionSiteId
	 * @throws SiteManagementException
	 */
	public Title createSiteCopy(long masterTitleId, int distributionSiteId) throws SiteManagementException
	{		
		// Site checks come first, so an inactive site raises InactiveSiteException before any
		// title work begins.
		DistributionSite distSite = getDistributionSite(distributionSiteId);
		
		if(!distSite.isActive())
			throw new InactiveSiteException(distSite);
		
		// The lock flag makes getMasterTitle use titleManager.getForUpdate; it also rejects a
		// missing, inactive or copy title, and DRAFT masters are rejected just below.
		Title masterTitle = getMasterTitle(masterTitleId, true);
		
		//If Title is in DRAFT status, throw an Exception
		if(masterTitle.getStatus() == TitleStatus.DRAFT)
			throw new SiteManagementException("Cannot target | Can target only a title that is not in DRAFT status.");
		
		//Get LocalTitle associated to this MasterTitle
		Title copyTitle = getLocalTitle(masterTitleId, distSite.getId());
		
		// A copy already at this site is overwritten from the master instead of a second copy
		// being made, which keeps one local title per master per site.
		boolean newTarget = (copyTitle == null);
		
		//If LocalTitle is not associated, create a new titleCopy
		if(newTarget)
		{
			try
			{
				copyTitle = titleCopyService.createTitleCopy(masterTitleId, true);
			}
			catch(TitleCopyException e)
			{
				throw new SiteManagementException(e);
			}
		}
		else	//...overwrite the title copy
		{		
			try
			{
				copyTitle = titleCopyService.overwriteTitleCopy(copyTitle.getId());
			}
			catch(TitleCopyException e)
			{
				throw new SiteManagementException(e);
			}
		}
		
		//Filter the Files eligible for copy according to DistributionSite Selections
	
		Map<String, Set<String>> siteAssetTypeFLKsMap = 
			new HashMap<String, Set<String>>();
		
		//Prepare the AssetType -> Set(FileLookupKeys) 
		List<String> fileLookupKeysList = distSite.getFileLookupKeys();
		
		// Each entry is read as "assetType-key": split on "-" gives the type at index 0 and the
		// key at index 1, trimmed, so "movie - HD" adds HD to the set for movie and "a-b-c" yields
		// type a with key b.
		if(fileLookupKeysList != null)
		{
			for(String fileLookupKey: fileLookupKeysList)
			{
				String[] flkSplitArray = fileLookupKey.split("-");
				String assetType = flkSplitArray[0].trim();
				Set<String> fileLookupKeys = siteAssetTypeFLKsMap.get(assetType);
				if(fileLookupKeys == null)
				{
					fileLookupKeys = new HashSet<String>();
					
					siteAssetTypeFLKsMap.put(assetType, fileLookupKeys);
				}
				
				fileLookupKeys.add(flkSplitArray[1].trim());
			}
		}
		
		//Iterate over assets to filter files according to the lookup keys chosen
		Collection<Asset> assets = copyTitle.getAllAssets(false);
		
		// For each asset of the copy the chosen keys for its type are intersected with the keys
		// the asset has; more than one match aborts, one match picks that key, and no match or an
		// unlisted asset type leaves lookupKey null.
		for(Asset asset: assets)
		{
			String assetType = asset.getAssetType();
			String lookupKey = null;
			
			Set<String> chosenFLKs = siteAssetTypeFLKsMap.get(assetType);
			
			if(chosenFLKs != null)
			{
				//Get FLKs of Asset
				Set<String> availableFLKs = titleManager.getFileLookupKeys(asset);
				
				//Match them against the chosen ones
				//There has to be atmost one lookup key selected for an asset
				
				//(The selected FLKs that are available)  
				Set<String> matchingFLKs = new HashSet<String>();
				matchingFLKs.addAll(chosenFLKs);
				matchingFLKs.retainAll(availableFLKs);
				
				if(matchingFLKs.size() > 1)
				{
					throw new SiteManagementException("More than one file matched to be copied for the asset: " + 
							asset + ". Matched lookup keys: " + matchingFLKs);
				}
				else if(matchingFLKs.size() == 1)
				{
					lookupKey = matchingFLKs.iterator().next();
				}
			}
			
			// filterFiles and updateWithFileMetadata receive the same lookupKey, null included,
			// and any failure of the metadata update is wrapped in SiteManagementException.
			titleManager.filterFiles(asset, lookupKey);
			
			try
			{
				//Asset might be updated with file metadata 
				titleManager.updateWithFileMetadata(asset, lookupKey);
			}
			catch(Exception e)
			{
				throw new SiteManagementException("Failed to update asset with file metadata.", e);
			}
		}
		
		// Marks the following create and update calls as coming from this site, with type "Sites",
		// an empty middle value and the site id as text.
		ITitleActionSource source = new TitleActionSource(ASSOCIATED_ENTITY_TYPE_SITE, "", Integer.toString(distSite.getId()));
		
		// A new copy is created as a title and then linked by a TARGETED DistributionSiteTitle,
		// plus a TARGETED TrackingSiteTitle for each tracking site under the distribution site.
		if(newTarget)
		{
			try
			{
				titleManager.create(copyTitle, true, source);
			}
			catch(TitleValidationException tve)
			{
				throw new SiteManagementException(tve);
			}
			
			//Persist the assoc between the Site and CopyTitle
			getSession().saveOrUpdate(new DistributionSiteTitle(distSite, copyTitle, DistributionStatus.TARGETED));
			
			Set<TrackingSite> trackingSites = distSite.getChildren();
			if(trackingSites != null)
			{
				for(TrackingSite trackingSite: trackingSites)
				{
					getSession().saveOrUpdate(new TrackingSiteTitle(trackingSite, copyTitle, TrackingStatus.TARGETED));
				}
			}
		}
		else
		{
			// On retarget the existing row is reset to TARGETED; a row that was IN_PROGRESS is
			// only logged, and updateDistributionStatus later ignores the late result because the
			// row is no longer in progress.
			DistributionSiteTitle dst = getDistributionSiteTitle(copyTitle.getId());
			
			if(dst.getStatus() == DistributionStatus.IN_PROGRESS)
				logger.warn("Retargeting a title whose distribution is in progress. " + 
						"Distribution Site: " + dst.getDistributionSite().getId() + " | Local Title Id: " + copyTitle.getId());

			dst.setStatus(DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
		}
		
		// The copy is first updated without forcing; on a validation failure the update is retried
		// with force set to true, and only a second failure is thrown as SiteManagementException.
		try
		{
			titleManager.update(copyTitle, false, source);
		}
		catch(TitleValidationException tve1)
		{
			//Try to force it
			try
			{
				titleManager.update(copyTitle, true, source);
			}
			catch(TitleValidationException tve2)
			{
				throw new SiteManagementException(tve2);
			}
		}

		return copyTitle;
	}
	
	/**
	 * Targets/retargets the master title to a list of distribution sites
	 * @param masterTitleId
	 * @param siteIds
	 */
	public Set<Site> target(long masterTitleId, List<Integer> siteIds) throws SiteManagementException
	{
		// Rejects a null or empty list before any lookup, so at least one site is needed.
		if(siteIds == null || siteIds.isEmpty())
			throw new IllegalArgumentException("siteIds list is null or empty");
		
		Title masterTitle = getMasterTitle(masterTitleId, false);
		
		Set<Site> targetedDistSites = new HashSet<Site>();
				
		// Any inactive site named in the list aborts the whole call, while inactive children of a
		// logical site are simply skipped; tracking sites are refused with an exception.
		for(Integer siteId: siteIds)
		{
			Site site = internalGetSite(siteId);
			if(!site.isActive())
				throw new InactiveSiteException(site);
			
			if(site.getType() == SiteType.DISTRIBUTION)
			{
				targetedDistSites.add(site);
			}
			else if(site.getType() == SiteType.LOGICAL)
			{
				// A logical site expands to its active children; the Set drops a distribution site
				// that was named both directly and through its logical parent.
				if(site.getSiteChildren() != null)
				{
					for(Site child: site.getSiteChildren())
					{
						if(child.isActive())
							targetedDistSites.add(child);
					}
				}
			}
			else
			{
				throw new SiteManagementException("Can target only to Distribution or Logical site." +
						" Given site: " + siteId + " is of type: " + site.getType());
			}
		}
		
		// One message covers every collected site; if a logical site had no active children the
		// set can be empty and nothing is sent.
		if(!targetedDistSites.isEmpty())
			target(masterTitle, targetedDistSites);
		
		return targetedDistSites;
	}
	
	/**
	 * Like target(long, List) but the sites come from the rule handler, and inactive sites are
	 * returned in the result instead of causing an exception.
	 */
	public TargetResult targetWithRules(long masterTitleId)
	{
		Title masterTitle = getMasterTitle(masterTitleId, false);
		
		Set<Integer> siteIds = ruleExecHandler.getTargetedSites(masterTitle);
		Set<Site> activeDistSites = new HashSet<Site>();
		Set<Site> inactiveSites = new HashSet<Site>();
		if(siteIds != null)
		{
			for(Integer siteId: siteIds)
			{
				Site site = internalGetSite(siteId);
				// An active tracking site returned by the rules matches neither branch and so
				// lands in neither set of the result.
				if(site.isActive())
				{
					if(site.getType() == SiteType.DISTRIBUTION)
					{
						activeDistSites.add(site);
					}
					else if(site.getType() == SiteType.LOGICAL)
					{
						if(site.getSiteChildren() != null)
						{
							for(Site child: site.getSiteChildren())
							{
								if(child.isActive())
									activeDistSites.add(child);
								else
									inactiveSites.add(child);
							}
						}
					}
				}
				else
				{
					inactiveSites.add(site);
				}
			}
		}
		
		if(!activeDistSites.isEmpty())
			target(masterTitle, activeDistSites);
		
		return new TargetResult(activeDistSites, inactiveSites);
	}
	
	/**
	 * Does not create copies itself; it sends a control message with the "create" command, the
	 * master title id and the comma-joined site ids through the routing service.
	 */
	protected void target(Title masterTitle, Collection<Site> sites)
	{
		//Send an asynchronous message and return 	
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0103");
		message.setCommand(new WPCLCommand("create"));
		message.getPayload().putValue("titleId", String.valueOf(masterTitle.getId()));
		message.getPayload().putValue("siteIds", convertToCommaSeparatedListOfSiteIds(sites));
		
		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		
		try
        {
	        router.send(new WPCLConverter().convert(message));
	        
	        logger.debug("Sent WPCL message to create targeting WO: " + message.toString());
        }
        catch(Exception e)
        {
        	// Any send failure becomes a RuntimeException, a system exception that makes the
        	// container roll back the current transaction.
        	throw new RuntimeException(e);
        }		
	}
	
	/**
	 * Joins the ids with commas and no spaces, e.g. sites 3, 8 and 11 give "3,8,11"; the order is
	 * the collection's iteration order, which for a HashSet is unspecified.
	 */
	protected String convertToCommaSeparatedListOfSiteIds(Collection<Site> sites)
	{
		StringBuffer sb = new StringBuffer();
		boolean firstTime = true;
		
		for(Site site: sites)
		{
			if(firstTime)
			{
				firstTime = false;
			}
			else
				sb.append(",");
			sb.append(site.getId());
		}
		
		return sb.toString();
	}
	
	/**
	 * Finds the one distribution site holding the local title and applies the same checks and
	 * status change as distribute(DistributionSite, long).
	 */
	public void distribute(long localTitleId) throws SiteManagementException
	{
		DistributionSite distSite = getAssociatedDistributionSite(localTitleId);
		if(distSite == null)
			throw new SiteManagementException("Title with the given id: " + localTitleId + 
				" is not associated with any Distribution Site");
		
		distribute(distSite, localTitleId);
	}

	/**
	 * Distributes the title immediately to the remote repositories.
	 * The title is distributed in-context to the remote repositories.
	 * 
	 * @throws SiteManagementException
	 */
	@Override
	public void distributeImmediately(long localTitleId) throws SiteManagementException
	{
		// Runs in the caller's transaction and skips the site-active and TARGETED checks of
		// distribute; SiteManagementException is passed through unchanged, and any other failure
		// is logged and wrapped in a RuntimeException.
		try
		{
			DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
			if(dst == null)
			{
				logger.error("No DistributionSiteTitle found by localTitleId : " + localTitleId);
				throw new SiteManagementException("No title exist with the given titleId: " + localTitleId);
			}
			distributeImmediately(dst);
			logger.info("Finished immediate distribution of localTitleId: " + localTitleId);
		}
		catch(SiteManagementException sme)
		{
			throw sme;
		}
		catch(Exception e)
		{
			logger.error("Failure in immediate distribution of localTitleId " + localTitleId, e);
			throw new RuntimeException("Failure in immediate distribution of localTitleId " + localTitleId, e);
		}
	}
	
	@Deprecated
	public void distribute(int siteId, List<Long> localTitleIds) throws SiteManagementException
	{
		// Titles are handled in order and the first failure throws, leaving earlier titles already
		// changed within the same transaction.
		if (localTitleIds == null)
			throw new IllegalArgumentException("localTitleIds cannot be null");
		
		DistributionSite distSite = getDistributionSite(siteId);
		for(Long localTitleId: localTitleIds)
		{
			distribute(distSite, localTitleId);
		}
	}
	
	protected void distribute(DistributionSite distSite, long localTitleId) throws SiteManagementException
	{
		if(!distSite.isActive())
			throw new InactiveSiteException(distSite);
		
		DistributionSiteTitle dst = getDistributionSiteTitle(distSite.getId(), localTitleId);
		if(dst == null)
			throw new SiteManagementException("No title exist with the given titleId: " + localTitleId + 
					" in the given site: " + distSite.getId());

		// Only a TARGETED row can be released; a row already READY, IN_PROGRESS or finished is
		// refused.
		if(dst.getStatus() !=  DistributionStatus.TARGETED)
			throw new SiteManagementException("Title must be in " + DistributionStatus.TARGETED + " status.");
		
		// READY_FOR_DISTRIBUTION is the status that distributeReadyTitlesImmediately collects
		// later, so a title on a non-IMMEDIATE site waits here.
		dst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
		getSession().saveOrUpdate(dst);
		
		// IMMEDIATE sites send straight away within the caller's transaction instead of waiting
		// for a later run.
		if(distSite.getDistributionOption() == DistributionOption.IMMEDIATE)
		{
			distributeImmediately(dst);
		}
	}
	
	/**
	 * Distributes all the ready/associated titles of the given site
	 * @param siteId
	 * @throws SiteManagementException
	 */
	public void distributeReadyTitlesImmediately(final int siteId) throws SiteManagementException
	{
		// Site lookup and the active check run synchronously in the caller's transaction, so an
		// invalid or inactive site fails the call itself before anything is queued.
		DistributionSite distSite = getDistributionSite(siteId);
		
		if(!distSite.isActive())
			throw new InactiveSiteException(distSite);
		
		// The runnable runs on the executor thread outside any container transaction, so it
		// manages JTA transactions itself through the TransactionManager it looks up.
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				logger.info("Beginning asynchronous distribution of ready titles of site: " + siteId);
				
				TransactionManager transactionManager = null;
				try
				{
					transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
					transactionManager.begin();
					// Only ids are read in this first transaction, which commits before the loop,
					// so each title can later be loaded in a fresh transaction of its own.
					Collection<Long> dstIds = getDistributionSiteTitleIdsBySiteAndStatus(siteId, DistributionStatus.READY_FOR_DISTRIBUTION);
					transactionManager.commit();
					// One transaction per title: a failing title is logged and rolled back alone,
					// and the loop continues with the next id.
					for(Long dstId: dstIds)
					{
						try
						{
							transactionManager.begin();
							distributeImmediately(getDistributionSiteTitleById(dstId));
							transactionManager.commit();
						}
						catch(Exception e)
						{
							logger.error("Failed to distribute distribution site title: " + dstId, e);
							try
							{
								// Rollback is attempted only when a transaction is still bound to
								// the thread, since a failure may come after commit or before
								// begin.
								if(transactionManager.getTransaction() != null)
								{
									transactionManager.rollback();
								}
							}
							catch(Exception e2)
							{
								logger.error("Unable to rollback the transaction",e2);
							}
						}
					}
					
					logger.info("Finished asynchronous distribution of ready titles of site: " + siteId);
				}
				catch(Exception e)
				{
					logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
					
					// Covers failures outside the per-title loop, such as the JNDI lookup or the
					// first query; transactionManager is still null if the lookup itself failed.
					if(transactionManager != null)
					{
						try
						{
							if(transactionManager.getTransaction() != null)
							{
								transactionManager.rollback();
							}
						}
						catch(Exception e2)
						{
							logger.error("Unable to rollback the transaction",e2);
						}
					}				
				}
			}
		});
		
		logger.info("Scheduled distribution of ready titles of site: " + siteId);
	}
	
	/**
	 * The site is validated synchronously; the titles are checked one by one in the background,
	 * where a bad title is logged and skipped instead of failing the call.
	 */
	public void distributeImmediately(final int siteId, final List<Long> localTitleIds) throws InactiveSiteException
	{	
		if (localTitleIds == null)
			throw new IllegalArgumentException("localTitleIds cannot be null");
        
		DistributionSite distSite = getDistributionSite(siteId);
		validateDistributionSiteforDistribution(distSite);
		
		// The list is read later on the executor thread and is not copied here, so changes the
		// caller makes to it after the call reach the background run.
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				logger.info("Beginning asynchronous distribution of titles of site: " + siteId);
												
				TransactionManager transactionManager = null;
				
				try
	            {
		            transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
		            
		    		// Unlike distributeReadyTitlesImmediately, lookup, validation and sending of
		    		// each title all happen inside that title's own transaction.
		    		for(Long localTitleId: localTitleIds)
		    		{
						try
						{
							transactionManager.begin();
														
							DistributionSiteTitle dst = getDistributionSiteTitle(siteId, localTitleId);
							// Titles that are TARGETED or IN_PROGRESS are refused, so
							// READY_FOR_DISTRIBUTION, DISTRIBUTED and FAILED titles can all be
							// sent again.
							validateTitleforDistribution(dst, localTitleId, siteId);
							
							distributeImmediately(dst);
							transactionManager.commit();
						}
						catch(Exception e)
						{
							logger.error("Exception occured distributing titleId :" + " " + localTitleId + " of the given site :" + " " + siteId + " : " + e ,e);
							try
							{
								if(transactionManager.getTransaction() != null)
								{
									transactionManager.rollback();
								}
							}
							catch(Exception e2)
							{
								logger.error("Unable to rollback the transaction",e2);
							}
						}
		    		}
		    		
		    		logger.info("Finished asynchronous distribution of titles of site: " + siteId);
	            }
	            catch(Exception e)
	            {
	            	logger.error("Failure in asynchronous distribution of ready titles of site: " + siteId, e);
	            	
					if(transactionManager != null)
					{
						try
						{
							if(transactionManager.getTransaction() != null)
							{
								transactionManager.rollback();
							}
						}
						catch(Exception e2)
						{
							logger.error("Unable to rollback the transaction",e2);
						}
					}    				             	
	            }				
			}
		});
		
		logger.info("Scheduled distribution of titles of site: " + siteId);
	}	
	
	/**
	 * Checks, in order, that the site exists, is a distribution site and is active, each failure
	 * raising its own exception.
	 */
	public void validateDistributionSiteforDistribution(Site distSite) {
		if(distSite == null)
			throw new RuntimeException("No distribution site with given id exists.");

		if(distSite.getType() != SiteType.DISTRIBUTION)
			throw new RuntimeException("Given siteId: " + distSite.getId() + " does not correspond to a Distribution Site");
		
		if(!distSite.isActive())
			throw new InactiveSiteException(distSite);
	}
	
	public void validateTitleforDistribution(DistributionSiteTitle dst, long localTitleId, int siteId)
	{
		if(dst == null)
			throw new SiteManagementException("No title exist with the given titleId: " + localTitleId + 
				" in the given site: " + siteId);
		
		// TARGETED titles have not been released for distribution and IN_PROGRESS ones are already
		// being sent, so both are refused.
		if(dst.getStatus() ==  DistributionStatus.TARGETED ||
			dst.getStatus() == DistributionStatus.IN_PROGRESS)
		{
			throw new SiteManagementException("Cannot distribute title: " + localTitleId + 
					", status is: " + dst.getStatus());
		}
	}
	
	/**
	 * Synchronized so submissions from this bean instance reach the executor one at a time.
	 */
	private synchronized void execute(Runnable r)
	{
		executor.execute(r);
	}
	
	/**
	 * No explicit save follows the status change; the row is a persistent entity in the session,
	 * so Hibernate writes the changed fields when it flushes at commit.
	 */
	protected void distributeImmediately(DistributionSiteTitle dst)
	{
		dst.setStatus(DistributionStatus.IN_PROGRESS);
		// Records which title version went out, taken from the title at the moment of sending.
		dst.setDistributedVersion(dst.getTitle().getVersion());
		// Registers the row with DistTimeoutManager using the site's alert delay period, so a
		// distribution that never reports back can be handled by that manager.
		DistTimeoutManager.getInstance().errorOut(dst, dst.getDistributionSite().getAlertDelayPeriod());
		
		DistributionSite distSite = dst.getDistributionSite();
		
		// set TrackingStatus of TrackingSites
		Collection<TrackingSite> trackingSites = distSite.getChildren();
		// Each child tracking site gets its row for this title reset to TARGETED, or a new
		// TARGETED row when none exists, so tracking follows the new distribution from the start.
		if(trackingSites != null)
		{
			for(TrackingSite ts: trackingSites)
			{
				TrackingSiteTitle tst = getTrackingSiteTitle(ts.getId(), dst.getTitle().getId());
			
				if(tst != null)
				{
					tst.setStatus(TrackingStatus.TARGETED);
				}
				else
				{
					tst = new TrackingSiteTitle(ts, dst.getTitle(), TrackingStatus.TARGETED);
					getSession().saveOrUpdate(tst);
				}
			}
		}
		
		logger.info("Distributing Title: " + dst);
		 
		// A site without an associated resource passes a null connection string to
		// DistributionManager.
		String resourceConnectionString = distSite.getAssociatedResourceId() != null ?
		                                  getResourceConnectionString(distSite.getAssociatedResourceId()) : null;
		DistributionManager.getInstance().distribute(
				distSite.getId(),
				dst.getTitle().getId(),
				distSite.getDistTemplateName(),
				resourceConnectionString,
				distSite.getDistConfParams());
	}
	
	/**
	 * Reads a resource's connection string through the ResourceManagement service found in the
	 * service registry.
	 */
	private String getResourceConnectionString(Long resourceId)
	{
		ResourceManagement rm = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
		Resource resource = null;
		
		// The current JTA transaction is suspended so the resource lookup runs outside it, and it
		// is resumed in finally whether the lookup succeeds or throws.
		Transaction transaction = JTATransactionManager.trySuspendTransaction();
		try
        {
	        resource = rm.getResource(resourceId);
        }
        catch(Exception e)
        {
        	throw new RuntimeException("Unable to get resource with id: " + resourceId, e);
        }
		finally
		{
			JTATransactionManager.tryResumeTransaction(transaction);
		}
		// resource is only null here if getResource returned null without throwing.
		return resource.getConnectionString();
	}

	/**
	 * Update the Distribution status of the DistributionSiteTitle of the given local title.
	 * 
	 * @param localTitleId
	 * @param status
	 */
	@Override
	public void updateDistributionStatus(long localTitleId, DistributionStatus status)
	{
		//requierd status can be either as DISTRIBUTED or FAILED
		if (status != DistributionStatus.DISTRIBUTED && status != DistributionStatus.FAILED)
		{
			// Only DISTRIBUTED and FAILED may be reported from outside; the other statuses are set
			// by targeting and distribution in this class.
			throw new RuntimeException("Status cannot be requested to be set to anything other than: " +
			                           DistributionStatus.DISTRIBUTED + " and " + DistributionStatus.FAILED +
					" | Requested to set to: " + status);
		}
		
		DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
		if(dst == null)
			throw new RuntimeException("No title found with id: " + localTitleId + 
					" in any Distribution Site");
		
		// A row that is TARGETED or READY_FOR_DISTRIBUTION was retargeted after its distribution
		// started, so a late result for the old send is logged and dropped rather than written
		// over the new state.
		if(dst.getStatus() != DistributionStatus.TARGETED && 
		   dst.getStatus() != DistributionStatus.READY_FOR_DISTRIBUTION)
		{
			dst.setStatus(status);
			getSession().saveOrUpdate(dst);
		}
		else
		{
			logger.info("Ignoring distribution status update for [local title id: " + localTitleId + 
					" | site id: " + dst.getDistributionSite().getId() + 
					" | status: " + status + "]" + 
					" Reason: Title must have got retargeted. Title is in status: " + dst.getStatus());
		}
	}
	
	/**
	 * Update the Tracking status of the TrackingSiteTitle of the given title
	 * in the given tracking site.
	 * 
	 * @param siteId
	 * @param localTitleId
	 * @param status
	 */
	@Override
	public void updateTrackingStatus(int siteId, long localTitleId, TrackingStatus status)
	{
		// TARGETED is set only by the targeting and distribution code in this class, so callers
		// may not request it.
		if (status == TrackingStatus.TARGETED) 
        { 
			
			throw new RuntimeException("Status cannot be requested to be set to: " +  
			status); 
		} 
		// Loaded first so a site id that is missing or not a tracking site fails before the row
		// lookup, and so its alert delay is at hand for the timeout below.
		TrackingSite ts = getTrackingSite(siteId); 
		TrackingSiteTitle tst = getTrackingSiteTitle(siteId, localTitleId);
	
		if(tst == null)
			throw new RuntimeException("Title with given id: " + localTitleId + " is not found in site: " + siteId);
		
		tst.setStatus(status);
		getSession().saveOrUpdate(tst);
		
		// Entering DEPLOYMENT_IN_PROGRESS registers the row with DistTimeoutManager using the
		// tracking site's alert delay period.
		if (status == TrackingStatus.DEPLOYMENT_IN_PROGRESS) {
			DistTimeoutManager.getInstance().errorOut(tst, ts.getAlertDelayPeriod());
		}
	}
	
	/**
	 * Bulk HQL updates compare the stored ordinals of the enums, so the status columns hold enum
	 * ordinals and reordering those enum constants would change what these numbers match; rows
	 * already loaded in the session are not refreshed by executeUpdate.
	 */
	@Override
	public void updateTitlesStatusFromInProgressToFailed()
	{
		//Marks the in-progress distribution and tracking site titles as failed
		
		//Distribution Site Titles
		int updatedRecordsCount = 
			getSession().createQuery( 
		    "Update DistributionSiteTitle set status = " + DistributionStatus.FAILED.ordinal() + " where status = " +
		     DistributionStatus.IN_PROGRESS.ordinal()).executeUpdate();
		
		// The count logged is the number of rows executeUpdate changed.
		logger.info("Updated " + updatedRecordsCount + " distribution site titles status from "+ DistributionStatus.IN_PROGRESS + " to " + DistributionStatus.FAILED);
		
		//Tracking Site Titles
		updatedRecordsCount = 
			getSession().createQuery( 
		    "Update TrackingSiteTitle set status = " + TrackingStatus.DEPLOYMENT_FAILED.ordinal() + " where status = " +
		     TrackingStatus.DEPLOYMENT_IN_PROGRESS.ordinal()).executeUpdate();
		
		logger.info("Updated " + updatedRecordsCount + " tracking site titles status from "+ TrackingStatus.DEPLOYMENT_IN_PROGRESS + " to " + TrackingStatus.DEPLOYMENT_FAILED);
	}

	/**
	 * This method returns a map of the site copies of the given master title
	 * to the Exceptions encountered while purging the corresponding titles. 
	 */
	public Map<Title, Exception> purgeSiteTitles(long masterTitleId)
	{
		// The PURGE event is run through the rule handler on each site copy with a TrePackage of
		// "PROCESSING"; a failure is stored against its title and the loop goes on, so an empty
		// map means every copy was handled without an exception.
		Map<Title, Exception> failedTitles = new HashMap<Title, Exception>();
		for(Title localTitle: getSiteCopies(masterTitleId))
		{
			try
            {
	            ruleExecHandler.runRuler(localTitle, TreEvent.PURGE, new TrePackage("PROCESSING"));
            }
            catch(Exception e)
            {
            	failedTitles.put(localTitle, e);
            }
		}
		return failedTitles;
	}
	
	/**
	 * Kept for callers of the older name; it does the same as deleteTitle.
	 */
	@Deprecated
	public void delete(long localTitleId) 
	{
		deleteTitle(localTitleId);
	}
	
	/**
	 * Rows are removed from the outside in, tracking rows, then the DistributionSiteTitle, then
	 * the title itself, so no row still points at the title when titleManager deletes it.
	 */
	@Override
	public void deleteTitle(long localTitleId) 
	{
		DistributionSiteTitle dst = getDistributionSiteTitle(localTitleId);
		
		if(dst == null)
			throw new RuntimeException("No title found with id: " + localTitleId + 
					" in any Distribution Site");
		
		// Only tracking sites under the title's own distribution site can hold rows for this local
		// title.
		Collection<TrackingSite> trackingSites = dst.getDistributionSite().getChildren();
		
		//delete the TrackingSiteTitle objects
		for(TrackingSite ts: trackingSites)
		{
			TrackingSiteTitle tst = getTrackingSiteTitle(ts.getId(), localTitleId);
			
			if(tst != null)
			{
				getSession().delete(tst);
			}
		}
		
		//delete the DistributionSiteTitle
		getSession().delete(dst);
		
		//Now finally delete the Title
		titleManager.delete(localTitleId);
	}
	
	/**
	 * Removes one tracking row without touching the title or its distribution row; a missing row
	 * raises a RuntimeException.
	 */
	public void deleteTrackingSiteTitle(long localTitleId, int trackingSiteId) 
	{
		TrackingSiteTitle tst = getTrackingSiteTitle(localTitleId, trackingSiteId);
		if(tst == null)
			throw new RuntimeException("No title found with id: " + localTitleId + 
					" in Tracking Site: " + trackingSiteId);
		getSession().delete(tst);
	}
	
	/**
	 * Returns the first timer job tagged with the site id, or null when there is none.
	 */
	public Job getTimerJob(DistributionSite distSite) {
		Job timerJob = null;
		List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_SITE_TIMER, distSite.getId());
		if (jobs != null && jobs.size() > 0) {
			timerJob = jobs.get(0);
		}
		return timerJob;
	}
	
	/**
	 * The three typed getters share internalGetSite and throw a RuntimeException when the stored
	 * type does not match, so their callers receive either a site of the right subtype or an
	 * exception.
	 */
	protected LogicalSite getLogicalSite(int siteId)
	{
		Site site = internalGetSite(siteId);
		
		if(site.getType() != SiteType.LOGICAL)
			throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Logical Site");
		return (LogicalSite) site;
	}
	
	protected DistributionSite getDistributionSite(int siteId)
	{
		Site site = internalGetSite(siteId);
		
		if(site.getType() != SiteType.DISTRIBUTION)
			throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Distribution Site");
		return (DistributionSite) site;
	}
	
	
	protected TrackingSite getTrackingSite(int siteId)
	{
		Site site = internalGetSite(siteId);
		
		if(site.getType() != SiteType.TRACKING)
			throw new RuntimeException("Given siteId: " + siteId + " does not correspond to a Tracking Site");
		return (TrackingSite) site;
	}

	/**
	 * Turns the null from getSite into a RuntimeException naming the id.
	 */
	protected Site internalGetSite(int siteId)
	{
		Site site = getSite(siteId);
		if(site == null)
			throw new RuntimeException("No site found for the given id: " + siteId);
		return site;
	}
	
	/**
	 * lock selects getForUpdate instead of get; then missing, inactive and copy titles are
	 * rejected, so callers always get an active master title.
	 */
	protected Title getMasterTitle(long titleId, boolean lock)
	{
		Title title = lock ? 
			titleManager.getForUpdate(titleId) :
			titleManager.get(titleId);
		
		if(title == null)
			throw new SiteManagementException(
					"No master title found for the given id: " + titleId);
			
		// check if title is active
		if(!title.getIsActive())
			throw new SiteManagementException(
					"The master title for id: " + titleId + " is inactive.");
		
		// check if it is master title. internal validation
		if(title.isCopy())
			throw new SiteManagementException(
					"Failed to get master title for id: " + titleId + 
					", title with given id is not a master title.");
		
		return title;
	}
	
	/**
	 * Every query in this class uses the current session of HibernateContext instead of opening
	 * its own.
	 */
	protected Session getSession()
	{
		return HibernateContext.getContext().getCurrentSession();
	}
	
	/**
	 * Two-step paging: the first query pages master title ids by the latest status update among
	 * their copies, and the second fetches the matching (master, status) pairs for just that page.
	 */
	public List<MasterTitleDistStatus> getRecentDistributionActivity(
			List<DistributionStatus> distributionStatus,
			int startIndex, 
			int pageSize, 
			boolean isAscending,
			List<Long> partnerIdsFilter)
	{
		Session session = getSession();
		
		// Grouping by originalId and ordering by max(statusUpdatedTime) ranks each master by its
		// most recent copy change, so setFirstResult and setMaxResults page over masters, not over
		// rows.
		String queryStr = "SELECT t.originalId FROM DistributionSiteTitle dst " +
		                  "JOIN dst.title t WHERE dst.status IN (:status) ";
		
		if(!partnerIdsFilter.isEmpty())
			queryStr += "AND t.partnerId in (:partners) ";
		
		queryStr += "GROUP BY t.originalId ORDER BY max(dst.statusUpdatedTime) ";
		queryStr += isAscending ? "ASC" : "DESC";

		Query query = session.createQuery(queryStr);
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameterList("status", distributionStatus);
		
		if(!partnerIdsFilter.isEmpty())
			query.setParameterList("partners", partnerIdsFilter);
		
		List<Long> siteMasterTitles = query.list();
		
		// An empty page returns early, which also avoids running the second query with an empty IN
		// list.
		if(siteMasterTitles.isEmpty())
			return new ArrayList<MasterTitleDistStatus>();

		// Repeats the status and partner filters so the statuses returned match those that
		// qualified the master for the page.
		queryStr = "SELECT t.originalId, dst.status FROM DistributionSiteTitle dst " + 
		                  "JOIN dst.title t WHERE t.originalId IN (:originalIds) " +
		                  "AND dst.status IN (:status) ";

		if(!partnerIdsFilter.isEmpty())
			queryStr += "AND t.partnerId in (:partners) ";
		
		queryStr += "GROUP BY t.originalId, dst.status ORDER BY max(dst.statusUpdatedTime) ";
		queryStr += isAscending ? "ASC" : "DESC";
		
		query = session.createQuery(queryStr);
		query.setParameterList("originalIds", siteMasterTitles);
		query.setParameterList("status", distributionStatus);
		
		if(!partnerIdsFilter.isEmpty())
			query.setParameterList("partners", partnerIdsFilter);
		
		@SuppressWarnings("unchecked")
        List<Object[]> queryResults = query.list();
		List<MasterTitleDistStatus> results = new ArrayList<MasterTitleDistStatus>();
		
		// Rows are merged by master id in order of first appearance, e.g. (7, FAILED), (3,
		// DISTRIBUTED), (7, DISTRIBUTED) become master 7 with FAILED and DISTRIBUTED, then master
		// 3 with DISTRIBUTED.
		for(Object[] obj: queryResults)
		{
			Long id = (Long) obj[0];
			DistributionStatus status = (DistributionStatus) obj[1];
			
			boolean found = false;
			for(MasterTitleDistStatus mtds: results)
			{
				if(id.equals(mtds.getMasterTitleId()))
				{
					found = true;
					mtds.addStatus(status);
					break;
				}
			}
			
			if(!found)
				results.add(new MasterTitleDistStatus(id, status));
		}
		
		return results;
	}
	
	/**
	 * Every DistributionSiteTitle copied from the given master, across all sites.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long masterTitleId)
	{
		String queryStr = "FROM DistributionSiteTitle WHERE title.originalId = :masterTitleId";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("masterTitleId", masterTitleId);
		List<DistributionSiteTitle> siteTitles = query.list(); 
		
		return siteTitles;
	}
	
	/**
	 * Counts distinct masters, so a master with copies at three distribution sites under the
	 * logical site counts once.
	 */
	public int getMasterTitleCountOfLogicalSite(int logicalSiteId, List<Long> partnerIds)
	{
		String queryStr = "SELECT count(distinct dst.title.originalId) " +
				"FROM DistributionSiteTitle dst " + 
		        "WHERE dst.distributionSite.parent.id = :logicalSiteId";
		
		if(!partnerIds.isEmpty())
			queryStr += " AND  dst.title.partnerId in (:partners) ";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("logicalSiteId", logicalSiteId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<Long> res = query.list();
		// A count query yields one row, so res.get(0) holds the Long total.
		if(res.size() > 0){
			return res.get(0).intValue();
		}
		return 0;
	}
	
	/**
	 * Same counting as the logical-site version but limited to one distribution site.
	 */
	public int getMasterTitleCountOfDistributionSite(int distSiteId, List<Long> partnerIds)
	{
		StringBuilder queryStr = new StringBuilder("SELECT count(distinct dst.title.originalId) " +
											"FROM DistributionSiteTitle dst " + 
					                        "WHERE dst.distributionSite.id = :distSiteId ");
		
		if(!partnerIds.isEmpty())
			queryStr.append("AND dst.title.partnerId in (:partners) ");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("distSiteId", distSiteId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<Long> res = query.list();
		
		if(res.size() > 0)
		{
			return res.get(0).intValue();
		}
		
		return 0;
	}
	
	/**
	 * Pages masters ordered by id; the first and last ids of such a page can serve as the
	 * inclusive range bounds that the getAgg*Counts methods accept.
	 */
	public List<Long> getMasterTitleIdsOfLogicalSite(int logicalSiteId, 
			int startIndex, 
			int pageSize, 
			boolean isAscending,
			List<Long> partnerIds)
	{
		StringBuilder queryStr = new StringBuilder("SELECT t.originalId FROM DistributionSiteTitle dst " + 
		                  "JOIN dst.title t WHERE dst.distributionSite.parent.id = :logicalSiteId ");
		
		if(!partnerIds.isEmpty())
			queryStr.append("AND t.partnerId in (:partners) ");

		queryStr.append("group by t.originalId order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameter("logicalSiteId", logicalSiteId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<Long> masterTitleIds = query.list();
		
		return masterTitleIds;
	}
	
	/**
	 * Same as the logical-site page but scoped to a single distribution site.
	 */
	public List<Long> getMasterTitleIdsOfDistributionSite(int distSiteId, 
			int startIndex, 
			int pageSize, 
			boolean isAscending,
			List<Long> partnerIds)
	{		
		StringBuilder queryStr = new StringBuilder("SELECT t.originalId FROM DistributionSiteTitle dst " + 
		                  "JOIN dst.title t WHERE dst.distributionSite.id = :distSiteId ");
		
		if(!partnerIds.isEmpty())
			queryStr.append("AND t.partnerId in (:partners) ");

		queryStr.append("GROUP BY t.originalId ORDER BY t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setMaxResults(pageSize);
		query.setFirstResult(startIndex);
		query.setParameter("distSiteId", distSiteId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<Long> masterTitleIds = query.list();
		
		return masterTitleIds;
	}

	public List<List<?>> getAggDistStatusCountsOfLogicalSite(int logicalSiteId, 
			boolean isAscending,
			long startMasterTitleId,
			long endMasterTitleId,
			List<Long> partnerIds)
	{
		// "new list(...)" makes each row a List of [originalId, status, count], one row per master
		// and status among the distribution sites of the logical site.
		StringBuilder queryStr = new StringBuilder(
				"SELECT new list(t.originalId, dst.status, count(*)) FROM DistributionSiteTitle dst " + 
		                  "JOIN dst.title t WHERE dst.distributionSite.parent.id = :logicalSiteId AND " +
		                  "t.originalId >= :startMasterTitleId and " + 
		                  "t.originalId <= :endMasterTitleId ");
		
		if(!partnerIds.isEmpty())
			queryStr.append("AND t.partnerId in (:partners) ");

		queryStr.append("group by t.originalId, dst.status order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("logicalSiteId", logicalSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<List<?>> aggDistCounts = query.list();
		
		return aggDistCounts;
	}
	
	public List<List<?>> getAggDistStatusCountsOfDistributionSite(int distSiteId, 
	                                         boolean isAscending,
	                                         long startMasterTitleId,
	                                         long endMasterTitleId,
	                                         List<Long> partnerIds)
	{		
		StringBuilder queryStr = new StringBuilder();
		
		queryStr.append("SELECT new list(t.originalId, dst.status, count(*))");
		queryStr.append("FROM DistributionSiteTitle dst " + 
		                  "JOIN dst.title t WHERE ");
		
		// The partner filter is put ahead of the site condition here; the query has the same
		// meaning as the logical-site version, only scoped to one site.
		if(!partnerIds.isEmpty())
			queryStr.append("t.partnerId in (:partners) AND ");
		
		queryStr.append("dst.distributionSite.id = :distSiteId and " + 
		                  "t.originalId >= :startMasterTitleId and " + 
		                  "t.originalId <= :endMasterTitleId ");

		queryStr.append("group by t.originalId, dst.status order by t.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<List<?>> aggDistCounts = query.list();
		
		return aggDistCounts;
	}
	
	public List<List<?>> getAggTrackStatusCountsOfLogicalSite(int logicalSiteId, 
	                                         boolean isAscending,
	                                         long startMasterTitleId,
	                                         long endMasterTitleId,
	                                         List<Long> partnerIds)
	{
		// Joins each tracking row to its tracking site's parent distribution sites and their rows
		// for the same title, and keeps only those parents whose logical parent is given, so the
		// partner filter can apply through the distribution copy.
		StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) ");
		queryStr.append("FROM TrackingSiteTitle tst " + 
		                  "JOIN tst.trackingSite.parents distSite " + 
		                  "JOIN distSite.distributionSiteTitles dst " +
		                  "WHERE tst.title.id = dst.title.id AND distSite.parent.id = :logicalSiteId " +
		                  "AND tst.title.originalId >= :startMasterTitleId " + 
		                  "AND tst.title.originalId <= :endMasterTitleId ");
		
		if(!partnerIds.isEmpty())
			queryStr.append("AND dst.title.partnerId in (:partners) ");

		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");

		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("logicalSiteId", logicalSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<List<?>> aggTrackCounts = query.list();
		
		return aggTrackCounts;
	}
	
	/**
	 * As the logical-site version, with the parent restricted to one distribution site.
	 */
	public List<List<?>> getAggTrackStatusCountsOfDistributionSite(int distSiteId, 
	                                         boolean isAscending,
	                                         long startMasterTitleId,
	                                         long endMasterTitleId,
	                                         List<Long> partnerIds)
	{		
		StringBuilder queryStr = new StringBuilder("SELECT new list(tst.title.originalId, tst.status, count(*)) ");
		queryStr.append("FROM TrackingSiteTitle tst " + 
		                  "join tst.trackingSite.parents distSite " + 
		                  "join distSite.distributionSiteTitles dst " +
		                  "WHERE tst.title.id = dst.title.id and distSite.id = :distSiteId ");
		queryStr.append("AND tst.title.originalId >= :startMasterTitleId " + 
		                  "AND tst.title.originalId <= :endMasterTitleId ");
		
		if(!partnerIds.isEmpty())
			queryStr.append("AND dst.title.partnerId in (:partners) ");

		queryStr.append("group by tst.title.originalId, tst.status order by tst.title.originalId ");
		queryStr.append(isAscending ? "ASC" : "DESC");
		
		Session session = getSession();
		Query query = session.createQuery(queryStr.toString());
		query.setParameter("distSiteId", distSiteId);
		query.setParameter("startMasterTitleId", startMasterTitleId);
		query.setParameter("endMasterTitleId", endMasterTitleId);
		
		if(!partnerIds.isEmpty())
			query.setParameterList("partners", partnerIds);
		
		@SuppressWarnings("unchecked")
        List<List<?>> aggTrackCounts = query.list();
		
		return aggTrackCounts;
	}
	
	public Set<Integer> getActiveDistributionSitesInError(List<Long> partnerIds)
	{
		StringBuilder querySB = new StringBuilder("SELECT DISTINCT site.ID_ FROM SITES_SITE site, SITES_DISTSITETITLE dst");
		if(!isNullOrEmpty(partnerIds))
			querySB.append(", PMM_TITLE title");
		
		// Native SQL: the status column is compared with the ordinal of FAILED, and only active
		// sites with at least one failed row are returned, each id once because of DISTINCT.
		querySB.append(" WHERE site.active=1 AND site.ID_=dst.siteId AND dst.status=").append(DistributionStatus.FAILED.ordinal());
		
		if(!isNullOrEmpty(partnerIds))
		{
			querySB.append(" AND dst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
		}
		
		SQLQuery query = getSession().createSQLQuery(querySB.toString());
		if(!isNullOrEmpty(partnerIds))
		{
			query.setParameterList("partnerIds", partnerIds);
		}
		
		List<Object> resultList = query.list();
		HashSet<Integer> result = new HashSet<Integer>();
		// The cast expects the driver to return these ids as BigDecimal; intValueExact throws
		// ArithmeticException on a fraction or a value beyond int range.
		if(resultList != null)
			for(Object o: resultList)
				result.add(((BigDecimal)o).intValueExact());
		
		return result;
	}
	
	/**
	 * Tracking rows in DEPLOYMENT_FAILED on active tracking sites, paired with the distribution
	 * site holding the same title.
	 */
	public Set<String> getActiveTrackingSitesInError(List<Long> partnerIds)
	{
		StringBuilder querySB = new StringBuilder("SELECT DISTINCT dst.siteid AS dsid, tst.siteid AS tsid")
		.append(" FROM SITES_TRACKSITETITLE tst, SITES_SITE site, SITES_DISTSITETITLE dst");
		
		if(!isNullOrEmpty(partnerIds))
		{
			querySB.append(", PMM_TITLE title");
		}
		
		querySB.append(" WHERE tst.status=").append(TrackingStatus.DEPLOYMENT_FAILED.ordinal()).append(" AND tst.siteid=site.id_ AND site.active=1");
		// The tracking row and the distribution row are paired by their shared title id.
		querySB.append(" AND tst.titleid = dst.titleid");

		if(!isNullOrEmpty(partnerIds))
		{
			querySB.append(" AND tst.titleId=title.ID_ AND (title.PARTNER_ID in (:partnerIds))");
		}
		
		SQLQuery query = getSession().createSQLQuery(querySB.toString());
		if(!isNullOrEmpty(partnerIds))
		{
			query.setParameterList("partnerIds", partnerIds);
		}
		
		List<Object[]> resultList = query.list();
		HashSet<String> result = new HashSet<String>();
		if(resultList != null)
			for(Object[] cols: resultList)
			{
				int dsid = ((BigDecimal)cols[0]).intValueExact();
				int tsid = ((BigDecimal)cols[1]).intValueExact();
				// Each pair is returned as "distributionSiteId_trackingSiteId", e.g. sites 4 and 9
				// give "4_9", and the Set keeps each pair once.
				result.add(dsid + "_" + tsid);
			}
		
		return result;
	}
	
	/**
	 * Lets the native queries treat a null partner list like an empty one, which means no partner
	 * filter.
	 */
	private boolean isNullOrEmpty(List<?> list)
	{
		return list == null || list.isEmpty();
	}
	
	/**
	 * Uses list() rather than uniqueResult so the check answers true even when the name already
	 * occurs more than once.
	 */
	public boolean isSiteNameAlreadyUsed(String siteName)
	{
		boolean isSiteNameAlreadyUsed = false;
		final String queryStr = "from Site where name = :siteName";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteName", siteName);
		List<Site> sites = query.list();
		if(sites.size() > 0){
			isSiteNameAlreadyUsed = true;
		}
		return isSiteNameAlreadyUsed;
	}
	
	/**
	 * True only when some site with this external id has a different type: with an existing
	 * TRACKING site using the id, a DISTRIBUTION check gives true, while an existing DISTRIBUTION
	 * site gives false.
	 */
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType siteType)
	{
		boolean isExternalSiteIdAlreadyUsed = false;
		final String queryStr = "from Site where externalId = :externalSiteId";
		
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("externalSiteId", externalSiteId);
		List<Site> sites = query.list();
		for(Site site : sites) {
			if(!site.getType().equals(siteType)){
				isExternalSiteIdAlreadyUsed = true;
			}
		}
		return isExternalSiteIdAlreadyUsed;
	}
	
	/**
	 * Create the timer job for the site
	 * 
	 * @param distSite
	 */
	private void scheduleTimerJob(DistributionSite distSite) {
		// Nothing is scheduled unless the site object carries a timer job definition from the
		// caller.
		Job timerJob = distSite.getTimerJob();
		if (timerJob != null) {
			Integer siteId = distSite.getId();
			String siteName = distSite.getName();
			String jobName = JOB_PREFIX_SITE_TIMER + siteName;
			String associatedEntityType = ASSOCIATED_ENTITY_TYPE_SITE_TIMER;
			Set<Long> associatedEntities = new HashSet<Long>();
			// The Integer site id goes through its string form to become the single Long
			// associated entity, so a null id would fail here with NumberFormatException.
			associatedEntities.add(Long.valueOf(String.valueOf(siteId)));
			String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_SITE_TIMER + siteName + ASSOCIATION_DESCRIPTION_SUFFIX_SITE_TIMER;
			timerJob.setName(jobName);
			timerJob.setAssociatedEntityType(associatedEntityType);
			timerJob.setAssociatedEntities(associatedEntities);
			timerJob.setAssociationDescription(associationDescription);
			timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
			Job job = scheduler.schedule(timerJob);
			// The scheduled job's active flag is made to match the site, so an inactive site's
			// timer never runs until setSiteActive activates it.
			if(job.isActive() != distSite.isActive()) {
				scheduler.setActive(job.getId(), distSite.isActive());
			}
		}
	}
	
	/**
	 * uniqueResult gives null when the local title is not linked to any distribution site.
	 */
	public Integer getDistributionSiteId(Long siteTitleId) {
		final String queryStr = "SELECT dst.distributionSite.id FROM DistributionSiteTitle dst WHERE title.id = :siteTitleId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("siteTitleId", siteTitleId);		
		return (Integer) query.uniqueResult();
	}
	
	public void updateTrackingStatus(String externalId, long localTitleId,
			TrackingStatus status) {
		List<Site> matchingSites = getSitesByExternalId(externalId);
		if(matchingSites == null || matchingSites.isEmpty()) {
			throw new SiteManagementException("No site with externalId: " + externalId + " was found.");
		}
		// The first site in query order is used when several share the external id; the delegate
		// throws if that site is not a tracking site.
		Site ts = matchingSites.get(0);
		updateTrackingStatus(ts.getId(), localTitleId, status);
	}
}
