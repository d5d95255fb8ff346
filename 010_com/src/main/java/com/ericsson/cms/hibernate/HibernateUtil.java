/*
 * Builds one Hibernate SessionFactory on the first call and hands that same instance to every
 * later caller. The mappings come from pmm.cfg.xml on the classpath, and the connection settings
 * from hibernate.* properties.
 */
package com.ericsson.cms.hibernate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The session factory of the upgrade programs (Main, CHT): the title database's mappings
 * (pmm.cfg.xml) over a JDBC connection of hibernate-upgrade.properties, with sessions bound to
 * the calling thread.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration cfg = new Configuration().configure("com/sysavio/watchpoint/pmm/dao/hibernate/pmm.cfg.xml");
			// The datasource and JTA platform are dropped from both the properties and the
			// registry settings, so the factory opens its own JDBC connections under JDBC
			// transactions.
			for (String jta : new String[] { "hibernate.connection.datasource", "hibernate.transaction.jta.platform" }) {
				cfg.getProperties().remove(jta);
				cfg.getStandardServiceRegistryBuilder().getSettings().remove(jta);
			}
			cfg.setProperty("hibernate.current_session_context_class", "thread");
			cfg.setProperty("hibernate.transaction.coordinator_class", "jdbc");
			Properties settings = new Properties();
			try (InputStream in = HibernateUtil.class.getResourceAsStream("/hibernate-upgrade.properties")) {
				settings.load(in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Copied after the file is loaded, so a hibernate.* system property overrides the same
			// key in the file.
			settings.putAll(System.getProperties());
			for (String name : settings.stringPropertyNames()) {
				if (name.startsWith("hibernate.")) {
					cfg.setProperty(name, settings.getProperty(name));
				}
			}
			sessionFactory = cfg.buildSessionFactory();
		}
		return sessionFactory;
	}
}
