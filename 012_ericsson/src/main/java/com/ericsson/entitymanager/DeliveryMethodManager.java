/*
 * Stateless bean for DeliveryMethod create, update, delete and lookup through the injected
 * EntityManager. persist and merge call isExists first, which uses findByName to reject a delivery
 * method name already stored under another id. Each method that catches RuntimeException logs it
 * and rethrows it, so callers see the original failure.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDeliveryMethodManager;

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
 * Home object for domain model class DeliveryMethods.
 * @see com.ericsson.ejb.DeliveryMethod
 * @see javax.persistence.EntityManager
 * 
 */
@Local(IDeliveryMethodManager.class)
@Stateless
public class DeliveryMethodManager implements IDeliveryMethodManager {

	private static final Log log = LogFactory.getLog(DeliveryMethodManager.class);

	@PersistenceContext(unitName="ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * The name check runs before persist; a duplicate throws ContractManagerValidationException
	 * and nothing is persisted.
	 */
	public void persist(DeliveryMethod transientInstance) throws ContractManagerValidationException{
		log.debug("persisting DeliveryMethod instance");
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
	 * A failed remove is logged and rethrown; the method has no result value.
	 */
	public void remove(DeliveryMethod persistentInstance) {
		log.debug("removing DeliveryMethod instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Merging an existing method under its own name passes the check, because the matching row has
	 * the same id.
	 */
	public DeliveryMethod merge(DeliveryMethod detachedInstance) throws ContractManagerValidationException{
		log.debug("merging DeliveryMethod instance");
		try {
			isExists(detachedInstance);
			DeliveryMethod result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Returns null when no DeliveryMethod has this id.
	 */
	public DeliveryMethod findById( long id) {
		log.debug("getting DeliveryMethod instance with id: " + id);
		try {
			DeliveryMethod instance = entityManager.find(DeliveryMethod.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	public List<DeliveryMethod> getAllDeliveryMethods() {
		try {
			Query query = entityManager.createQuery("SELECT method from DeliveryMethod method");
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * A name match blocks the save unless it is the same row: a new instance with no id and name
	 * "Courier", where "Courier" exists as id 2, is rejected, while id 2 keeping "Courier" passes.
	 */
	private void isExists(DeliveryMethod transientInstance) throws ContractManagerValidationException {
		DeliveryMethod existing = findByName(transientInstance.getDeliveryMethod());
		if (existing != null && 
				(transientInstance.getIdDeliveryMethod() == null || 
					existing.getIdDeliveryMethod().longValue() != transientInstance.getIdDeliveryMethod().longValue())) {
 			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add("Delivery Method already exists!"); 
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Returns null when no method has this name; more than one match makes getSingleResult throw,
	 * which is logged and rethrown.
	 */
	public DeliveryMethod findByName(String name) {
		try {
			Query query = entityManager.createQuery("SELECT method from DeliveryMethod method WHERE method.deliveryMethod = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			try {
				return (DeliveryMethod) query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
