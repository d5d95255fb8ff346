/*
 * Reads and writes SiteMonitoring records through Hibernate, where each record ties a site id,
 * plugin id and monitoring type to an associated flag, a monitoring-enabled flag and create/update
 * dates. Every operation works on the current session of one SessionFactory, fetched when the
 * object is constructed. Each database call catches RuntimeException, logs it and rethrows it
 * unchanged. The finders filter records by site, type and flags, and saveSiteMonitoringAction
 * combines findLatest and merge to apply one action to the newest matching record, creating that
 * record first if none exists.
 */
package com.ericsson.cms.sites.monitoring.dao;

import com.ericsson.cms.sites.monitoring.SiteMonitoring;
import com.ericsson.cms.sites.monitoring.SiteMonitoringAction;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.LockMode;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;

/**
 * <p>Home object for domain model class SiteMonitoring.</p>
 *
 * @see com.ericsson.cms.sites.monitoring.SiteMonitoring
 */
public class SiteMonitoringDao {

    private static final Logger logger = Logger.getLogger(SiteMonitoringDao.class.getName());

    /**
     * Set during construction by calling the overridable getSessionFactory, so a subclass override
     * runs before the subclass's own fields are initialized.
     */
    private final SessionFactory sessionFactory = getSessionFactory();

    protected SessionFactory getSessionFactory() {
        try {
            return HibernateContext.getContext().getSessionFactory();
        } catch(Exception e) {
            // The original exception is only logged here; the thrown IllegalStateException carries
            // just the message, not the cause.
            logger.error("Could not get SessionFactory from Application Context", e);
            throw new IllegalStateException("Could not get SessionFactory from Application Context");
        }
    }

    public void persist(SiteMonitoring transientInstance) {
        logger.debug("persisting SiteMonitoring instance");
        try {
            // Makes a transient instance persistent in the current session; the SQL insert may be
            // deferred until the session flushes.
            sessionFactory.getCurrentSession().persist(transientInstance);
            logger.debug("persist successful");
        } catch (RuntimeException re) {
            logger.error("persist failed", re);
            throw re;
        }
    }

    public void attachDirty(SiteMonitoring instance) {
        logger.debug("attaching dirty SiteMonitoring instance");
        try {
            // Inserts the instance if it is transient or updates it if it is detached, binding it
            // to the current session either way.
            sessionFactory.getCurrentSession().saveOrUpdate(instance);
            logger.debug("attach successful");
        } catch (RuntimeException re) {
            logger.error("attach failed", re);
            throw re;
        }
    }

    public void attachClean(SiteMonitoring instance) {
        logger.debug("attaching clean SiteMonitoring instance");
        try {
            // LockMode.NONE reattaches a detached instance that has not changed, with no version
            // check and no database lock.
            sessionFactory.getCurrentSession().lock(instance, LockMode.NONE);
            logger.debug("attach successful");
        } catch (RuntimeException re) {
            logger.error("attach failed", re);
            throw re;
        }
    }

    public void delete(SiteMonitoring persistentInstance) {
        logger.debug("deleting SiteMonitoring instance");
        try {
            sessionFactory.getCurrentSession().delete(persistentInstance);
            logger.debug("delete successful");
        } catch (RuntimeException re) {
            logger.error("delete failed", re);
            throw re;
        }
    }

    public SiteMonitoring merge(SiteMonitoring detachedInstance) {
        logger.debug("merging SiteMonitoring instance");
        try {
            // The returned object is the session-managed copy; the argument stays detached, so
            // callers should keep using the result.
            SiteMonitoring result = (SiteMonitoring) sessionFactory.getCurrentSession()
                    .merge(detachedInstance);
            logger.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            logger.error("merge failed", re);
            throw re;
        }
    }

    public SiteMonitoring findById( long id) {
        logger.debug("getting SiteMonitoring instance with id: " + id);
        try {
            // Session.get returns null rather than throwing when no row has this id, which the
            // null branch below reports.
            SiteMonitoring instance = (SiteMonitoring) sessionFactory.getCurrentSession()
                            .get("com.ericsson.cms.sites.monitoring.SiteMonitoring", id);
            if (instance == null) {
                logger.debug("get successful, no instance found");
            } else {
                logger.debug("get successful, instance found");
            }
            return instance;
        } catch (RuntimeException re) {
            logger.error("get failed", re);
            throw re;
        }
    }

    public List<SiteMonitoring> findByExample(SiteMonitoring instance) {
        logger.debug("finding SiteMonitoring instance by example");
        try {
            // Example.create matches only the non-null properties of the given instance and
            // ignores its identifier; the raw list is returned unchecked as List<SiteMonitoring>.
            List results = sessionFactory.getCurrentSession()
                    .createCriteria("com.ericsson.cms.sites.monitoring.SiteMonitoring")
                    .add(Example.create(instance)).list();
            logger.debug("find by example successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            logger.error("find by example failed", re);
            throw re;
        }
    }

    @Transactional
    public List<SiteMonitoring> findBySiteId(int siteId) {
        logger.debug("getting SiteMonitoring instance with siteId: " + siteId);
        List<SiteMonitoring> results = new ArrayList<SiteMonitoring>();
        try {
            // Only rows whose associated column equals the literal 'Y' are returned; the site id
            // is bound as positional parameter 0.
            List<SiteMonitoring> smList = sessionFactory.getCurrentSession()
                    .createQuery("from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ?0 and siteMonitoring.associated = 'Y'")
                    .setInteger(0, siteId)
                    .list();
            logger.debug("findBySiteId successful, result size: " + smList.size());
            // Copies into a fresh ArrayList, so the caller gets a modifiable list separate from
            // the query result.
            results.addAll(smList);
            logger.debug("findBySiteId successful, returning results: " + results);
        } catch (RuntimeException re) {
            logger.error("get failed", re);
            throw re;
        }
        return results;
    }

    @Transactional
    public SiteMonitoring findBySiteIdAndMonitoringType(int siteId, String monitoringType) {
        logger.debug("getting SiteMonitoring instance with siteId: " + siteId +
                ", monitoringType: " + monitoringType);
        try {
            // uniqueResult returns null when nothing matches and throws when more than one row
            // matches, and the catch below logs and rethrows that exception.
            SiteMonitoring instance = (SiteMonitoring) sessionFactory.getCurrentSession()
                                    .createQuery("from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring " +
                                            "where siteMonitoring.siteId = ?0 and siteMonitoring.monitoringType = ?1 and siteMonitoring.associated = 'Y'")
                                    .setInteger(0, siteId)
                                    .setString(1, monitoringType)
                                    .uniqueResult();
            if (instance == null) {
                logger.debug("get successful, no instance found");
            } else {
                logger.debug("get successful, instance found");
            }
            return instance;
        } catch (RuntimeException re) {
            logger.error("get failed", re);
            throw re;
        }
    }

    @Transactional
    public List<SiteMonitoring> findAllMonitorable(boolean associated, boolean monitoringEnabled) {
        logger.debug("finding all latest SiteMonitoring instances by associated=" + associated +
                ", monitoringEnabled=" + monitoringEnabled);
        List<SiteMonitoring> results = new ArrayList<SiteMonitoring>();
        try {
            // Both flags are bound as parameters, so for example (true, true) returns every
            // associated record with monitoring on, across all sites and types.
            List<SiteMonitoring> smList = sessionFactory.getCurrentSession()
                    .createQuery("from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring " +
                                  "where siteMonitoring.associated = ?0 and siteMonitoring.monitoringEnabled = ?1")
                                  .setBoolean(0, associated)
                                  .setBoolean(1, monitoringEnabled)
                    .list();
            logger.debug("findAllMonitorable successful, result size: " + smList.size());
            results.addAll(smList);
            logger.debug("findAllMonitorable successful, returning results: " + results);
        } catch (RuntimeException re) {
            logger.error("findAllMonitorable failed", re);
            throw re;
        }
        return results;
    }

    @Transactional
    public SiteMonitoring findLatest(int siteId, String pluginId, String monitoringType) {
        logger.debug("finding latest SiteMonitoring instance by siteId and pluginId");
        SiteMonitoring result = null;
        try {
            // Sorting by updatedate descending puts the most recently updated record first; every
            // matching row is loaded although only the first is used, and the order among equal
            // updatedates is not fixed.
            List<SiteMonitoring> smList = sessionFactory.getCurrentSession()
                                    .createQuery("from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring " +
                                                  "where siteMonitoring.siteId = ?0 and siteMonitoring.pluginId = ?1 and siteMonitoring.monitoringType = ?2 " +
                                                  "order by siteMonitoring.updatedate desc")
                                                  .setInteger(0, siteId)
                                                  .setString(1, pluginId)
                                                  .setString(2, monitoringType)
                                                  .list();
            logger.debug("findLatest successful, result size: " + smList.size());
            // An empty result leaves result null, which saveSiteMonitoringAction takes as the
            // signal to build a new record.
            if (smList.size() > 0) {
                result = smList.get(0);
            }
            logger.debug("findLatest successful, returning result: " + result);
        } catch (RuntimeException re) {
            logger.error("findLatest failed", re);
            throw re;
        }
        return result;
    }

    @Transactional
    public SiteMonitoring saveSiteMonitoringAction(int siteId, String pluginId, SiteMonitoringAction action, String monitoringType) {
        logger.debug("Saving SiteMonitoring instance by siteId, pluginId and action");
        SiteMonitoring result = null;
        SiteMonitoring siteMonitoring = null;
        // One timestamp serves as both createdate and updatedate, so a newly built record gets
        // equal values for the two.
        Date now = new Date();

        // findLatest does not filter on associated, so a dissociated or stopped record is reused
        // rather than a second one being created for the same site, plugin and type.
        SiteMonitoring siteMonitoringLatest = findLatest(siteId,
                pluginId, monitoringType);
        if (siteMonitoringLatest != null) {
            siteMonitoring = siteMonitoringLatest;
        } else {
            // A new record starts with both flags false, and the action below then sets at most
            // one of them.
            siteMonitoring = new SiteMonitoring();
            siteMonitoring.setSiteId(siteId);
            siteMonitoring.setPluginId(pluginId);
            siteMonitoring.setAssociated(false);
            siteMonitoring.setMonitoringEnabled(false);
            siteMonitoring.setMonitoringType(monitoringType);
            siteMonitoring.setCreatedate(now);
        }
        // Each action changes only one flag and the other keeps its previous value; for example
        // START_MONITORING on a new record gives associated false and monitoringEnabled true.
        // Equals is called on the constant, so a null or unmatched action only refreshes
        // updatedate.
        if (SiteMonitoringAction.ASSOCIATE.equals(action)) {
            siteMonitoring.setAssociated(true);
        } else if (SiteMonitoringAction.DISSOCIATE.equals(action)) {
            siteMonitoring.setAssociated(false);
        } else if (SiteMonitoringAction.START_MONITORING.equals(action)) {
            siteMonitoring.setMonitoringEnabled(true);
        } else if (SiteMonitoringAction.STOP_MONITORING.equals(action)) {
            siteMonitoring.setMonitoringEnabled(false);
        }
        siteMonitoring.setUpdatedate(now);
        // Without its own try block, this relies on findLatest and merge to log failures before
        // they propagate; merge inserts a new record or updates the reused one and returns the
        // managed copy.
        result = merge(siteMonitoring);
        logger.debug("Saving SiteMonitoring instance by siteId, pluginId and action successful, returning result: " + result);
        return result;
    }
}
