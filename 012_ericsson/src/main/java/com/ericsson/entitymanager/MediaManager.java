package com.ericsson.entitymanager;

import com.ericsson.ejb.Media;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IMediaManager;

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
@Local(IMediaManager.class)

/**
 * Media entity persistence manager.Home object for domain model class
 * Media.
 * 
 * 
 */
@SuppressWarnings("unchecked")
/** The media types of the distribution rows (configuration list). */
public class MediaManager implements IMediaManager
{
    private static final Log log = LogFactory.getLog(MediaManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IMediaManager#persist(com.ericsson.ejb.Media)
     */
    @Override
    public void persist(Media transientInstance) throws ContractManagerValidationException
    {
        log.debug("persisting Media instance");
        try
        {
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
     * @see com.ericsson.service.IMediaManager#remove(com.ericsson.ejb.Media)
     */
    @Override
    public void remove(Media persistentInstance)
    {
        log.debug("removing Media instance");
        try
        {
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
     * @see com.ericsson.service.IMediaManager#merge(com.ericsson.ejb.Media)
     */
    @Override
    public Media merge(Media detachedInstance) throws ContractManagerValidationException
    {
        log.debug("merging Media instance");
        try
        {
            // The name check must come before merge so that a rename onto another owner's name is
            // rejected with a validation error.
            isExists(detachedInstance);
            Media result = entityManager.merge(detachedInstance);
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
     * @see com.ericsson.service.IMediaManager#findById(long)
     */
    @Override
    public Media findById(long id)
    {
        log.debug("getting Media instance with id: " + id);
        try
        {
            Media instance = entityManager.find(Media.class, id);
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
     * @see com.ericsson.service.IMediaManager#getAllMedias()
     */
    @Override
    public List<Media> getAllMedias()
    {
        try
        {
            Query query = entityManager.createQuery( "SELECT media from Media media" );
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    private void isExists(Media transientInstance) throws ContractManagerValidationException
    {
        Media existing = findByName(transientInstance.getMediaType());
        // A name match conflicts only when it belongs to a different row: either the incoming
        // instance has no id yet, or the two ids differ. Re-saving a row under its own name is
        // allowed.
        if ((existing != null) && (transientInstance.getIdMedia() == null || existing.getIdMedia().longValue() != transientInstance.getIdMedia().longValue()))
        {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Media type already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IMediaManager#findByName(java.lang.String)
     */
    @Override
    public Media findByName(String name)
    {
        try
        {
            Query query = entityManager.createQuery( "SELECT media from Media media WHERE media.mediaType = :name" );
            query.setParameter("name", name);
            log.debug("get successful");
            try
            {
                // No match gives null after the inner catch. Several matches give
                // NonUniqueResultException, which is logged and rethrown.
                return (Media) query.getSingleResult();
            } catch (NoResultException e) {}
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
        return null;
    }
}
