package com.ericsson.cms;

import com.ericsson.cms.scheduler.authorization.SchedulerLicenseManager;
import com.ericsson.cms.scheduler.quartz.QuartzScheduler;

import java.lang.reflect.Field;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * Runs the upgrade program Main or CHT (args[0]) as its own process, its QuartzScheduler given the
 * scheduler licence manager (SchedulerLicenseManager) over the host's licence source, which refuses:
 * the run stops at the scheduler's licence check (Scheduler.start).
 */
public class UpgradeRun {

	public static void main(String[] args) throws Exception {
		org.apache.log4j.BasicConfigurator.configure();
		org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
		org.apache.log4j.Logger.getLogger("org.hibernate").setLevel(org.apache.log4j.Level.WARN);
		HostNaming.install();
		HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
		QuartzScheduler quartz = new QuartzScheduler();
		set(quartz, "schedulerLicenseManager", new SchedulerLicenseManager());
		set(null, Scheduler.class, "quartz", quartz);
		if ("CHT".equals(args[0])) {
			CHT.main(new String[0]);
		} else {
			Main.main(new String[0]);
		}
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
