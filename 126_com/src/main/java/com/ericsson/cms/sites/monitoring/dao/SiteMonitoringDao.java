/*
 * Reads and writes SiteMonitoring rows through Hibernate, using the session that the shared
 * SessionFactory reports as current; the factory is fetched once from HibernateContext when the
 * object is built. The basic methods pass one call to the session, log it, and rethrow any runtime
 * failure unchanged. The query methods select rows by siteId, monitoring type and plugin, and by
 * the associated and monitoringEnabled flags. saveSiteMonitoringAction ties them together:
 * findLatest picks the newest row for a site, plugin and type, the action changes one flag, and
 * merge writes the row.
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
 * Data Access Object Home for SiteMonitoring
 */
public class SiteMonitoringDao {

    /** logger */
    private static final Logger logger = Logger.getLogger(SiteMonitoringDao.class.getName());
    /** session Factory */
    private final SessionFactory sessionFactory = getSessionFactory();

    /**
     * gets the session facroty.
     *
     * @return SessionFactory
     */
    protected SessionFactory getSessionFactory() {
        // This runs from the field initializer during construction, so an override in a subclass
        // executes before that subclass's own fields are set.
        try {
            return HibernateContext.getContext().getSessionFactory();
        } catch (Exception e) {
            logger.error("Could not get SessionFactory from Application Context", e);
            // Any lookup failure becomes an unchecked exception, so the DAO cannot be constructed
            // without a factory; the cause is logged but not chained.
            throw new IllegalStateException("Could not get SessionFactory from Application Context");
        }
    }

    /**
     * persist the entity.
     *
     * @param transientInstance transient Instance
     */
    public void persist(SiteMonitoring transientInstance) {
        logger.debug("persisting SiteMonitoring instance");
        try {
            // The instance becomes managed in the current session; the insert itself may wait
            // until the session flushes.
            sessionFactory.getCurrentSession().persist(transientInstance);
            logger.debug("persist successful");
        } catch (RuntimeException re) {
            logger.error("persist failed", re);
            throw re;
        }
    }

    /**
     * attach dirty.
     *
     * @param instance SiteMonitoring
     */
    public void attachDirty(SiteMonitoring instance) {
        logger.debug("attaching dirty SiteMonitoring instance");
        try {
            // Hibernate decides from the identifier whether to insert the object or to reattach it
            // for an update at flush time.
            sessionFactory.getCurrentSession().saveOrUpdate(instance);
            logger.debug("attach successful");
        } catch (RuntimeException re) {
            logger.error("attach failed", re);
            throw re;
        }
    }

    /**
     * attach clean.
     *
     * @param instance SiteMonitoring
     */
    public void attachClean(SiteMonitoring instance) {
        logger.debug("attaching clean SiteMonitoring instance");
        try {
            // LockMode.NONE reattaches a detached instance without a version check or a database
            // lock, so it assumes the object was not changed while detached.
            sessionFactory.getCurrentSession().lock(instance, LockMode.NONE);
            logger.debug("attach successful");
        } catch (RuntimeException re) {
            logger.error("attach failed", re);
            throw re;
        }
    }

    /**
     * delete the given object.
     *
     * @param persistentInstance SiteMonitoring
     */
    public void delete(SiteMonitoring persistentInstance) {
        logger.debug("deleting SiteMonitoring instance");
        try {
            // The row is only scheduled for removal and is deleted when the session flushes.
            sessionFactory.getCurrentSession().delete(persistentInstance);
            logger.debug("delete successful");
        } catch (RuntimeException re) {
            logger.error("delete failed", re);
            throw re;
        }
    }

    /**
     * merge the given object.
     *
     * @param detachedInstance SiteMonitoring
     * @return SiteMonitoring
     */
    public SiteMonitoring merge(SiteMonitoring detachedInstance) {
        logger.debug("merging SiteMonitoring instance");
        try {
            // Hibernate copies the state onto a persistent instance and returns that instance,
            // while the argument stays detached, so callers must keep the returned object.
            SiteMonitoring result = (SiteMonitoring) sessionFactory.getCurrentSession().merge(detachedInstance);
            logger.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            logger.error("merge failed", re);
            throw re;
        }
    }

    /**
     * find by id.
     *
     * @param id id
     * @return SiteMonitoring
     */
    public SiteMonitoring findById(long id) {
        logger.debug("getting SiteMonitoring instance with id: " + id);
        try {
            // get goes to the database by entity name, with the long id boxed, and returns null
            // when no row has that id instead of throwing.
            SiteMonitoring instance =
                    (SiteMonitoring) sessionFactory.getCurrentSession().get("com.ericsson.cms.sites.monitoring.SiteMonitoring",
                            id);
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

    /**
     * find by example.
     *
     * @param instance SiteMonitoring
     * @return List SiteMonitoring
     */
    public List<SiteMonitoring> findByExample(SiteMonitoring instance) {
        logger.debug("finding SiteMonitoring instance by example");
        try {
            // Example.create builds the filter from the sample's property values; by default it
            // skips null-valued properties and the identifier.
            @SuppressWarnings("unchecked")
            List<SiteMonitoring> results =
                    sessionFactory.getCurrentSession().createCriteria("com.ericsson.cms.sites.monitoring.SiteMonitoring")
                            .add(Example.create(instance)).list();
            logger.debug("find by example successful, result size: " + results.size());
            return results;
        } catch (RuntimeException re) {
            logger.error("find by example failed", re);
            throw re;
        }
    }

    /**
     * finds the row by {@code siteId}.
     *
     * @param siteId site Id
     * @return List
     */
    @Transactional
    @SuppressWarnings("unchecked")
    public List<SiteMonitoring> findBySiteId(int siteId) {
        logger.debug("getting SiteMonitoring instance with siteId: " + siteId);

        // The query result is copied into a new ArrayList, so callers get a plain list and not the
        // one Hibernate returned.
        List<SiteMonitoring> results = new ArrayList<SiteMonitoring>();
        try {
            // The associated flag is compared with the literal 'Y', so dissociated rows for the
            // site are excluded; siteId fills positional parameter 0.
            List<SiteMonitoring> smList = (List<SiteMonitoring>) sessionFactory.getCurrentSession()
                    .createQuery(
                            "from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ? and siteMonitoring.associated = 'Y'")
                    .setInteger(0, siteId).list();
            logger.debug("findBySiteId successful, result size: " + smList.size());
            results.addAll(smList);
            logger.debug("findBySiteId successful, returning results: " + results);
            return results;
        } catch (RuntimeException re) {
            logger.error("get failed", re);
            throw re;
        }
    }

    /**
     * find by siteId and monitoring type.
     *
     * @param siteId         site Id
     * @param monitoringType monitoringt type
     * @return SiteMonitoring
     */
    @Transactional
    public SiteMonitoring findBySiteIdAndMonitoringType(int siteId, String monitoringType) {
        logger.debug("getting SiteMonitoring instance with siteId: " + siteId + ", monitoringType: "
                + monitoringType);
        try {
            // uniqueResult gives null when nothing matches and throws if more than one associated
            // row has this site and type.
            SiteMonitoring instance = (SiteMonitoring) sessionFactory.getCurrentSession()
                    .createQuery(
                            "from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ? and siteMonitoring.monitoringType = ? and siteMonitoring.associated = 'Y'")
                    .setInteger(0, siteId).setString(1, monitoringType).uniqueResult();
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

    /**
     * finds all latest SiteMonitoring instance.
     *
     * @param associated        associated
     * @param monitoringEnabled monintoringEnabled
     * @return List
     */
    @Transactional
    @SuppressWarnings("unchecked")
    public List<SiteMonitoring> findAllMonitorable(boolean associated, boolean monitoringEnabled) {
        logger.debug("finding all latest SiteMonitoring instances by associated=" + associated
                + ", monitoringEnabled=" + monitoringEnabled);

        List<SiteMonitoring> results = new ArrayList<SiteMonitoring>();

        try {
            // Unlike the other queries, both flags are bound as boolean parameters, so the mapped
            // type converts them. With (true, true), for example, only rows that are both
            // associated and enabled are returned.
            List<SiteMonitoring> smList = (List<SiteMonitoring>) sessionFactory.getCurrentSession()
                    .createQuery(
                            "from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.associated = ? and siteMonitoring.monitoringEnabled = ?")
                    .setBoolean(0, associated).setBoolean(1, monitoringEnabled).list();
            logger.debug("findAllMonitorable successful, result size: " + smList.size());

            results.addAll(smList);
            logger.debug("findAllMonitorable successful, returning results: " + results);
            return results;
        } catch (RuntimeException re) {
            logger.error("findAllMonitorable failed", re);
            throw re;
        }
    }

    /**
     * finds the latest SiteMonitoring instance by it's siteId and pluginId.
     *
     * @param siteId         siteId
     * @param pluginId       pluginId
     * @param monitoringType monitoringType
     * @return SiteMonitoring
     */
    @Transactional
    @SuppressWarnings("unchecked")
    public SiteMonitoring findLatest(int siteId, String pluginId, String monitoringType) {
        logger.debug("finding latest SiteMonitoring instance by siteId and pluginId");

        SiteMonitoring result = null;

        try {
            // Rows are sorted by updatedate with the newest first, and the associated flag is not
            // filtered, so a dissociated row can be the latest. The whole matching list is loaded
            // even though only the first element is used.
            List<SiteMonitoring> smList = (List<SiteMonitoring>) sessionFactory.getCurrentSession()
                    .createQuery(
                            "from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ? "
                                    + "and siteMonitoring.pluginId = ? and siteMonitoring.monitoringType = ? "
                                    + "order by siteMonitoring.updatedate desc").setInteger(0, siteId)
                    .setString(1, pluginId).setString(2, monitoringType).list();
            logger.debug("findLatest successful, result size: " + smList.size());

            // An empty result leaves result null, which is how callers learn that no row exists
            // for this site, plugin and type.
            if (smList.size() > 0) {
                result = smList.get(0);
            }

            logger.debug("findLatest successful, returning result: " + result);
            return result;
        } catch (RuntimeException re) {
            logger.error("findLatest failed", re);
            throw re;
        }
    }

    /**
     * save the site monitoring action.
     *
     * @param siteId         site Id
     * @param pluginId       plugin Id
     * @param action         action
     * @param monitoringType monitoring Type
     * @return SiteMonitoring
     */
    @Transactional
    public SiteMonitoring saveSiteMonitoringAction(int siteId, String pluginId, SiteMonitoringAction action,
                                                   String monitoringType) {

        logger.debug("Saving SiteMonitoring instance by siteId, pluginId and action");

        SiteMonitoring result = null;

        SiteMonitoring siteMonitoring = null;

        // One timestamp serves the whole call, so a newly created row has the same createdate and
        // updatedate.
        Date now = new Date();

        // The newest existing row is updated in place. A new row is inserted only when nothing
        // matches the site, plugin and monitoring type, so repeated actions reuse the same record.
        SiteMonitoring siteMonitoringLatest = findLatest(siteId, pluginId, monitoringType);

        if (siteMonitoringLatest != null) {
            siteMonitoring = siteMonitoringLatest;
        } else {

            // A fresh row starts dissociated with monitoring disabled, and only this branch sets
            // createdate.
            siteMonitoring = new SiteMonitoring();

            siteMonitoring.setSiteId(siteId);
            siteMonitoring.setPluginId(pluginId);

            siteMonitoring.setAssociated(false);
            siteMonitoring.setMonitoringEnabled(false);
            siteMonitoring.setMonitoringType(monitoringType);

            siteMonitoring.setCreatedate(now);
        }

        // Each action changes a single flag and leaves the other as it was. For example,
        // START_MONITORING on a new row gives associated false and monitoringEnabled true. A null
        // or unlisted action changes no flag, but the row is still stamped and saved.
        if (SiteMonitoringAction.ASSOCIATE.equals(action)) {
            siteMonitoring.setAssociated(true);
        } else if (SiteMonitoringAction.DISSOCIATE.equals(action)) {
            siteMonitoring.setAssociated(false);
        } else if (SiteMonitoringAction.START_MONITORING.equals(action)) {
            siteMonitoring.setMonitoringEnabled(true);
        } else if (SiteMonitoringAction.STOP_MONITORING.equals(action)) {
            siteMonitoring.setMonitoringEnabled(false);
        }

        // The update date is refreshed on every call, and findLatest relies on it to pick this row
        // first next time.
        siteMonitoring.setUpdatedate(now);

        // merge inserts the new row or updates the existing one and returns the managed instance,
        // so the caller receives the persistent copy, not the local object.
        result = merge(siteMonitoring);

        logger.debug("Saving SiteMonitoring instance by siteId, pluginId and action successful"
                + ", returning result: " + result);
        return result;
    }
}
