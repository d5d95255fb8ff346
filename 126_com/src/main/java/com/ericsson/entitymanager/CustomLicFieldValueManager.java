/*
 * Persists, removes, merges and looks up CustomLicFieldValue entities through a container-injected
 * EntityManager in a stateless session bean. Each method logs at debug before and after its
 * EntityManager call. On a RuntimeException it logs the error and rethrows the same exception, so
 * the caller still sees the failure. findByFieldId differs from the rest: it runs a JPQL query on
 * the owning field's id rather than looking up the entity's own key.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.service.ICustomLicFieldValueManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles CRUD operations for custom license field values.
 */
@Stateless
@Local(ICustomLicFieldValueManager.class)
public class CustomLicFieldValueManager implements ICustomLicFieldValueManager
{
    private static final Log log = LogFactory.getLog(CustomLicFieldValueManager.class);

    /**
     * Injected by the container for the named persistence unit; being stateless, the bean keeps no
     * per-caller data besides this.
     */
    @PersistenceContext(unitName="ContractManagerRealm")
    private EntityManager entityManager;

    /* (non-Javadoc)
     * @see com.ericsson.service.ICustomLicFieldValueManager#persist(com.ericsson.ejb.CustomLicFieldValue)
     */
    @Override
    public void persist(CustomLicFieldValue transientInstance)
    {
        log.debug("persisting CustomLicFieldValue instance");
        try
        {
            entityManager.persist(transientInstance);
            log.debug("persist successful");
        }
        catch (RuntimeException re)
        {
            log.error("persist failed", re);
            // The original RuntimeException is rethrown rather than wrapped, so its type is kept;
            // in a container-managed transaction an unchecked exception like this marks the
            // transaction for rollback.
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.ICustomLicFieldValueManager#remove(com.ericsson.ejb.CustomLicFieldValue)
     */
    @Override
    public void remove(CustomLicFieldValue persistentInstance)
    {
        log.debug("removing CustomLicFieldValue instance");
        try
        {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
        }
        catch (RuntimeException re)
        {
            log.error("remove failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.ICustomLicFieldValueManager#merge(com.ericsson.ejb.CustomLicFieldValue)
     */
    @Override
    public CustomLicFieldValue merge(CustomLicFieldValue detachedInstance)
    {
        log.debug("merging CustomLicFieldValue instance");
        try
        {
            // merge returns the managed copy and leaves the argument detached, so later changes
            // must be made on the returned object to be saved.
            CustomLicFieldValue result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            return result;
        }
        catch (RuntimeException re)
        {
            log.error("merge failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.ICustomLicFieldValueManager#findById(long)
     */
    @Override
    public CustomLicFieldValue findById( long id )
    {
        log.debug("getting CustomLicFieldValue instance with id: " + id);
        try
        {
            // find returns null, not an exception, when no row has this key.
            CustomLicFieldValue instance = entityManager.find(CustomLicFieldValue.class, id);
            log.debug("get successful");
            return instance;
        }
        catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Filters on field.idField and orders by idValue, so the row taken is the one with the lowest
     * value id: if field 7 has values with ids 12 and 30, value 12 is returned.
     */
    @Override
    public CustomLicFieldValue findByFieldId(Long id)
    {
        log.debug("getting CustomLicFieldValue instance with field id: " + id);
        try
        {
            Query query = entityManager.
                    createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue "
                                + "where customLicFieldValue.field.idField = :ID order by customLicFieldValue.idValue");
            // The id is a boxed Long, so null can be bound. A null id compares equal to no field,
            // which ends in null below.
            query.setParameter("ID", id);
            // A field with no value gives null; one with values on several owners gives the first
            // stored.
            List<CustomLicFieldValue> values = query.setMaxResults(1).getResultList();
            // Taking the first element of a list avoids getSingleResult, which would throw when
            // there are no rows or when there is more than one.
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
