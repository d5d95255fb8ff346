/*
 * Reads and writes the single sites_dependencies row with id=1, which holds the site graph as JSON
 * text and a version counter, using native SQL on a Hibernate session. get returns both values in
 * a SitesGraphResult, and update writes a new graph only when the stored version matches the one
 * passed in. Both methods get their session through getSession.
 */
package com.ericsson.cms.sites.dependency;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

public class SitesDependencyDao {
	private static final Logger logger = Logger
			.getLogger(SitesDependencyDao.class.getName());

	/**
	 * Uses the session bound to the current context and opens a new one from the factory only when
	 * none is bound.
	 */
	protected static Session getSession() {
		// open a session based on current context
		Session session = HibernateContext.getContext().getCurrentSession();
		if (session == null) {
			session = HibernateContext.getContext().getSessionFactory()
					.openSession();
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
					.createSQLQuery(
							"SELECT sitesgraph,version FROM sites_dependencies where id=1")
					.addScalar("sitesgraph", StandardBasicTypes.STRING)
					.addScalar("version", StandardBasicTypes.LONG);
			List<?> list;
			list = query.list();
			// If no row with id=1 exists, list.get(0) throws IndexOutOfBoundsException, which the
			// catch block logs and rethrows.
			Object[] rows = (Object[]) list.get(0);
			Object sitesGraphString = rows[0];
			Object versionLong = rows[1];
			sitesGraph.setSitesGraph(sitesGraphString.toString());
			// Going through toString and Long.valueOf turns whatever numeric type the driver
			// returns into a Long.
			sitesGraph.setVersion(Long.valueOf(versionLong
					.toString()));
			logger.debug("get successful sitesGraph :"
					+ sitesGraph.getSitesGraph());
			return sitesGraph;
		} catch (RuntimeException re) {
			logger.error("get failed", re);
			throw re;
		}
	}

	@Transactional
	public static long update(String sitesGraph, Long version) {
		logger.debug("update Sites Dependency sitesGraph :" + sitesGraph);
		try {
			Session session = getSession();
			// The WHERE clause on version makes this an optimistic update: a row whose version
			// differs from the given value is left unchanged. A write stores the next version, so a
			// second writer holding the same version changes nothing.
			long newVersion = version + 1;
			Query query = session
					.createSQLQuery(
							"update sites_dependencies set sitesgraph = cast( :sitesGraph AS json) , version= :newVersion WHERE version= :version AND id=1")
					.setString("sitesGraph", sitesGraph)
					.setLong("newVersion", newVersion)
					.setLong("version", version);
			int rows = query.executeUpdate();
			// Zero rows means the stored version differs from the one given, for example version 7
			// passed while the row already holds 8; this is only logged, and 8 is still returned.
			if (rows <= 0) {
				logger.info("no update happened because of version mismatch.");
			}
			logger.debug("update successful sitesGraph :" + sitesGraph);
			return newVersion;
		} catch (RuntimeException re) {
			logger.error("update failed", re);
			throw re;
		}
	}
}
