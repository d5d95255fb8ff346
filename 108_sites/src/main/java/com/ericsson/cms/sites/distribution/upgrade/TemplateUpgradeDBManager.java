/*
 * Upgrades a distribution template in the workflow database with plain SQL run through Hibernate
 * sessions. createDistirbutionAnnotation is the entry point: it first points every site using the
 * template at the given group, then finds the newest process definition with that name and, unless
 * an action row with the annotation name already exists for it, inserts one. Each helper opens its
 * own session, stores it in the shared session field and closes it in its finally block, so the
 * field only holds the most recent session.
 */
package com.ericsson.cms.sites.distribution.upgrade;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

public class TemplateUpgradeDBManager {

	private static final Logger logger = Logger.getLogger(TemplateUpgradeDBManager.class.getName());
	public static final String name = "annotation-@Category(\"Distribution\")";
	public static final String expression = "@Category(\"Distribution\")";
	/**
	 * Set while the instance is built, so a failing lookup makes construction throw
	 * IllegalStateException.
	 */
	private final SessionFactory sessionFactory = getSessionFactory();
	Session session;

	protected SessionFactory getSessionFactory() {
		try {
		
			return HibernateContext.getContext().getSessionFactory();

		} catch (Exception e) {
			logger.error("Could not get SessionFactory from Application Context", e);
			throw new IllegalStateException("Could not get SessionFactory from Application Context");
		}
	}
	
	/**
	 * Opens a new session on every call and overwrites the field; the caller must close it.
	 */
	public Session getSession() {
		session = this.sessionFactory.openSession();
		return session;
	}
	 
	/**
	 * A failed group update is caught by the generic handler below, so the lookup and insert are
	 * skipped. Failures are printed and never rethrown.
	 */
	public void createDistirbutionAnnotation(String templateName, String groupName)  {
		try {
		if(groupName != null)
			updateDistributionSites(groupName, templateName);
		Long templateId = getProcessDefinition(templateName);
		if(templateId != null)
			if(!isUpgraded(templateId))
				insertAnnotations(templateId);
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when at least one jbpm_action row has the annotation name for this definition, which
	 * keeps repeated upgrades from inserting duplicates.
	 */
	private boolean isUpgraded(long proccessDefId) throws SQLException {
		session = getSession();
		String queryStr = 
				"SELECT id_ FROM  jbpm_action " + 
				"WHERE name_ = ? AND processdefinition_ = ?";
		try {
			SQLQuery query= session.createSQLQuery(queryStr);
			query.setParameter(1, name);
			query.setParameter(2, proccessDefId);
			query.addScalar("id_", StandardBasicTypes.LONG);
		
			@SuppressWarnings("rawtypes")
			List result = query.list();
			if( ( result== null ) || result.isEmpty() )	
				return false;
		}
		catch (Exception e) {
			logger.error("Exception updating group name "+ e);
			// the caller inserts no annotation on an unknown state
			SQLException sqlEx = new SQLException("Exception checking template upgrade");
			sqlEx.initCause(e);
			throw sqlEx;
		}
		finally {
			session.close();
		}
		return true;
	}

	/**
	 * Zero matching rows is not an error. On failure the transaction is rolled back before the
	 * exception is wrapped.
	 */
	private void updateDistributionSites(String groupName, String templateName) {
		session = getSession();
		String queryStr = 
				"update SITES_SITE set associated_group_name=? where dist_template_name=?";
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			SQLQuery query= session.createSQLQuery(queryStr);
			query.setParameter(1, groupName);
			query.setParameter(2, templateName);
			query.executeUpdate();
			tx.commit();
		}
		catch (Exception e) {
			logger.error("Exception updating group name "+ e);
			if(tx != null)
				tx.rollback();
			throw new IllegalStateException("Exception updating group name", e);
		}
		finally {
			session.close();
		}
	}
	
	/**
	 * The original exception is rethrown after rollback.
	 */
	private void insertAnnotations(Long proccessDefId) throws Exception {
			session = getSession();
			String queryStr = 
					"insert into jbpm_action (class, name_, expression_, ispropagationallowed_, isasync_, processdefinition_) " +
					"values ('X', ?, ?, 1, 0,  ?)";
			Transaction tx = null; 
			try{
				tx = session.beginTransaction();
				SQLQuery query= session.createSQLQuery(queryStr);
				query.setParameter(1, name);
				query.setParameter(2, expression);
				query.setParameter(3, proccessDefId);
				query.executeUpdate();
				tx.commit();
			}
			catch(Exception e){
				logger.error("Exception inserting template annotations "+ e);
				if(tx != null)
					tx.rollback();
				throw e;
			}
			finally {
				session.close();
			}
	}
	 

	/**
	 * Upper-casing both sides makes the match case-insensitive, so "myTemplate" finds
	 * "MyTemplate". The loop returns the first id of the newest-first list. An empty result or any
	 * caught exception, including a null name, yields null.
	 */
	private Long getProcessDefinition(String processDefName) throws SQLException {
		session = getSession();
		String queryStr = 
				"SELECT id_ FROM jbpm_processdefinition "+
				"WHERE upper(name_) = ? order by version_ desc";
		try{
			SQLQuery query= session.createSQLQuery(queryStr);
			String upName = processDefName.toUpperCase();
			query.addScalar("id_", StandardBasicTypes.LONG);
	        query.setParameter(1, upName);
			@SuppressWarnings("unchecked")
			List<Long> results = query.list();
			if(results == null)
				return null;
			for(Long id:results) {
				return id;  // latest version comes first
			}
		}
		catch(Exception e){
			logger.error("Exception inserting template annotations "+ e);
		}
		finally {
			session.close();
		}
		return null;
	}

}
