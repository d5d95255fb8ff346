package com.sysavio.workflow.dao;

import com.sysavio.workflow.dao.hibernate.HibernateUtil;

/**
 * This class opens and closes the hibernate connection when Workflow
 * component is loaded and unloaded.
 */
public class Activator {

	/**
	 * init method which is invoked when the service starts it's initialization.
	 */
	public void start() {
		// Run once when the component loads so that data access is available afterwards.
		HibernateUtil.initialize();
	}

	/**
	 * close method which is invoked when the service is stopped.
	 */
	public void stop() {
		// Must pair with start; data access is unavailable after this runs.
		HibernateUtil.close();
	}

}
