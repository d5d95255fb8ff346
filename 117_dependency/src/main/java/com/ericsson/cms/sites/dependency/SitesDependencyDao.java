/*
 * Reads and writes the one sites_dependencies row with id 1, which holds the graph as JSON text
 * plus a version number. Both methods use native SQL on the current Hibernate session, or on a
 * newly opened one when none is current. The update is optimistic: it changes the row only while
 * its stored version still equals the given one, and then raises it by one.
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

    protected static Session getSession()
    {
        Session session = HibernateContext.getContext().getCurrentSession();
        if(session == null)
            session = HibernateContext.getContext().getSessionFactory().openSession();
        return session;
    }
    /**
     * Return sitesgraph string and version inside SitesGraphResult from sites_dependencies table
     * @return SitesGraphResult
     */
    @Transactional
    public static SitesGraphResult get(){
    	SitesGraphResult sitesGraph = new SitesGraphResult();
		logger.debug("get Sites Dependency");
		try {
			Session session = SitesDependencyDao.getSession();
			Query qry  = session.createSQLQuery("SELECT sitesgraph,version FROM sites_dependencies where id=1")
	        		.addScalar("sitesgraph",Hibernate.STRING)
	        		.addScalar("version",Hibernate.LONG);
			@SuppressWarnings("unchecked")
			List<Object[]> resultSet = qry.list();
			// Assumes the row exists. An empty result makes get(0) throw
			// IndexOutOfBoundsException, and a null column makes toString throw. Both are logged
			// and rethrown below.
			Object sitesgraph = resultSet.get(0)[0];
			Object version = resultSet.get(0)[1];
			sitesGraph.setSitesGraph(sitesgraph.toString());
			sitesGraph.setVersion(Long.valueOf(version.toString()));
			logger.debug("get successful sitesGraph :"+sitesGraph.getSitesGraph());
		}catch(RuntimeException re){
			logger.error("get failed", re);
		    throw re;
		}

		return sitesGraph;
    }
    /**
     * Update sites_dependencies table
     * @param sitesGraph string
     * @param version
     */
    @Transactional
    public static void update(String sitesGraph, Long version){
		logger.debug("update Sites Dependency sitesGraph :"+sitesGraph);
		try {
			Session session = SitesDependencyDao.getSession();
			// For version 4, the row is written only if it still holds version 4, and its version
			// becomes 5. A null version throws when unboxed for version + 1. The text is cast to
			// json by the database.
			Query qry  = session.createSQLQuery("update sites_dependencies set sitesgraph = cast( :sitesGraph AS json) , version= :newVersion WHERE version= :version AND id=1")
					.setString("sitesGraph", sitesGraph)
					.setLong("newVersion", version + 1)
					.setLong("version", version);
			int rowsAffected = qry.executeUpdate();
			// Zero rows means the stored version had already moved on, or there is no row with id
			// 1. This is only logged, and the method returns normally either way.
			if(rowsAffected <= 0)
				logger.info("no update happened because of version mismatch.");

			logger.debug("update successful sitesGraph :"+sitesGraph);

		}catch(RuntimeException re){
			logger.error("update failed", re);
		    throw re;
		}
	}

}
