package com.sysavio.watchpoint.pmm.dao.hibernate;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ApplicationContextHelper {
	private ApplicationContext context;
	private static ApplicationContextHelper instance;

	public ApplicationContextHelper(final String[] contextConfigFiles) {
		// If loading the configuration throws, this helper does not become the shared instance.
		this.context = new ClassPathXmlApplicationContext(contextConfigFiles);
		// The most recently constructed helper becomes the shared instance
		synchronized (ApplicationContextHelper.class) {
			ApplicationContextHelper.instance = this;
		}
	}

	/**
	 * Returns null until the first helper is constructed.
	 */
	public static synchronized ApplicationContextHelper getInstance() {
		return instance;
	}

	/**
	 * Returns the shared helper, loading the given configuration files first if none is loaded
	 * yet.
	 */
	public static synchronized ApplicationContextHelper getInstance(final String[] contextConfigFiles) {
		if (instance == null || instance.context == null) {
			new ApplicationContextHelper(contextConfigFiles);
		}
		return instance;
	}

	public ApplicationContext getContext() {
		return this.context;
	}

	public SessionFactory getSessionFactory() {
		return (SessionFactory)this.context.getBean("sessionFactory");
	}
}
