/*
 * Reads and writes the site dependency graph, stored as JSON text with a version number in row
 * id=1 of sites_dependencies, using native SQL through the current Hibernate session. get returns
 * the text and version; update writes a new graph only if the caller's version still matches the
 * stored one.
 */
package com.ericsson.cms.sites.dependency;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;

public class SitesDependencyDao {
	
	private static final Logger logger = Logger.getLogger(SitesDependencyDao.class.getName());
	
	protected static Session getSession() {
        // Uses the session bound to the current context, opening a new one only when none is
        // bound.
        Session session = HibernateContext.getContext().getCurrentSession();
        if (session == null) {
            session = HibernateContext.getContext().getSessionFactory().openSession();
        }
        return session;
    }

	
	@Transactional
	public static SitesGraphResult get() {
		
		SitesGraphResult sitesGraph = new SitesGraphResult();
		logger.debug("get Sites Dependency");
        try {
        	Session session = getSession();
        	
        	Query query = session
                    .createSQLQuery("SELECT sitesgraph,version FROM sites_dependencies where id=1")
            		.addScalar("sitesgraph", Hibernate.STRING)
            		.addScalar("version", Hibernate.LONG);            		
		
            		List result = query.list();
            		// Only the first row is used; an empty result makes get(0) throw
            		// IndexOutOfBoundsException, which is logged and rethrown like any
            		// RuntimeException.
            		Object[] rows = (Object[])result.get(0);
        	
        	Object sitesgraph = rows[0];
        	Object version = rows[1];
        	
        	sitesGraph.setSitesGraph(sitesgraph.toString());
        	// The version goes through its string form, so whatever numeric type the driver
        	// returns becomes a Long.
        	sitesGraph.setVersion(Long.valueOf(version.toString()));
        	
        	logger.debug("get successful sitesGraph :" + sitesGraph.getSitesGraph());
        	return sitesGraph;
        } catch (RuntimeException re) {
            logger.error("get failed", re);
            throw re;
        }
		
		
	}
	
	@Transactional
	public static void update(String sitesGraph, Long version) {
		
		logger.debug("update Sites Dependency sitesGraph :" + sitesGraph);
		try {
        	Session session = getSession();
        	
        	// Optimistic check: given version 7, the row is written and becomes version 8 only if
        	// it still holds 7; if another writer has already moved it on, no row matches.
        	Query query = session.createSQLQuery("update sites_dependencies set sitesgraph = cast( :sitesGraph AS json) , version= :newVersion WHERE version= :version AND id=1")
	    	 .setString("sitesGraph", sitesGraph)
	    	 .setLong("newVersion", version + 1)
	    	 .setLong("version", version);
		
			int result = query.executeUpdate();
			// A version mismatch is only logged, and the caller gets no exception or return value
			// saying the write was skipped.
			if (result <=0)
			{
				logger.info("no update happened because of version mismatch.");
			}
			logger.debug("update successful sitesGraph :" + sitesGraph);
        } catch (RuntimeException re) {
            logger.error("update failed", re);
            throw re;
        }
			
	}

}
