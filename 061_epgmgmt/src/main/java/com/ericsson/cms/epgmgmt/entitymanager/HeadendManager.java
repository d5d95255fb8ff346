/*
 * Reads and writes Headend entities through a transaction-scoped JPA entity manager and reports
 * row counts for the EPG tables. Named queries fetch all headends or one provider's headends,
 * persist and merge store a single headend, and a JPQL count gives one provider's total.
 * getEpgSummary builds a text report by calling getCount once per table.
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

import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IHeadendManager}.
 * 
 */
public class HeadendManager implements IHeadendManager {
    
    @PersistenceContext(unitName = "epgmanagerjpaunit")
    private EntityManager entityManager;
    
    /**
     * {@inheritDoc}
     */
    @Transactional
    public List<Headend> getAllHeadends() {
    	
    	List<Headend> list = null;
    	list = entityManager.createNamedQuery("Headend.findAll").getResultList();
    	
    	return list;
    }
    
    @Transactional
    public void create(Headend he){        
        // persist expects a new entity; the passed instance itself becomes managed.
        entityManager.persist(he);
    }
    
    @Transactional
    public void update(Headend he){
        // merge copies the state onto a managed instance, so later changes to the passed object
        // are not tracked.
        entityManager.merge(he);
    }
    
    /**
     * Returns the row totals of the headend, lineup, station, schedule and program tables
     * in a single call.
     */
    @Transactional
    public String getEpgSummary(){
        // Runs five separate count queries, one per table, in the order shown.
        StringBuilder builder = new StringBuilder(100);
        builder.append(" Total Headends - " + getCount("HEADEND") + "\n" );
        builder.append(" Total Lineups  - " + getCount("LINEUP") + "\n" );
        builder.append(" Total Stations - " + getCount("STATION") + "\n" );
        builder.append(" Total Schedules - " + getCount("SCHEDULE") + "\n" );
        builder.append(" Total Programs- " + getCount("PROGRAM") + "\n" );        
        return builder.toString();
    }
    
    /**
     * Only the fixed table names from getEpgSummary are passed in, since the name is joined into
     * the SQL text.
     */
    private Long getCount(String tableName){
        Query query = entityManager.createNativeQuery("select count(1) from " + tableName);
        Object result = query.getSingleResult();
        // The Java type of a native count depends on the JDBC driver, so a Long is returned as is
        // and any other result is read as a BigInteger.
        if (result instanceof Long)
            return (Long)result;
        else
            return ((BigInteger)result).longValue();
    }
     
	@Transactional
	public List<Headend> getHeadendsByProviderId(String providerId) {

		List<Headend> headends = null;
		try {
			Query query = entityManager.createNamedQuery("Headend.findByProviderId");
			query.setParameter("providerId", providerId);
			headends = (List<Headend>) query.getResultList();
		} catch (NoResultException etEx) {
			return headends;
		}
		return headends;
	}

    public int getTotalHeadendsCount(String providerId) {
        String queryStr = "SELECT count(*) FROM Headend he WHERE he.headendId.providerId = :PROVIDERID ";
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("PROVIDERID", providerId);
        // A JPQL count always yields a Long, which is then narrowed to int.
        long count = (Long)query.getSingleResult();
        return (int) count;
    }
}
