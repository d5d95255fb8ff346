/*
 * Stateless local EJB that creates, updates, deletes and looks up DistributionManagement entities
 * through a container-injected EntityManager bound to the ContractManagerRealm persistence unit.
 * Each method logs at debug level and delegates to a single EntityManager call. On a
 * RuntimeException it logs the error and rethrows that same exception unchanged, so the container
 * and the caller see the original failure.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.DistributionManagement;
import com.ericsson.service.IDistributionManagementManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DistributionManagementManager EJB
 */
@Stateless
@Local ( { IDistributionManagementManager.class })
public class DistributionManagementManager implements
		IDistributionManagementManager {

	private static final Log log = LogFactory.getLog(DistributionManagementManager.class);

	// The container supplies this persistence context, and each call runs inside the
	// container-managed transaction.
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public void persist(DistributionManagement transientInstance) {
		log.debug("persisting DistributionManagement instance");
		try {
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(DistributionManagement persistentInstance) {
		log.debug("removing DistributionManagement instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	// JPA merge returns a managed copy while the argument stays detached, so callers must keep
	// working with the returned instance.
	public DistributionManagement merge(DistributionManagement detachedInstance) {
		log.debug("merging DistributionManagement instance");
		try {
			DistributionManagement result = entityManager
					.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	// EntityManager.find returns null when no row has this id; it does not throw in that case.
	public DistributionManagement findById(long id) {
		log.debug("getting DistributionManagement instance with id: " + id);

		try {
			DistributionManagement instance = entityManager
					.find(DistributionManagement.class, id);

			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
    public List<DistributionManagement> findByLicense(long licenseId) {
		try {
			// The path walks from licenseDetails to license to idLicense, so only rows whose
			// license details point at that license match. The id is written into the query text
			// as decimal digits, so 17 yields "... idLicense = 17". No match gives an empty list.
			Query query = entityManager
					.createQuery("SELECT dm from DistributionManagement dm WHERE dm.licenseDetails.license.idLicense = "
							+ licenseId);
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

}
