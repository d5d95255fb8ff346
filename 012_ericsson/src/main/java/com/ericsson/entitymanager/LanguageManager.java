package com.ericsson.entitymanager;

import com.ericsson.ejb.Language;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ILanguageManager;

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
@Local(ILanguageManager.class)

/**
 * Language entity persistence manager.Home object for domain model class
 * Language.
 * 
 * 
 */
@SuppressWarnings("unchecked")
/** The languages of the licence details (configuration list). */
public class LanguageManager implements ILanguageManager
{
    private static final Log log = LogFactory.getLog(LanguageManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILanguageManager#persist(com.ericsson.ejb.Language)
     */
    @Override
    public void persist(Language transientInstance) throws ContractManagerValidationException
    {
        log.debug("persisting Language instance");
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
     * @see com.ericsson.service.ILanguageManager#remove(com.ericsson.ejb.Language)
     */
    @Override
    public void remove(Language persistentInstance)
    {
        log.debug("removing Language instance");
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
     * @see com.ericsson.service.ILanguageManager#merge(com.ericsson.ejb.Language)
     */
    @Override
    public Language merge(Language detachedInstance) throws ContractManagerValidationException
    {
        log.debug("merging Language instance");
        try
        {
            // The name check must come before merge so that a rename onto another owner's name is
            // rejected with a validation error.
            isExists(detachedInstance);
            Language result = entityManager.merge(detachedInstance);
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
     * @see com.ericsson.service.ILanguageManager#findById(long)
     */
    @Override
    public Language findById(long id)
    {
        log.debug("getting Language instance with id: " + id);
        try
        {
            Language instance = entityManager.find(Language.class, id);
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
     * @see com.ericsson.service.ILanguageManager#getAllLanguages()
     */
    @Override
    public List<Language> getAllLanguages()
    {
        try
        {
            Query query = entityManager.createQuery( "SELECT lang from Language lang" );
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    private void isExists(Language transientInstance) throws ContractManagerValidationException
    {
        Language existing = findByName(transientInstance.getLanguage());
        // A name match conflicts only when it belongs to a different row: either the incoming
        // instance has no id yet, or the two ids differ. Re-saving a row under its own name is
        // allowed.
        if ((existing != null) && (transientInstance.getIdLanguage() == null || existing.getIdLanguage().longValue() != transientInstance.getIdLanguage().longValue()))
        {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Language already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILanguageManager#findByName(java.lang.String)
     */
    @Override
    public Language findByName(String name)
    {
        try
        {
            Query query = entityManager.createQuery( "SELECT lang from Language lang WHERE lang.language = :name" );
            query.setParameter("name", name);
            log.debug("get successful");
            try
            {
                // No match gives null after the inner catch. Several matches give
                // NonUniqueResultException, which is logged and rethrown.
                return (Language) query.getSingleResult();
            } catch (NoResultException e) {}
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
        return null;
    }
}
