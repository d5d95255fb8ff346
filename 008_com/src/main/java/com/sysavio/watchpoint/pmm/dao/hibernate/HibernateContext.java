package com.sysavio.watchpoint.pmm.dao.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Holds the PMM Hibernate session factory, taken from the "sessionFactory" bean of the Spring
 * context that ApplicationContextHelper loaded, and hands out its sessions.
 */
public class HibernateContext {

	private static final Logger logger = Logger.getLogger(HibernateContext.class);

	private static final HibernateContext context = new HibernateContext();

	private SessionFactory sessionFactory;

	private HibernateContext() {
	}

	public static HibernateContext getContext() {
		return context;
	}

	/**
	 * Takes the session factory from the loaded Spring context.
	 */
	public synchronized void initializeContext() {
		ApplicationContextHelper helper = ApplicationContextHelper.getInstance();
		if (helper == null) {
			throw new IllegalStateException("The metadata manager Spring context is not loaded");
		}
		sessionFactory = helper.getSessionFactory();
		logger.debug("Hibernate context initialized");
	}

	/**
	 * Forgets the session factory; the Spring context that owns it closes it.
	 */
	public synchronized void closeContext() {
		sessionFactory = null;
	}

	public SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			initializeContext();
		}
		return sessionFactory;
	}

	/**
	 * @return the session bound to the current transaction
	 */
	public Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}

	/**
	 * @return a new session, which the caller closes
	 */
	public Session openSession() {
		return getSessionFactory().openSession();
	}
}
