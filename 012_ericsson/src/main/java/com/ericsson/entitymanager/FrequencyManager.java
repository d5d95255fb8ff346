/*
 * Stateless EJB that manages Frequency entities. persist and merge reject a description already
 * used by another frequency. remove refuses when FieldManager finds a Frequency-typed field whose
 * default or custom value equals this frequency's id as text. Each write then calls
 * getAllFrequencies. That method queries the table and returns a fresh list copy.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Field;
import com.ericsson.ejb.Frequency;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFrequencyManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FrequencyManager EJB
 */
@Stateless
@Local ( { IFrequencyManager.class })
public class FrequencyManager implements IFrequencyManager {

	private static final Log log = LogFactory.getLog(FrequencyManager.class);

	@EJB
    private IFieldManager fieldManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	// Checks for a duplicate description, persists, then reloads the list.
	public void persist(Frequency transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Frequency instance");
		isExists(transientInstance);
		entityManager.persist(transientInstance);
		log.debug("persist successful");
		reloadAllFrequnecies();
	}

	public void remove(Frequency persistentInstance) throws ContractManagerValidationException {
		log.debug("removing Frequency instance");
		// The usage check runs before remove, so nothing is deleted while in use. For example,
		// frequency id 3 is blocked while any Frequency-typed field holds "3".
		isFrequencyUsed(persistentInstance);
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		reloadAllFrequnecies();
	}

    private void isFrequencyUsed(Frequency persistentInstance) throws ContractManagerValidationException {
        List<Field> fields = null;
        // getIdFrequency() must be non-null here; an unsaved instance would fail with a
        // NullPointerException before the lookup.
        fields = fieldManager.findByTypeAndValue(FieldType.Frequency, persistentInstance.getIdFrequency().toString());
        if (fields != null && !fields.isEmpty()) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("The Frequency (" + persistentInstance.getDescription() + ") is used as a value [default or otherwise], and hence can" +
            		"not be deleted at this time!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

	public Frequency merge(Frequency detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Frequency instance");
		// A merged instance carries its own id, so it may keep its current description without
		// being flagged as a duplicate.
		isExists(detachedInstance);
		Frequency result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		reloadAllFrequnecies();
		return result;
	}

	@Override
	public Frequency findById(long id) {
		log.debug("getting Frequency instance with id: " + id);

		try {
			Frequency instance = entityManager.find(Frequency.class, id);

			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<Frequency> getAllFrequencies() {
		// Every call reads the table, so each instance sees the current frequencies.
		Query query = entityManager
				.createQuery("SELECT freq from Frequency freq");

		List<Frequency> results = query.getResultList();

		log.debug("get successful");
		// The result is copied into a new ArrayList, so callers can modify it freely. The null
		// fallback guarantees an empty list is returned rather than null.
		return results != null ? new ArrayList<Frequency>(results) : new ArrayList<Frequency>();
	}

	// Reloads eagerly after each write.
	private void reloadAllFrequnecies() {
		getAllFrequencies();
	}

	// A duplicate is another frequency with the same description. The check throws when the
	// instance is new (null id) or when the match has a different id. Example: an existing row has
	// id 2, "Monthly". Saving id 2 as "Monthly" passes, while id 4 or a null id with "Monthly"
	// fails.
	private void isExists(Frequency transientInstance) throws ContractManagerValidationException {
		Frequency existing = findByName(transientInstance.getDescription());
		if (existing != null
				&& (transientInstance.getIdFrequency() == null || !(existing
						.getIdFrequency().longValue() == transientInstance
						.getIdFrequency().longValue()))) {
			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add("Frequency already exists!");
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	// Matches the description exactly and returns null when there is none. Two rows with the same
	// description make getSingleResult throw NonUniqueResultException, which is logged and
	// rethrown.
	public Frequency findByName(String name) {
		try {
			Query query = entityManager
					.createQuery("SELECT freq from Frequency freq WHERE freq.description = :name");

			query.setParameter("name", name);

			log.debug("get successful");
			try {
				return (Frequency) query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

}
