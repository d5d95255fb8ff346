/*
 * Manages LicenseType entities: create, update, delete, lookup by id, listing all, and lookup by
 * type name. Create and update both pass through isExists first, which uses findByName to keep
 * type names unique. A name already held by a different row is rejected with a
 * ContractManagerValidationException before anything is written. Runtime failures on each path are
 * logged and rethrown as they are.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.LicenseType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ILicenseTypeManager;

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

@Stateless
@Local(ILicenseTypeManager.class)

/**
 * LicenseType entity persistence manager.Home object for domain model class
 * LicenseType.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class LicenseTypeManager implements ILicenseTypeManager
{
    private static final Log log = LogFactory.getLog(LicenseTypeManager.class);

    /**
     * Container-managed EntityManager for the ContractManagerRealm unit, shared by every method
     * below.
     */
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseTypeManager#persist(com.ericsson.ejb.LicenseType)
     */
    @Override
    public void persist(LicenseType transientInstance) throws ContractManagerValidationException
    {
        log.debug("persisting LicenseType instance");
        try
        {
            // Uniqueness is checked before persist, so a duplicate name is refused before anything
            // is queued for insert.
            isExists(transientInstance);
            entityManager.persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re)
        {
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseTypeManager#remove(com.ericsson.ejb.LicenseType)
     */
    @Override
    public boolean remove(LicenseType persistentInstance)
    {
        log.debug("removing LicenseType instance");
        try
        {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            // Returns true whenever remove completes; a failure throws instead, so callers never
            // receive false from here.
            return true;
        } catch (RuntimeException re)
        {
            log.error("remove failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseTypeManager#merge(com.ericsson.ejb.LicenseType)
     */
    @Override
    public LicenseType merge(LicenseType detachedInstance) throws ContractManagerValidationException
    {
        log.debug("merging LicenseType instance");
        try
        {
            // On update the check lets a row keep its own name, because isExists compares ids as
            // well as names.
            isExists(detachedInstance);
            LicenseType result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re)
        {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseTypeManager#findById(long)
     */
    public LicenseType findById(long id)
    {
        log.debug("getting LicenseType instance with id: " + id);
        try
        {
            LicenseType instance = entityManager.find(LicenseType.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseTypeManager#getAllLicenseTypes()
     */
    public List<LicenseType> getAllLicenseTypes()
    {
        try
        {
            Query query = entityManager.createQuery( "SELECT type from LicenseType type" );
            log.debug("get successful");
            // Lists every type with no ordering clause, so the order is whatever the database
            // returns.
            return query.getResultList();
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }
 
   /**
    * Throws when another row already uses this name. Example: stored type "Basic" with id 3; a new
    * instance "Basic" with a null id fails, "Basic" with id 3 passes as the same row, and "Basic"
    * with id 5 fails. Both ids are unboxed, so the stored row's id must be non-null.
    */
   private void isExists(LicenseType transientInstance) throws ContractManagerValidationException
    {
        LicenseType existing = findByName(transientInstance.getType());
        if ((existing != null) && (transientInstance.getIdType() == null || existing.getIdType().longValue() != transientInstance.getIdType().longValue()))
        {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("License Type already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseTypeManager#findByName(java.lang.String)
     */
    @Override
    public LicenseType findByName(String type)
    {
        try
        {
            // Exact match on the type column, with the name bound as a parameter.
            Query query = entityManager.createQuery( "SELECT type from LicenseType type WHERE type.type = :type" );
            query.setParameter("type", type);
            log.debug("get successful");
            try
            {
                // Zero matches falls through the empty catch to the final return null; more than
                // one match throws NonUniqueResultException, which the outer catch logs and
                // rethrows.
                return (LicenseType) query.getSingleResult();
            } catch (NoResultException e) {}
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
        return null;
    }
 
    
}
