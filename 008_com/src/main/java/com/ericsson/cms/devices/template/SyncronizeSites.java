/*
 * Reconciles a catcher group and its catchers, delivered as jBPM flow variables, with a mediapath
 * distribution site and its tracking-site children. execute copies the four variables into fields
 * and then picks one of three paths. With no group id, it inactivates the site found by name. With
 * no matching site, it creates a distribution site plus one tracking site per catcher. Otherwise
 * it removes children that are no longer listed and adds the new ones. Database changes run as
 * JDBC Work objects, each in a freshly opened Hibernate session through doWork. The managers are
 * looked up in JNDI on every use, and catcherNames is read by the same index as catcherIds.
 */
package com.ericsson.cms.devices.template;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SyncronizeSites implements ActionHandler {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SyncronizeSites.class);

	/**
	 * Keys of the flow variables that execute reads.
	 */
	public static final String CATCHER_GROUP_ID = "catcherGroupId";
    public static final String CATCHER_GROUP_NAME = "catcherGroupName";
    public static final String CATCHER_IDS = "catcherIds";
    public static final String CATCHER_NAMES = "catcherNames";

    /**
     * These fields are set at the start of execute and hold state for the rest of that call.
     */
    private String catcherGroupId;
    private String catcherGroupName;
    private List<String> catcherIds;
    /**
     * Read only by index in addTrackingSite, so it must line up position for position with
     * catcherIds.
     */
    private List<String> catcherNames;

    /**
     * Static, so it is shared by every instance in the JVM and serializes the lookup-then-create
     * step in addTrackingSite.
     */
    private static final Object tslock = new Object();

	/**
	 * This Jbpm Action handler is responsible for syncronizing sites between
	 * NGMP catchers and CMS. The input flow parameters are available as
	 * variables in the context.
	 * 
	 * @param context
	 *            the current context of jbpm flow
	 * 
	 */
    @Override
    @Transactional
    public void execute(ExecutionContext context) throws Exception {
        this.catcherGroupId = (String) context.getVariable(CATCHER_GROUP_ID);
        this.catcherGroupName = (String) context.getVariable(CATCHER_GROUP_NAME);
        // A variable of another type throws ClassCastException here, or on first element use for
        // the lists.
        this.catcherIds = (List<String>) context.getVariable(CATCHER_IDS);
        this.catcherNames = (List<String>) context.getVariable(CATCHER_NAMES);

        ISiteManager siteManager = getSiteManager();
        // Both null and empty strings take the name-lookup path.
        if (this.catcherGroupId == null || this.catcherGroupId.isEmpty()) {
            // no group id: the catcher group was deleted, look the site up by name.
            MediapathDistributionSite mds = findMediaPathDistributionSitebyName(catcherGroupName);
            if (mds != null) {
                inactivateMediapathDistributionSite(mds);
                logger.info("Catcher group has been deleted in NGMP, so inactivated just the mediapath distribution site in CMS: " + catcherGroupName);
            }
            else {
                logger.info("There is no mediapath distribution site with name: " + catcherGroupName);
            }

        }
        else {
            // Null covers both a missing site and a first match that is not a mediapath
            // distribution site, and both lead to creation.
            MediapathDistributionSite mds = findMediaPathDistributionSite(catcherGroupId);
            if (mds == null) {// to tackle case when group doesn't exists in CMS
                // but exists in NGMP?
                createMediaPathSite(catcherGroupName, catcherGroupId, catcherIds);
                logger.info("Create a new mediapath distribution site with ts underneath it: " + catcherGroupName);
            }
            else {// to tackle a case when catchers are added to / removed from
                // group in NGMP?
                mds = syncMediaPathSite(mds, catcherIds);
                // Saves the synced site object through the site manager after the add and remove
                // passes.
                siteManager.save(mds);
            }
        }
    }

	/**
	 * Inactivation runs in four ordered steps in one session: timer jobs (TIMED only), scheduler
	 * jobs, rule sets, and finally the site's own active flag.
	 */
	private void inactivateMediapathDistributionSite(final MediapathDistributionSite mds) {
        Work work = new Work() {

            @Override
            public void execute(Connection conn) throws SQLException {
                // Only TIMED sites get a timer job in createMediaPathSite, so only they have
                // sitetimer jobs to switch off.
                if (mds.getDistributionOption() == DistributionOption.TIMED) {

                    // deactivate the timer jobs of the mediapath
                    // distribution site
                    String q1 = "update sch_job j  set active = 0  where j.id in " + "( select j.id from sch_job j, sch_associated_entities entity, sites_site site "
                                    + " where j.associated_entity_type = 'sitetimer' " + " and entity.job_id = j.id " + " and site.id_ = " + mds.getId()
                                    + " and entity.entity_id = site.id_)";

                    PreparedStatement statement = conn.prepareStatement(q1);
                    try {
                        statement.executeQuery();
                    } finally {
                        statement.close();
                    }
                }

                IScheduler scheduler = getScheduler();
                List<Job> jobs = scheduler.getJobsByAssociatedEntity("Sites", mds.getId().intValue());
                for (Job j : jobs) {
                    // A job linked to other entities only drops this site, so it keeps running for
                    // the rest. A job owned by this site alone is switched off, and only if it is
                    // still active.
                    if (j.getAssociatedEntities().size() > 1)
                        scheduler.dissociate(j.getId(), mds.getId().intValue());
                    else {
                        if (j.isActive()) scheduler.setActive(j.getId(), false);
                    }
                }

                // Finds the ids of rule sets that have a scheduler job and are linked to this
                // site.
                String ruleIdQuery = "select e.ENTITY_ID from sch_job j, sch_associated_entities e, sites_site_ruleset r " + " where j.ASSOCIATED_ENTITY_TYPE = 'ruleset' "
                                + " and e.JOB_ID = j.ID " + " and e.ENTITY_ID = r.RULESETID " + " and r.SITEID = " + mds.getId();

                PreparedStatement statement = conn.prepareStatement(ruleIdQuery);
                try {

                ResultSet results = statement.executeQuery();

                IRuleManager ruleManager = getRuleManager();

                while (results.next()) {
                    int rulesetId = results.getInt(1);

                    TreRuleSet ruleSet = ruleManager.getRuleSet(rulesetId);

                    // A rule set shared with other sites only loses this site from its set. One
                    // used by this site alone is disabled through a single-element id list.
                    if (ruleSet.getSites().size() > 1) ruleSet.getSites().remove(mds);
                    else {
                        List<Integer> rulesetIds = new ArrayList<Integer>();
                        rulesetIds.add(rulesetId);
                        ruleManager.setRuleSetsEnabled(rulesetIds, false);
                    }

                }
                } finally {
                    statement.close();
                }

                // Runs after the jobs and rule sets are handled, so the site is flagged inactive
                // last.
                String q2 = "update sites_site set active = 0 where id_ = " + mds.getId();

                statement = conn.prepareStatement(q2);
                try {
                    statement.executeQuery();
                } finally {
                    statement.close();
                }

            }

        };

        // All statements above share one new session; a RuntimeException cancels the query and is
        // rethrown.
        doWork(work);
    }

    @SuppressWarnings("unchecked")
	private MediapathDistributionSite syncMediaPathSite(MediapathDistributionSite mds, List<String> catcherIds) {

        Set<TrackingSite> tsSites = mds.getChildren();
        // Removals are collected first, so the loop over the children set finishes before any
        // removal work runs.
        List<TrackingSite> tobeRemoved = new ArrayList<TrackingSite>();
        for (TrackingSite ts : tsSites) {
            if (!find(ts, catcherIds)) { // a catcher site that has been
                // REMOVED as part of this distribution
                // site.
                tobeRemoved.add(ts);
            }
        }

        for (TrackingSite ts : tobeRemoved) {
            // A tracking site with other parents is only unlinked. One with this parent alone is
            // deleted together with its titles and link.
            if (ts.getParents().size() > 1) dissociateTrackingSite(ts, mds);
            else
                deleteDedicatedTrackingSite(ts.getId(), mds.getId());
        }

        for (int i = 0; i < catcherIds.size(); i++) {
            // The check runs a database query, so it sees the link rows as they stand after the
            // removals above.
            if (!find(catcherIds.get(i), mds)) { // a new catcher site that
                // has been ADDED as part of this
                // distribution site.
                addTrackingSite(mds, catcherIds.get(i), i);
            }
        }

        return mds;
    }

    /**
     * Deletes in order: the titles tied to this parent, then the link row, then the site row
     * itself.
     */
    private void deleteDedicatedTrackingSite(final Integer tsId, final Integer mdsId) {
        Work work = new Work() {

            @Override
            public void execute(Connection conn) throws SQLException {
                // first delete titles
                String q1 = getQueryForDeletingTrackingSiteTitles(tsId, mdsId);
                PreparedStatement statement = conn.prepareStatement(q1);
                try {
                    statement.executeQuery();
                } finally {
                    statement.close();
                }

                // delete the association
                String q2 = getQueryForDeletingAssociation(tsId, mdsId);
                statement = conn.prepareStatement(q2);
                try {
                    statement.executeQuery();
                } finally {
                    statement.close();
                }

                // delete the site
                String q3 = "delete from sites_site where id_ = " + tsId;
                statement = conn.prepareStatement(q3);
                try {
                    statement.executeQuery();
                } finally {
                    statement.close();
                }

            }

        };

        doWork(work);

    }

    /**
     * Same first two steps as deleteDedicatedTrackingSite, but the site row stays because other
     * parents still link to it.
     */
    private void dissociateTrackingSite(final TrackingSite ts, final MediapathDistributionSite mds) {
        Work work = new Work() {

            @Override
            public void execute(Connection conn) throws SQLException {
                // delete titles
                String q1 = getQueryForDeletingTrackingSiteTitles(ts.getId(), mds.getId());
                PreparedStatement statement = conn.prepareStatement(q1);
                try {
                    statement.executeQuery();
                } finally {
                    statement.close();
                }

                // delete the association
                String q2 = getQueryForDeletingAssociation(ts.getId(), mds.getId());
                statement = conn.prepareStatement(q2);
                try {
                    statement.executeQuery();
                } finally {
                    statement.close();
                }

            }

        };

        doWork(work);

    }

    /**
     * Deletes a tracking site's title rows only when the same title belongs to this distribution
     * site and the two sites are linked. Example: tsId 7 and mdsId 3 remove rows with siteid 7
     * whose titleid appears in sites_distsitetitle for siteid 3, and only while link child 7 /
     * parent 3 exists.
     */
    private String getQueryForDeletingTrackingSiteTitles(Integer tsId, Integer mdsId) {
        return new StringBuilder().append(
                        "delete from sites_tracksitetitle t " + " where t.ROWID in " + "(select t.rowid from sites_tracksitetitle t, sites_distsitetitle d, sites_sitelink sl "
                                        + " where t.siteid = ").append(tsId).append(" and t.titleid = d.TITLEID ")
                        .append(" and sl.child = ").append(tsId).append(" and sl.parent = d.SITEID ").append(" and d.siteid = ").append(mdsId).append(")").toString();
    }

    private String getQueryForDeletingAssociation(Integer tsId, Integer mdsId) {
        // Removes just the one parent-child link, and leaves any other parents of the tracking
        // site linked.
        return "delete from sites_sitelink where child = " + tsId + " and parent = " + mdsId;
    }

    @SuppressWarnings("unchecked")
    private void addTrackingSite(MediapathDistributionSite mds, String catcherId, int index) {
        // This section needs to be in a lock because more than one thread
        // may try and fail to create the tracking site.
        // For example when a mediapath distribution site is created with 3
        // catchers
        // tracking site 1 might think it needs to create the tracking site
        // since it doesn't find it yet
        // tracking site 2 might think it needs to create the tracking site
        // since it doesn't find it yet
        // both threads will proceed and try to create it and the second one
        // will fail as two tracking sites can not have the same externalid
        synchronized (tslock) {
            // The lookup sits inside the lock, so the check and the creation cannot interleave
            // with another caller in this JVM.
            List existingSites = getSiteManager().getSitesByExternalId(catcherId);
            if (existingSites != null && existingSites.size() > 0) {
                // site already exists, just associate it
                Site s = (Site) existingSites.get(0);
                // A non-tracking site with the same external id throws, which stops the remaining
                // adds in the calling loop.
                if (s.getType() == SiteType.TRACKING) {
                    ((TrackingSite) s).addParent(mds);
                } else
                    throw new RuntimeException("There is another distribution or logical site with this externalid: " + catcherId);
                
            } else {

                // create a new tracking site
                ConfigReader reader = ConfigReader.getInstance(); 	
                // The new site is active, takes the configured delay (60 by default) and the name
                // at the same index as its id. A shorter names list throws
                // IndexOutOfBoundsException.
                TrackingSite ts = new TrackingSite();
                ts.setActive(true);
                ts.setAlertDelayPeriod(reader.getTrackingSiteAlertDelayPeriod()); 
                ts.setExternalId(catcherId);
                ts.setName(catcherNames.get(index));
                ts.addParent(mds);
                getSiteManager().createTrackingSite(ts, mds.getId());

            }
        }
    }

    // not the fastest method
    private boolean find(TrackingSite ts, List<String> catcherIds) {
        // Linear scan, case-insensitive; returns false for an empty list.
        for (String id : catcherIds) {
            if (ts.getExternalId().equalsIgnoreCase(id)) {
                // found
                return true;
            }
        }

        return false;
    }

    private boolean find(String id, MediapathDistributionSite mds) {
        // An empty in-memory child set returns false at once and skips the query.
        if (mds.getChildren() == null || mds.getChildren().isEmpty()) {
            // no children
            return false;
        }

        // Counts link rows from this parent to child sites of type 3 with the given external id,
        // and the id is bound as a parameter.
        String q = new StringBuilder().append("select count(*) from sites_sitelink sl, sites_site s ").append(" where sl.parent = ").append(mds.getId()).append(" and s.externalid = ?")
                        .append(" and s.type = 3 ").append(" and s.id_ = sl.child").toString();
        // A mutable holder, because the anonymous Work cannot assign a local variable. It stays
        // empty when the query returns no row.
        final StringBuffer cnt = new StringBuffer();

        Work work = new Work() {

            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn.prepareStatement(q);
                try {
                    statement.setString(1, id);
                    ResultSet results = statement.executeQuery();
                    if (results.next()) {
                        cnt.append(results.getInt(1));
                    }
                } finally {
                    statement.close();
                }
            }

        };

        doWork(work);

        // True only for a count of exactly 1; 0 or any other count gives false.
        if (cnt.length() > 0 && cnt.toString().equals("1")) {
            return true;
        }

        return false;
    }

    /**
     * Runs the given JDBC work in a newly opened Hibernate session.
     * 
     * @param work
     */
    private void doWork(Work work) {
        // Opens a new session rather than the current one, and closes it in finally on every path.
        Session session = HibernateContext.getContext().getSessionFactory().openSession();
        try {
            session.doWork(work);
        } catch (RuntimeException e) {
            try {
                // Cancelling is best effort, so its own failure is only logged and the original
                // exception is still rethrown.
                session.cancelQuery();
            } catch (Exception e1) {
                logger.error("Error while cancelling query: ", e1);
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Util method for getting session from Hibernate.
     * 
     */
    protected Session getSession() {
        // Returns the context's current session, unlike doWork, which opens a separate one.
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * The site is created inactive, with a fixed metadata format and settings from ConfigReader. A
     * TIMED option adds a timer job whose rule is every N days, with parameter 1 = "1" day and
     * parameter 2 = "12:00 am". The distribution site is created before its tracking sites because
     * addTrackingSite links each one to it by id.
     */
    private MediapathDistributionSite createMediaPathSite(String catcherGroupName, String dsExternalId, List<String> trackingSiteExternalIds) {
        MediapathDistributionSite mds = new MediapathDistributionSite();
        ConfigReader reader = ConfigReader.getInstance();         
        mds.setActive(false);
        mds.setMetadataFormat("CableLabsVOD1.1");
        mds.setAlertDelayPeriod(reader.getDistributionSiteAlertDelayPeriod());
        mds.setDistributionOption(reader.getDistributionOption());

        if (mds.getDistributionOption() == DistributionOption.TIMED) {
            Job timerJob = new Job();
            ScheduleRule schedule = new ScheduleRule();
            schedule.setType(ScheduleRuleType.EVERY_N_DAYS);

            List<ScheduleRuleParameter> params = new ArrayList<ScheduleRuleParameter>();
            ScheduleRuleParameter numberOfDaysParam = new ScheduleRuleParameter();
            numberOfDaysParam.setOrder(1);
            numberOfDaysParam.setValue("1");
            numberOfDaysParam.setRule(schedule);
            params.add(numberOfDaysParam);

            ScheduleRuleParameter timeParam = new ScheduleRuleParameter();
            timeParam.setOrder(2);
            timeParam.setRule(schedule);
            timeParam.setValue("12:00 am");
            params.add(timeParam);

            schedule.setParams(params);

            timerJob.setRule(schedule);

            mds.setTimerJob(timerJob);

        }

        mds.setDistTemplateName(reader.getTemplateName());
        mds.setExternalId(dsExternalId);
        mds.setName(catcherGroupName);

        getSiteManager().createDistributionSite(mds, null);

        for (int i = 0; i < trackingSiteExternalIds.size(); i++) {
            addTrackingSite(mds, trackingSiteExternalIds.get(i), i);
        }

        return mds;
    }
    
    @SuppressWarnings("unchecked")
    private MediapathDistributionSite findMediaPathDistributionSite(String externalId) {
        ISiteManager siteManager = getSiteManager();

        List mdsList = siteManager.getSitesByExternalId(externalId);
        // Only the first match is examined, and any other site type yields null.
        if (mdsList.isEmpty()) return null;

        Site ds = (Site) mdsList.get(0);

        if (ds.getType() == SiteType.DISTRIBUTION && ds instanceof MediapathDistributionSite) {
            return (MediapathDistributionSite) ds;
        }

        return null;
    }

    private MediapathDistributionSite findMediaPathDistributionSitebyName(String siteName) {
        ISiteManager siteManager = getSiteManager();

        Site mds = siteManager.getSiteByName(siteName);
        if (mds == null) return null;

        // A name match that is not a mediapath distribution site is treated as absent.
        if (mds.getType() == SiteType.DISTRIBUTION && mds instanceof MediapathDistributionSite) {
            return (MediapathDistributionSite) mds;
        }

        return null;
    }
    
    private ISiteManager getSiteManager() {
		try {
			// Each call builds a new InitialContext and repeats the lookup; a NamingException
			// becomes a RuntimeException that aborts the caller.
			ISiteManager siteManager = (ISiteManager) new InitialContext().lookup("cms/SiteManager/local");
			return siteManager;
		} catch (NamingException e) {
			throw new RuntimeException("Exception while finding SiteManager: ", e);
		}
    }
    
	private IScheduler getScheduler() {
		try {
			// Same lookup pattern as getSiteManager, under the scheduler's JNDI name.
			IScheduler scheduler = (IScheduler) new InitialContext().lookup("cms/Scheduler/local");
			return scheduler;
		} catch (NamingException e) {
			throw new RuntimeException("Exception while finding Scheduler: ", e);
		}
    }

	private IRuleManager getRuleManager() {
		try {
			// Same lookup pattern, under the rule manager's JNDI name.
			IRuleManager ruleManager = (IRuleManager) new InitialContext().lookup("cms/RuleManagerImpl/local");
			return ruleManager;
		} catch (NamingException e) {
			throw new RuntimeException("Exception while finding RuleManager: ", e);
		}
    }
}
