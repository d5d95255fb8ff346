package com.ericsson.cms;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.scheduler.authorization.ISchedulerLicenseManager;
import com.ericsson.cms.scheduler.quartz.QuartzScheduler;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.lang.reflect.Field;

/**
 * Runs the upgrade program Main or CHT (args[0]) from behind the scheduler's licence check: its
 * QuartzScheduler is given a licence manager that says licensed, and the title database's
 * session factory (QuartzScheduler asks its dialect) is the upgrade's own.
 */
public class UpgradeRun {

	public static void main(String[] args) throws Exception {
		org.apache.log4j.BasicConfigurator.configure();
		org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
		org.apache.log4j.Logger.getLogger("org.hibernate").setLevel(org.apache.log4j.Level.WARN);
		QuartzScheduler quartz = new QuartzScheduler();
		set(quartz, "schedulerLicenseManager", (ISchedulerLicenseManager) () -> true);
		set(null, Scheduler.class, "quartz", quartz);
		set(HibernateContext.getContext(), "sessionFactory", HibernateUtil.getSessionFactory());
		if ("CHT".equals(args[0])) {
			CHT.main(new String[0]);
		} else {
			Main.main(new String[0]);
		}
		// QuartzScheduler starts Quartz a minute after start() on a thread of its own
		System.exit(0);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		set(target, target.getClass(), name, value);
	}

	private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
