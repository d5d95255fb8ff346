/*
 * Stateless bean for DealType create, update, delete and lookup through the injected
 * EntityManager. persist and merge first call isExists, which uses findByName to reject a type
 * name already held by another row. Each method that catches RuntimeException logs it and rethrows
 * it unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.DealType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealTypeManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home object for domain model class DealType.
 * @see com.ericsson.ejb.DealType
 * 
 */
@Local(IDealTypeManager.class)
@Stateless
public class DealTypeManager implements IDealTypeManager {

	private static final Log log = LogFactory.getLog(DealTypeManager.class);

	@PersistenceContext(unitName="ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * The duplicate check runs before persist, so a rejected type is never added to the
	 * persistence context.
	 */
	public void persist(DealType transientInstance) throws ContractManagerValidationException {
		log.debug("persisting DealType instance");
		try {
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}
	
	/**
	 * Returns true on success; a failed remove throws instead of returning false.
	 */
	public boolean remove(DealType persistentInstance) {
		log.debug("removing DealType instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			return true;
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public DealType merge(DealType detachedInstance) throws ContractManagerValidationException {
		log.debug("merging DealType instance");
		try {
			isExists(detachedInstance);
			DealType result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Returns null when no DealType has this id.
	 */
	public DealType findById(long id) {
		log.debug("getting DealType instance with id: " + id);
		try {
			DealType instance = entityManager.find(DealType.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	public List<DealType> getAllDealTypes() {
		try {
			Query query = entityManager.createQuery("SELECT type from DealType type");
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Rejects when a row with the same name exists and the instance is new or has a different id.
	 * For example, saving a new "Sports" while "Sports" exists as id 4 fails, re-saving id 4 as
	 * "Sports" passes, and renaming id 5 to "Sports" fails.
	 */
	private void isExists(DealType transientInstance) throws ContractManagerValidationException {
		DealType existing = findByName(transientInstance.getType());
		if (existing != null && 
				(transientInstance.getIdType() == null || existing.getIdType().longValue() != transientInstance.getIdType().longValue())) {
 			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add("Deal Type already exists!"); 
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Returns null when no type has this name; if several share the name, getSingleResult throws
	 * and the exception is logged and rethrown.
	 */
	public DealType findByName(String type) {
		try {
			Query query = entityManager.createQuery("SELECT type from DealType type WHERE type.type = :type");
			query.setParameter("type", type);
			log.debug("get successful");
			try {
				return (DealType) query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
