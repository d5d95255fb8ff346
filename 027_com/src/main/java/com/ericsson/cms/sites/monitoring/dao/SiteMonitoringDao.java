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

public class SiteMonitoringDao {

	/** Logger for this class */
	private static final Logger logger = Logger.getLogger(SiteMonitoringDao.class.getName());

	/** SessionFactory for looking up sessions */
	private final SessionFactory sessionFactory = getSessionFactory();

	/**
	 * Runs from the field initializer while the object is still being built, so an override here
	 * executes before any subclass fields are set. Any failure surfaces as an
	 * IllegalStateException from the constructor, and no DAO is created.
	 */
	protected SessionFactory getSessionFactory() {
		try
        {
			return HibernateContext.getContext().getSessionFactory();
		} catch (Exception e) {
			logger.error("Could not get SessionFactory from Application Context", e);
			throw new IllegalStateException("Could not get SessionFactory from Application Context");
        }
	}

	/**
	 * <pre>
	 * Persist the given transient instance, first assigning a generated identifier.
	 * (Or using the current value of the identifier property if the assigned generator is used.)
	 * </pre>
	 * 
	 * @param transientInstance
	 *            - <code>SiteMonitoring</code>
	 */
	public void persist(SiteMonitoring transientInstance) {
		SiteMonitoringDao.logger.debug("persisting SiteMonitoring instance");
		try {
			// Like the other methods here, this logs the failure and rethrows it unchanged, so the
			// caller still sees the original exception.
			this.sessionFactory.getCurrentSession().persist(transientInstance);
			SiteMonitoringDao.logger.debug("persist successful");
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * <pre>
	 * Either save() or update() the given instance, depending upon resolution
	 * of the unsaved-value checks (see the manual for discussion of unsaved-value checking).
	 * This operation cascades to associated instances if the association is mapped with cascade="save-update".
	 * </pre>
	 * 
	 * @param instance
	 *            - <code>SiteMonitoring</code>
	 */
	public void attachDirty(SiteMonitoring instance) {
		SiteMonitoringDao.logger.debug("attaching dirty SiteMonitoring instance");
		try {
			// Whether this inserts or updates depends on Hibernate's unsaved-value check of the
			// identifier, not on any test made in this class.
			this.sessionFactory.getCurrentSession().saveOrUpdate(instance);
			SiteMonitoringDao.logger.debug("attach successful");
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * <pre>
	 * Lock the given persistent instance, using the requested lock mode.
	 * (Reattach the given persistent instance to the current Session.)
	 * Furthermore, the lock mode cascades to all associated instances if the association is mapped with cascade="all" or cascade="lock".
	 * </pre>
	 * 
	 * @param instance
	 *            - <code>SiteMonitoring</code>
	 */
	public void attachClean(SiteMonitoring instance) {
		SiteMonitoringDao.logger.debug("attaching clean SiteMonitoring instance");
		try {
			// LockMode.NONE reattaches the instance without a version check or database lock.
			// Changes made while it was detached are not scheduled for update.
			this.sessionFactory.getCurrentSession().lock(instance, LockMode.NONE);
			SiteMonitoringDao.logger.debug("attach successful");
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * <pre>
	 * Remove a persistent instance from the datastore.
	 * The argument may be an instance associated with the receiving Session or a transient instance with an identifier associated with existing persistent state. 
	 * This operation cascades to associated instances if the association is mapped with cascade="delete".
	 * </pre>
	 * 
	 * @param persistentInstance
	 *            - <code>SiteMonitoring</code>
	 */
	public void delete(SiteMonitoring persistentInstance) {
		SiteMonitoringDao.logger.debug("deleting SiteMonitoring instance");
		try {
			this.sessionFactory.getCurrentSession().delete(persistentInstance);
			SiteMonitoringDao.logger.debug("delete successful");
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * <pre>
	 * Copy the state of the given object onto the persistent object with the same identifier.
	 * If there is no persistent instance currently associated with the session, it will be loaded.
	 * Return the persistent instance. If the given instance is unsaved, save a copy of and return it as a newly persistent instance. The given instance does not become associated with the session. 
	 * This operation cascades to associated instances if the association is mapped with cascade="merge".
	 * </pre>
	 * 
	 * @param detachedInstance
	 *            - <code>SiteMonitoring</code>
	 * @return <code>SiteMonitoring</code>
	 */
	public SiteMonitoring merge(SiteMonitoring detachedInstance) {
		SiteMonitoringDao.logger.debug("merging SiteMonitoring instance");
		try {
			// The returned object is the one the session manages. The argument stays detached, so
			// later changes must go to the result.
			SiteMonitoring result = (SiteMonitoring) this.sessionFactory.getCurrentSession().merge(detachedInstance);
			SiteMonitoringDao.logger.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * <pre>
	 * Return the persistent instance of the given entity class with the given identifier, or null if there is no such persistent instance. (If the instance, or a proxy for the instance, is already associated with the session, return that instance or proxy.)
	 * </pre>
	 * 
	 * @param id
	 *            - <code>long</code>
	 * @return <code>SiteMonitoring</code>
	 */
	public SiteMonitoring findById(long id) {
		SiteMonitoringDao.logger.debug("getting SiteMonitoring instance with id: " + id);
		try {
			// Returns null when no row has this id. If the session already holds an instance or
			// proxy for it, that one is returned without a new query.
			SiteMonitoring instance = (SiteMonitoring) this.sessionFactory.getCurrentSession().get("com.ericsson.cms.sites.monitoring.SiteMonitoring",
					id);
			if (instance == null) {
				SiteMonitoringDao.logger.debug("get successful, no instance found");
			} else {
				SiteMonitoringDao.logger.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("get failed", re);
			throw re;
		}
	}
	
	/**
	 * <pre>
	 * Find instances corresponding to a specific example.
	 * </pre>
	 * 
	 * @param instance
	 *            - <code>SiteMonitoring</code> to find
	 * @return list of <code>SiteMonitoring</code>
	 */
	public List<SiteMonitoring> findByExample(SiteMonitoring instance) {
		SiteMonitoringDao.logger.debug("finding SiteMonitoring instance by example");
		try {
			// Example.create leaves out null-valued properties and the identifier, so only the
			// non-null fields of the probe narrow the search.
			List results = this.sessionFactory.getCurrentSession().createCriteria("com.ericsson.cms.sites.monitoring.SiteMonitoring")
					.add(Example.create(instance)).list();
			SiteMonitoringDao.logger.debug("find by example successful, result size: " + results.size());
			return results;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * Get associated site monitoring elements for a specific site
	 * 
	 * @param siteId
	 *            site id to obtain associated site monitoring elements for
	 * @return list of <code>SiteMonitoring</code>
	 */
	@Transactional
	public List<SiteMonitoring> findBySiteId(int siteId) {
		SiteMonitoringDao.logger.debug("getting SiteMonitoring instance with siteId: " + siteId);
		List<SiteMonitoring> results = new ArrayList<SiteMonitoring>();
		try {
			// Only rows whose associated column holds 'Y' are returned. A site with none yields an
			// empty list, never null.
			List smList = this.sessionFactory
					.getCurrentSession()
					.createQuery(
							"from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ? and siteMonitoring.associated = 'Y'")
					.setInteger(0, siteId).list();
			SiteMonitoringDao.logger.debug("findBySiteId successful, result size: " + smList.size());
			// Copying into a new ArrayList gives the caller a typed list that can be modified.
			results.addAll(smList);
			// At debug level this calls toString on every element of the result.
			SiteMonitoringDao.logger.debug("findBySiteId successful, returning results: " + results);
			return results;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Find site monitoring configuration by site and monitoring type.
	 * 
	 * @param siteId
	 *            site id configured for monitoring
	 * @param monitoringType
	 *            type of monitoring the site is configured for
	 *            
	 * @return {@link SiteMonitoring} instance found
	 */
	@Transactional
	public SiteMonitoring findBySiteIdAndMonitoringType(int siteId, String monitoringType) {
		SiteMonitoringDao.logger.debug("getting SiteMonitoring instance with siteId: " + siteId + ", monitoringType: " + monitoringType);
		try {
			// uniqueResult throws if more than one associated row matches the site and type, so
			// callers depend on there being at most one such row.
			SiteMonitoring instance = (SiteMonitoring) this.sessionFactory
					.getCurrentSession()
					.createQuery(
							"from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ? and siteMonitoring.monitoringType = ? and siteMonitoring.associated = 'Y'")
					.setInteger(0, siteId).setString(1, monitoringType).uniqueResult();
			if (instance == null) {
				SiteMonitoringDao.logger.debug("get successful, no instance found");
			} else {
				SiteMonitoringDao.logger.debug("get successful, instance found");
			}
			return instance;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("get failed", re);
			throw re;
		}
	}
	
	/**
	 * <pre>
	 * Find all SiteMonitoring instances with the given associated and monitoring enabled flags
	 * </pre>
	 * 
	 * @return list of <code>SiteMonitoring</code>
	 */
	@Transactional
	public List<SiteMonitoring> findAllMonitorable(boolean associated, boolean monitoringEnabled) {
		SiteMonitoringDao.logger.debug("finding all latest SiteMonitoring instances by associated=" + associated + ", monitoringEnabled=" + monitoringEnabled);
		List<SiteMonitoring> results = new ArrayList<SiteMonitoring>();
		try {
			List smList = this.sessionFactory
					.getCurrentSession()
					.createQuery(
								"from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.associated = ? and siteMonitoring.monitoringEnabled = ?")
					.setBoolean(0, associated).setBoolean(1, monitoringEnabled).list();
			SiteMonitoringDao.logger.debug("findAllMonitorable successful, result size: " + smList.size());
			results.addAll(smList);
			SiteMonitoringDao.logger.debug("findAllMonitorable successful, returning results: " + results);
			return results;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("findAllMonitorable failed", re);
			throw re;
		}
	}
	
	/**
	 * Find latest site monitoring record by site, plugin id and monitoring type
	 * 
	 * @param siteId
	 *            site id
	 * @param pluginId
	 *            plug in id
	 * @param monitoringType
	 *            monitoring type the site is configured for
	 * @return the latest <code>SiteMonitoring</code>, else null
	 */
	@Transactional
	public SiteMonitoring findLatest(int siteId, String pluginId, String monitoringType) {
		SiteMonitoringDao.logger.debug("finding latest SiteMonitoring instance by siteId and pluginId");
		SiteMonitoring result = null;
		try {
			// Unlike the other site queries this ignores the associated flag, so a dissociated row
			// can still be returned as the latest.
			List smList = this.sessionFactory
					.getCurrentSession()
					.createQuery(
							"from com.ericsson.cms.sites.monitoring.SiteMonitoring as siteMonitoring where siteMonitoring.siteId = ? and siteMonitoring.pluginId = ? and siteMonitoring.monitoringType = ? order by siteMonitoring.updatedate desc")
					.setInteger(0, siteId).setString(1, pluginId).setString(2, monitoringType).list();
			SiteMonitoringDao.logger.debug("findLatest successful, result size: " + smList.size());
			// With no matching rows this returns null, not an exception. Rows with equal
			// updatedate come back in no defined order, so the one picked among them can vary.
			if (smList.size() > 0) {
				result = (SiteMonitoring) smList.get(0);
			}
			SiteMonitoringDao.logger.debug("findLatest successful, returning result: " + result);
			return result;
		} catch (RuntimeException re) {
			SiteMonitoringDao.logger.error("findLatest failed", re);
			throw re;
		}
	}
	
	/**
	 * Save or merge site monitoring entry by site, plugin id, action and monitoring type
	 * 
	 * @param siteId
	 *            site id
	 * @param pluginId
	 *            plug in id
	 * @param action
	 *            associate, dissociate, start monitoring or stop monitoring
	 * @param monitoringType
	 *            monitoring type the site is configured for
	 * @return the updated/added <code>SiteMonitoring</code>
	 */
	@Transactional
	public SiteMonitoring saveSiteMonitoringAction(final int siteId, final String pluginId, final SiteMonitoringAction action, final String monitoringType) {
		SiteMonitoringDao.logger.debug("Saving SiteMonitoring instance by siteId, pluginId and action");
		SiteMonitoring result = null;
		SiteMonitoring siteMonitoring = null;
		Date now = new Date();
		
		SiteMonitoring siteMonitoringLatest = findLatest(siteId, pluginId, monitoringType);

		// Reusing the latest row keeps one record per site, plugin and type that is updated in
		// place. A new row is made only when none exists, whatever its associated or monitoring
		// state.
		if (siteMonitoringLatest != null) {
			// the site monitoring entry was found, so just update it
			siteMonitoring = siteMonitoringLatest;
		} else {
			// no latest site monitoring entry was found, make a new one
			siteMonitoring = new SiteMonitoring();
			siteMonitoring.setSiteId(siteId);
			siteMonitoring.setPluginId(pluginId);
			// A new entry starts neither associated nor monitored, so the action below switches on
			// at most one of the two flags.
			siteMonitoring.setAssociated(false);
			siteMonitoring.setMonitoringEnabled(false);
			siteMonitoring.setMonitoringType(monitoringType);
			siteMonitoring.setCreatedate(now);
		}
		
		// Each action changes only its own flag and leaves the other as it was. A null or unlisted
		// action changes no flag but still moves updatedate forward.
		if (SiteMonitoringAction.ASSOCIATE.equals(action)) {
			siteMonitoring.setAssociated(true);
		} else if (SiteMonitoringAction.DISSOCIATE.equals(action)) {
			siteMonitoring.setAssociated(false);
		} else if (SiteMonitoringAction.START_MONITORING.equals(action)) {
			siteMonitoring.setMonitoringEnabled(true);
		} else if (SiteMonitoringAction.STOP_MONITORING.equals(action)) {
			siteMonitoring.setMonitoringEnabled(false);
		}
		
		// Uses the same timestamp as createdate, so a newly created row has equal create and
		// update dates.
		siteMonitoring.setUpdatedate(now);
		
		// return the instance produced by the merge rather than the passed one
        result = merge(siteMonitoring);
		
		SiteMonitoringDao.logger.debug("Saving SiteMonitoring instance by siteId, pluginId and action successful, returning result: " + result);
		return result;
	}
}
