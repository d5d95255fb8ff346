/*
 * Creates, updates, deletes and looks up the values of custom license fields through JPA, with no
 * state beyond the injected entity manager. Each operation logs at debug level; any
 * RuntimeException is logged at error level and rethrown unchanged, so the caller's transaction
 * handling still sees it. Two lookups search by field id. One is narrowed to a single owner, whose
 * runtime type picks the association that is matched. The other searches across all owners and
 * returns the value with the lowest idValue.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Contract;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ICustomLicFieldValueManager;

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
 * Home object for domain model class CustomLicFieldValue.
 */
@Stateless
@Local(ICustomLicFieldValueManager.class)
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CustomLicFieldValueManager implements ICustomLicFieldValueManager {

    private static final Log log = LogFactory.getLog(CustomLicFieldValueManager.class);

    // Container-managed entity manager bound to the ContractManagerRealm persistence unit.
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    // Constraint violations may only show up at flush or commit, after this try block has
    // finished.
    public void persist(final CustomLicFieldValue transientInstance) {
        log.debug("persisting CustomLicFieldValue instance");
        try {
            entityManager.persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    // The argument must be managed in the current persistence context. A detached instance makes
    // remove throw IllegalArgumentException, which is logged and rethrown.
    public void remove(final CustomLicFieldValue persistentInstance) {
        log.debug("removing CustomLicFieldValue instance");
        try {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    // The argument stays detached; further changes must go through the returned managed copy.
    public CustomLicFieldValue merge(final CustomLicFieldValue detachedInstance) {
        log.debug("merging CustomLicFieldValue instance");
        try {
            CustomLicFieldValue result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    // find returns null when no row has this id.
    public CustomLicFieldValue findById(final long id) {
        log.debug("getting CustomLicFieldValue instance with id: " + id);
        try {
            CustomLicFieldValue instance = entityManager.find(CustomLicFieldValue.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    // Looks up the value of one field attached to the given owner. The owner's runtime type
    // decides which association is matched. A missing value gives null; any other failure is
    // logged and rethrown.
    public CustomLicFieldValue findByFieldIdEntityId(final Long id, final Object entity) {
        log.debug("getting CustomLicFieldValue instance with field id: " + id);
        try {
            // Only the local that matches the owner's type is ever assigned.
            CopyrightHolder copy = null;
            Contract contract = null;
            Deal deal = null;
            License license = null;
            LicenseDetails licenseDetails = null;
            Query query = null;
            // The first matching instanceof test wins, so the order of these branches decides the
            // match for any object that is of several of these types.
            if (entity instanceof CopyrightHolder) {
                copy = (CopyrightHolder) entity;
                query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                    + "where customLicFieldValue.field.idField = :ID and customLicFieldValue.copyrightHolder = :copy");
                query.setParameter("ID", id);
                query.setParameter("copy", copy);
            } else if (entity instanceof Contract) {
                contract = (Contract) entity;
                // Same pattern, matching the contract association.
                query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                    + "where customLicFieldValue.field.idField = :ID and customLicFieldValue.contract = :contract");
                query.setParameter("ID", id);
                query.setParameter("contract", contract);
            } else if (entity instanceof Deal) {
                deal = (Deal) entity;
                // Same pattern, matching the deal association.
                query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                    + "where customLicFieldValue.field.idField = :ID and customLicFieldValue.deal = :deal");
                query.setParameter("ID", id);
                query.setParameter("deal", deal);
            } else if (entity instanceof License) {
                license = (License) entity;
                // Same pattern, matching the license association.
                query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                    + "where customLicFieldValue.field.idField = :ID and customLicFieldValue.license = :license");
                query.setParameter("ID", id);
                query.setParameter("license", license);
            } else if (entity instanceof LicenseDetails) {
                licenseDetails = (LicenseDetails) entity;
                // Same pattern, matching the licenseDetails association.
                query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                    + "where customLicFieldValue.field.idField = :ID and customLicFieldValue.licenseDetails = :licenseDetails");
                query.setParameter("ID", id);
                query.setParameter("licenseDetails", licenseDetails);
            }
            // When no branch matched, query is still null, so this line throws and the catch below
            // rethrows it. Several matching rows also throw here.
            CustomLicFieldValue instance = (CustomLicFieldValue) query.getSingleResult();
            log.debug("get successful");
            return instance;
        } catch (NoResultException nre) {
            log.debug("get successful, no instance found");
            /* no match */
            return null;
        } catch (RuntimeException re) {
            // Reached for an unsupported owner type, more than one matching row, or a query error.
            log.error("get failed", re);
            /* unsupported entity or query failure */
            throw re;
        }
    }

    /**
     * One value of a field, the first stored when several owners hold one, or null when it has
     * none (the REST API reads a field's value by the field id).
     */
    @Override
    public CustomLicFieldValue findByFieldId(Long id)
    {
        // Unlike findByFieldIdEntityId, this ignores which owner a value belongs to.
        log.debug("getting CustomLicFieldValue instance with field id: " + id);
        try
        {
            // Ascending idValue order puts the lowest idValue first.
            Query query = entityManager.
                    createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                                + "where customLicFieldValue.field.idField = :ID order by customLicFieldValue.idValue");
            query.setParameter("ID", id);
            // Asking for at most one row means several matches cannot throw. Example: field 4 with
            // values of idValue 9 and 15 returns the one with idValue 9, and a field with no
            // values returns null.
            List<CustomLicFieldValue> values = query.setMaxResults(1).getResultList();
            CustomLicFieldValue instance = values.isEmpty() ? null : values.get(0);
            log.debug("get successful");
            return instance;
        }
        catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }
}
