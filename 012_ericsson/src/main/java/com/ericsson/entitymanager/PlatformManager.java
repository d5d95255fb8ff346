/*
 * Manages Platform entities, whose name is held in the description field. Besides persist, merge,
 * remove and lookups by id, name or all, it serves paged, sorted listing and a total count. For
 * those it describes the platform entity in a SearchCriteria and lets QueryBuilder generate the
 * JPQL text. persist and merge first call isExists so that no two platforms share a description; a
 * clash raises ContractManagerValidationException before any write.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Platform;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IPlatformManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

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
@Local(IPlatformManager.class)

/**
 * Platform entity persistence manager.Home object for domain model class
 * Platform.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class PlatformManager implements IPlatformManager
{
    private static final Log log = LogFactory.getLog(PlatformManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IPlatformManager#persist(com.ericsson.ejb.Platform)
     */
    public void persist(Platform transientInstance) throws ContractManagerValidationException
    {
        log.debug("persisting Platform instance");
        try
        {
            // isExists runs first, so a duplicate description aborts before anything is persisted.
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
     * @see com.ericsson.service.IPlatformManager#remove(com.ericsson.ejb.Platform)
     */
    public void remove(Platform persistentInstance)
    {
        log.debug("removing Platform instance");
        try
        {
            // remove expects a managed instance; any runtime failure is logged and rethrown.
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
     * @see com.ericsson.service.IPlatformManager#merge(com.ericsson.ejb.Platform)
     */
    public Platform merge(Platform detachedInstance) throws ContractManagerValidationException
    {
        log.debug("merging Platform instance");
        try
        {
            // An instance that keeps its own id may keep its description, but another platform's
            // description is refused.
            isExists(detachedInstance);
            Platform result = entityManager.merge(detachedInstance);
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
     * @see com.ericsson.service.IPlatformManager#findById(long)
     */
    public Platform findById(long id)
    {
        log.debug("getting Platform instance with id: " + id);
        try
        {
            Platform instance = entityManager.find(Platform.class, id);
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
     * @see com.ericsson.service.IPlatformManager#getAllPlatforms()
     */
    public List<Platform> getAllPlatforms()
    {
        try
        {
            // No ordering clause, so rows come back in whatever order the database returns.
            Query query = entityManager.createQuery("SELECT platform from Platform platform");
            List<Platform> platforms = query.getResultList();
            log.debug("get successful");
            return platforms;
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
     * @see com.ericsson.service.IPlatformManager#getPlatforms(int, int, java.lang.String, boolean)
     */
    public List<Platform> getPlatforms(int start, int length, String sortProperty, boolean isAscending) {
    	
    	// Builds the search description handed to QueryBuilder: one entity with the alias
    	// platform, optionally carrying a single sort parameter.
    	SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("platform",Platform.class,"platform");
		
		// Ascending is the default; isAscending false switches to descending.
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if(!isAscending)
			sortOrder = SortingOrder.DESCENDING;
		// A null sortProperty adds no sort parameter at all. "name" in any letter case maps to the
		// description field, where the platform name lives, and other values pass through as field
		// names. Example: "Name" sorts by description, while "idPlatform" sorts by idPlatform.
		if(sortProperty != null) {
			sortProperty = sortProperty.equalsIgnoreCase("name")?"description":sortProperty;
			e.addParameter(new SortParameter(sortProperty, sortOrder));
		}
		criteria.addParameter(e);
		// Paging is recorded in the criteria and is also applied directly on the query below.
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);
		
		String s = getQuery(criteria);
		Query query = this.entityManager.createQuery(s);  
		query.setFirstResult(start);
		// A length of 0 means no limit, because 0 becomes Integer.MAX_VALUE. Example: start 20
		// with length 10 returns rows 21 to 30 of the sorted result.
		query.setMaxResults(criteria.getRecordsCount() == 0?Integer.MAX_VALUE:criteria.getRecordsCount());
		List<Platform> platforms = query.getResultList();
        log.debug("get successful");
        return platforms;
        
    }
    
    /**
     * Produces the listing query text from a fresh QueryBuilder on each call.
     */
    private String getQuery( SearchCriteria criteria )
    {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }
    
    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IPlatformManager#count()
     */
    public int count() {
    	// Counts all platforms with no filter, using the count query that QueryBuilder builds from
    	// the same entity description getPlatforms uses.
    	int count = 0;
    	SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("platform",Platform.class,"platform");
		
		criteria.addParameter(e);
		
		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		
		Query query = this.entityManager.createQuery(s);     
		// The count query yields a Long; the cast to int keeps the exact value only up to
		// Integer.MAX_VALUE.
		long countRes = (Long)query.getSingleResult();
    	count = (int)countRes ;    	
    	return count;
    }
    
    /**
     * Same uniqueness rule as the other managers, keyed on description. Example: stored "Web" with
     * id 2; a new "Web" fails, "Web" with id 2 passes, and "Web" with id 4 fails.
     */
    private void isExists(Platform transientInstance) throws ContractManagerValidationException
    {
        Platform existing = findByName(transientInstance.getDescription());
        if ((existing != null) && (transientInstance.getIdPlatform() == null || existing.getIdPlatform().longValue() != transientInstance.getIdPlatform().longValue()))
        {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Platform already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.IPlatformManager#findByName(java.lang.String)
     */
    @Override
    public Platform findByName(String name)
    {
        try
        {
            // Looks the platform up by exact match on description, which is where its name is
            // stored.
            Query query = entityManager.createQuery( "SELECT platform from Platform platform WHERE platform.description = :name" );
            query.setParameter("name", name);
            log.debug("get successful");
            try
            {
                // No match returns null via the empty catch; several matches throw
                // NonUniqueResultException, which is logged and rethrown below.
                return (Platform) query.getSingleResult();
            } catch (NoResultException e) {}
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
        return null;
    }
}
