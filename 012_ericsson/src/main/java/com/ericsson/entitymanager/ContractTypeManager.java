package com.ericsson.entitymanager;

import com.ericsson.ejb.ContractType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractTypeManager;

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
 * A local stateless bean managing ContractType entities.
 */

@Stateless
@Local({ IContractTypeManager.class })
public class ContractTypeManager implements IContractTypeManager {

	private static final Log log = LogFactory
			.getLog(ContractTypeManager.class);
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Persists the instance of Contract Type.
	 * 
	 * @param transientInstance
	 *            An instance of Contract Type being persisted
	 */

	@Override
	public void persist(ContractType transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting ContractType instance");
		try {
			// Throws before persist when another type already has this name.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");

		} catch (final RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	private void isExists(final ContractType instance)
			throws ContractManagerValidationException {
		// Relies on findByName returning null when no type matches.
		final ContractType existing = findByName(instance.getType());
		// A new type (null id) clashes with any same-named type; an existing one clashes only if
		// the match has a different id, so renaming to its own name passes.
		if ((existing != null)
				&& ((instance.getIdType() == null) || (existing.getIdType()
						.longValue() != instance.getIdType().longValue()))) {
			final List<String> validationErrors = new ArrayList<String>();
			validationErrors.add("Contract Type already exists!");
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Removes the instance of the Contract Type.
	 * 
	 * @param persistentInstance
	 *            The proper instance of Contract Type being removed
	 */
	@Override
	public boolean remove(ContractType persistentInstance) {
		log.debug("removing ContractType instance");
		try {

			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			// Always true on success; failure is reported by the exception, never by false.
			return true;

		} catch (final RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Updates the instance of Contract Type.
	 * 
	 * @param detachedInstance
	 *            A detached instance of Contract Type being merged
	 */
	@Override
	public ContractType merge(ContractType detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging ContractType instance");
		try {
			// Same name check as persist, so an update cannot take another type's name.
			isExists(detachedInstance);
			final ContractType result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (final RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Find an instance of Contract Type by the proper identifier.
	 * 
	 * @param id
	 *            An identifier that uniquely identifies proper instance.
	 * @return An instance of the Contract Type.
	 */

	@Override
	public ContractType findById(long id) {
		log.debug("getting ContractType instance with id: " + id);
		try {
			final ContractType instance = entityManager.find(
					ContractType.class, id);
			log.debug("get successful");
			return instance;
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public List<ContractType> getAllContractTypes() {
		try {
			final Query query = entityManager
					.createQuery("SELECT type from ContractType type");
			log.debug("get successful");
			return query.getResultList();
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public ContractType findByName(String type) {
		try {
			final Query query = entityManager
					.createQuery("SELECT type from ContractType type WHERE type.type = :type");
			query.setParameter("type", type);
			log.debug("get successful");
			try {
				// Several types sharing one name raise NonUniqueResultException, which the outer
				// catch logs and rethrows.
				return (ContractType) query.getSingleResult();
			} catch (final NoResultException e) {
				// no type with this name
			}

			return null;
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

}
