/*
 * Stores, updates, deletes and reads Ownership entities, and keeps ownership names unique. persist
 * and merge first call isExists, which looks the name up through findByName and throws a
 * ContractManagerValidationException when a different row already holds it; only after that is the
 * EntityManager written to. Every path logs runtime failures at error level and rethrows them.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Ownership;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IOwnershipManager;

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
@Local(IOwnershipManager.class)

/**
 * Ownership entity persistence manager.Home object for domain model class
 * Ownership.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class OwnershipManager implements IOwnershipManager
{
    private static final Log log = LogFactory.getLog(OwnershipManager.class);

    /**
     * All reads and writes go through this container-managed EntityManager of the
     * ContractManagerRealm unit.
     */
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IOwnershipManager#persist(com.ericsson.ejb.Ownership)
     */
    @Override
    public void persist(Ownership transientInstance) throws ContractManagerValidationException
    {
        log.debug("persisting Ownership instance");
        try
        {
            // Validation runs before persist, so a clashing name leaves nothing queued for insert.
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
     * @see com.ericsson.service.IOwnershipManager#remove(com.ericsson.ejb.Ownership)
     */
    @Override
    public void remove(Ownership persistentInstance)
    {
        log.debug("removing Ownership instance");
        try
        {
            // Removal needs a managed instance; a detached one makes the EntityManager throw
            // IllegalArgumentException, which is logged and rethrown.
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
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
     * @see com.ericsson.service.IOwnershipManager#merge(com.ericsson.ejb.Ownership)
     */
    @Override
    public Ownership merge(Ownership detachedInstance) throws ContractManagerValidationException
    {
        log.debug("merging Ownership instance");
        try
        {
            // Same uniqueness rule as persist, except that an instance keeping both its own id and
            // its own name passes.
            isExists(detachedInstance);
            // Callers should continue with the returned managed copy, not the argument.
            Ownership result = entityManager.merge(detachedInstance);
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
     * @see com.ericsson.service.IOwnershipManager#findById(long)
     */
    @Override
    public Ownership findById(long id)
    {
        log.debug("getting Ownership instance with id: " + id);
        try
        {
            Ownership instance = entityManager.find(Ownership.class, id);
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
     * @see com.ericsson.service.IOwnershipManager#getAllOwnerships()
     */
    @Override
    public List<Ownership> getAllOwnerships()
    {
        try
        {
            // Returns every ownership, unfiltered and in no defined order.
            Query query = entityManager.createQuery( "SELECT own from Ownership own" );
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Rejects the name when a stored row has it and the instance either has no id yet or has a
     * different id. Example: stored "Owned" with id 7; a new "Owned" fails, "Owned" with id 7
     * passes, and "Owned" with id 8 fails.
     */
    private void isExists(Ownership transientInstance) throws ContractManagerValidationException
    {
        Ownership existing = findByName(transientInstance.getOwnership());
        if ((existing != null) && (transientInstance.getIdOwnership() == null || existing.getIdOwnership().longValue() != transientInstance.getIdOwnership().longValue()))
        {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Owner already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IOwnershipManager#findByName(java.lang.String)
     */
    @Override
    public Ownership findByName(String name)
    {
        try
        {
            // The name is bound as a parameter and must match exactly.
            Query query = entityManager.createQuery( "SELECT own from Ownership own WHERE own.ownership = :name" );
            query.setParameter("name", name);
            log.debug("get successful");
            try
            {
                // No row gives null through the empty catch; several rows raise
                // NonUniqueResultException, which the outer catch logs and rethrows.
                return (Ownership) query.getSingleResult();
            } catch (NoResultException e) {}
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
        return null;
    }
}
