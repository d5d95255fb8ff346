/*
 * Provides create, update and list operations for headends and builds a text summary of row counts
 * across five tables. Counts come from native SQL, whose numeric result type is normalised to a
 * long, except for the provider-filtered headend count, which uses JPQL and returns an int.
 * Provider ids arrive as strings and are parsed to Long before binding.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;

import java.math.BigInteger;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * HeadendManager implements basic CRUD operations for the Headend entity.
 * 
 */
public class HeadendManager implements IHeadendManager {

	private static Logger logger = LoggerFactory.getLogger(HeadendManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit")
	private EntityManager entityManager;

	/** {@inheritDoc} */
	@Override
	@Transactional
	public List<Headend> getAllHeadends() {
		return entityManager.createNamedQuery("Headend.findAll")
				.getResultList();
	}

	/** {@inheritDoc} */
	@Override
	@Transactional
	public void create(Headend he) {
		entityManager.persist(he);
	}

	/** {@inheritDoc} */
	@Override
	@Transactional
	public void update(Headend he) {
		entityManager.merge(he);
	}

	/**{@inheritDoc} */
	@Override
	@Transactional
	public String getEpgSummary() {
	    
	    // Five lines are appended, one per table, each ending in a newline.
	    StringBuilder builder = new StringBuilder(100);
	    
	    builder.append(" Total Headends - " + getCount("HEADEND") + "\n");
	    builder.append(" Total Lineups  - " + getCount("LINEUP") + "\n");
	    builder.append(" Total Stations - " + getCount("STATION") + "\n");
        builder.append(" Total Schedules - " + getCount("SCHEDULE") + "\n");
        builder.append(" Total Programs- " + getCount("PROGRAM") + "\n");

	    return builder.toString();
	}
	
	/**
	 * The table name is formatted straight into the SQL text, so only the fixed names passed by
	 * getEpgSummary are used.
	 */
	private Long getCount(String tableName) {
	    
        Query query = entityManager.createNativeQuery(String.format("select count(1) from %s", tableName));
        
        Object result = query.getSingleResult();
        // A native count can come back as Long or BigInteger depending on the driver; both are
        // turned into a Long.
        if(result instanceof Long) {
            return (Long)result;
        } else {
            return ((BigInteger)result).longValue();
        }
	}
	
	@Transactional
	public List<Headend> getHeadendsByProviderId(String providerId){
	    
	    List<Headend> headends = null;
	    
	    try{
	        Query query = entityManager.createNamedQuery("Headend.findByProviderId");
	        // A non-numeric provider id throws NumberFormatException here, which the
	        // NoResultException handler does not catch.
	        query.setParameter("providerId", Long.valueOf(providerId));
	        headends = (List<Headend>)query.getResultList();	        
	    }catch(NoResultException etEx){
	        logger.debug(etEx.getMessage(), etEx);
	    }

	    // Stays null only when NoResultException was caught; otherwise this is the list returned
	    // by the query.
	    return headends;
	}
	
	@Override
	public int getTotalHeadendsCount(String providerId) {
	    // JPQL against the entity, filtering on the provider part of the headend's embedded key; a
	    // JPQL count comes back as Long.
	    final String queryStr = "SELECT count(*) FROM Headend he WHERE he.headendId.providerId = :PROVIDERID ";
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("PROVIDERID", Long.valueOf(providerId));
        
        long count = (Long)query.getSingleResult();
        
        // The long count is narrowed to int for the interface's return type.
        return (int)count;
	}
}
