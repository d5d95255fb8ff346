/*
 * Checks two upgrade programs against a freshly recreated PostgreSQL schema. Each is first run as
 * a child JVM that must exit 0, print the scheduler licence error and leave partners, sites and
 * TMP_UPGRADE untouched; then the steps past that check are called directly inside one
 * current-session transaction, and their effects are read back. start must run before any entity
 * is saved, because it drops the schema, points Hibernate at it through system properties and
 * discards the cached session factory. The helpers each open their own session, so reads after a
 * commit see committed rows.
 */
package com.ericsson.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upgrade programs Main (distribution partners to sites, pitch
 * schedules rescheduled) and CHT (north/south merge), each run as its own program from a bin
 * folder whose ../resources holds its merge file, against a schema of the machine's PostgreSQL.
 * Both start the scheduler first, whose licence check the licence source refuses, so a run
 * changes nothing; the steps behind the check are run here on their own, in one transaction as
 * the programs run them.
 */
public class UpgradeJobTest {

	/**
	 * A local database named test; start appends currentSchema, so each test's tables live in
	 * their own schema.
	 */
	private static final String URL = "jdbc:postgresql://localhost:5432/test";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by start and reused by run to pass the same schema to the child JVM.
	 */
	private String schema;

	@Test
	public void theUpgradesStopAtTheSchedulerLicenceCheck() throws Exception {
		// up13b_main is dropped and recreated here, so rows left by another test using the same
		// name do not remain.
		start("up13b_main");
		Partner north = partner("North");
		DistributionSite old = distSite("Old");

		// The merge file maps partner id to site id, e.g. partner 1 and site 2 give "1=2".
		String out = run("Main", north.getId() + "=" + old.getId());
		assertTrue(out, out.contains("Exception occurred getting Scheduler License"));
		// CHT reads key=value lines; every partner key gets the same partner and both site keys
		// the same site, which is enough because the run must stop before using them.
		out = run("CHT", "northPartnerId=" + north.getId() + "\nsouthPartnerId=" + north.getId() + "\nbothPartnerId="
				+ north.getId() + "\nnorthSiteId=" + old.getId() + "\nsouthSiteId=" + old.getId());
		assertTrue(out, out.contains("Exception occurred getting Scheduler License"));
		// Reloaded in fresh sessions, so these read what the database holds after both child runs.
		assertEquals("North", load(Partner.class, north.getId()).getName());
		assertTrue(load(DistributionSite.class, old.getId()).isActive());
		// Zero here, against one after Util.addFinishRecord in the next test, shows neither run
		// got that far.
		assertEquals(0, count("select count(*) from TMP_UPGRADE"));
	}

	@Test
	public void behindTheCheckPartnersBecomeSitesOnce() throws Exception {
		start("up13b_main");
		Partner north = partner("North");
		DistributionSite old = distSite("Old");
		LogicalSite group = new LogicalSite();
		group.setName("Group");
		save(group);

		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// Preconditions on the fresh schema: no finish record, no partner with an unused id, and a
		// free name is derived from "Old" by suffix, e.g. "Old" taken gives "Old 1".
		assertFalse(Util.hasFinishRecord());
		assertFalse(PartnerManager.isDistPartnerExistWithId(999999));
		assertEquals("Old 1", SiteManager.findNonExistingSiteName("Old"));
		// a mapped partner takes the site over; a logical site gets a partner of its own
		SiteManager.inactivateDistSite(old.getId());
		// No save call follows the rename; the assertion after commit expects it to persist when
		// the current session flushes.
		Partner merged = PartnerManager.getDistPartner(north.getId());
		merged.setName("SITE_" + old.getId());
		// Given the logical site's id, the query after commit expects exactly one partner named
		// SITE_ plus that id.
		PartnerManager.createDistPartner(group.getId());
		Util.addFinishRecord();
		session.getTransaction().commit();

		assertEquals("SITE_" + old.getId(), load(Partner.class, north.getId()).getName());
		assertFalse(load(DistributionSite.class, old.getId()).isActive());
		// Exactly one, so a second partner made for the same group would fail here.
		assertEquals(1, query("from Partner where name = 'SITE_" + group.getId() + "'").size());
		assertEquals(1, count("select count(*) from TMP_UPGRADE"));
	}

	@Test
	public void behindTheCheckChtMergesNorthAndSouthUnderALogicalSite() throws Exception {
		start("up13b_cht");
		Partner both = partner("Both");
		DistributionSite northSite = distSite("North site");
		DistributionSite southSite = distSite("South site");

		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// The method is private, hence getDeclaredMethod and setAccessible; invoking on null works
		// only because it is static.
		Method upgrade = CHT.class.getDeclaredMethod("upgradeToNewLogicalSite", long.class, DistributionSite[].class);
		upgrade.setAccessible(true);
		// Sites are reloaded through SiteManager inside the transaction rather than passing the
		// detached objects saved earlier.
		upgrade.invoke(null, both.getId(), new DistributionSite[] { SiteManager.getDistSite(northSite.getId()),
				SiteManager.getDistSite(southSite.getId()) });
		session.getTransaction().commit();

		// Expects a logical site named after the partner, holding both distribution sites as
		// children, with the partner renamed to SITE_ plus its id.
		LogicalSite logical = (LogicalSite) query("from LogicalSite where name = 'Both'").get(0);
		assertEquals(2, logical.getChildren().size());
		assertEquals("SITE_" + logical.getId(), load(Partner.class, both.getId()).getName());
	}

	/** a fresh schema, the upgrade's session factory on it (tables made from the mappings) and TMP_UPGRADE */
	private void start(String name) throws Exception {
		schema = name;
		// Connects straight over JDBC, outside Hibernate, to drop and recreate the schema; cascade
		// removes tables left by an earlier run.
		try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
			s.execute("drop schema if exists " + schema + " cascade");
			s.execute("create schema " + schema);
			// Read back only by count() through native SQL.
			s.execute("create table " + schema + ".TMP_UPGRADE (VALUE varchar(100))");
		}
		// These must be set before the session factory is next built, which is why the cached one
		// is cleared below.
		System.setProperty("hibernate.connection.url", URL + "?currentSchema=" + schema);
		System.setProperty("hibernate.default_schema", schema);
		// HibernateUtil keeps the factory in a private static field; closing it and nulling the
		// field stops the next getSessionFactory call from reusing the factory bound to the
		// previous schema.
		Field factory = HibernateUtil.class.getDeclaredField("sessionFactory");
		factory.setAccessible(true);
		if (factory.get(null) != null) {
			HibernateUtil.getSessionFactory().close();
			factory.set(null, null);
		}
	}

	private static Partner partner(String name) {
		Partner partner = new Partner();
		partner.setName(name);
		partner.setType(PartnerType.DISTRIBUTION);
		partner.setIsActive(true);
		save(partner);
		return partner;
	}

	private static DistributionSite distSite(String name) {
		DistributionSite site = new DistributionSite();
		site.setName(name);
		site.setActive(true);
		site.setDistributionOption(DistributionOption.IMMEDIATE);
		save(site);
		return site;
	}

	/**
	 * Opens its own session and transaction per call, so the entities come back with generated ids
	 * but detached.
	 */
	private static void save(Object... entities) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			session.beginTransaction();
			for (Object entity : entities) {
				session.save(entity);
			}
			session.getTransaction().commit();
		}
	}

	private static <T> T load(Class<T> type, Object id) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			// The cast meets Session.get's Serializable id parameter; a missing row fails the test
			// through assertNotNull.
			T entity = session.get(type, (java.io.Serializable) id);
			assertNotNull(entity);
			return entity;
		}
	}

	private static List<?> query(String hql) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			// Each call opens and closes its own session, so the returned entities are detached.
			return session.createQuery(hql).list();
		}
	}

	private static long count(String sql) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			// Native SQL counts come back as some Number subtype, so the value is read through
			// Number.longValue.
			return ((Number) session.createNativeQuery(sql).uniqueResult()).longValue();
		}
	}

	/** runs the program from tmp/bin with the merge file (none when null) in tmp/resources; its output */
	private String run(String program, String mergeInfo) throws Exception {
		File bin = new File(tmp.getRoot(), "bin");
		File resources = new File(tmp.getRoot(), "resources");
		bin.mkdirs();
		resources.mkdirs();
		// CHT reads cht_merge.info and the other program merge.info, both in ../resources relative
		// to the bin working directory.
		File file = new File(resources, "CHT".equals(program) ? "cht_merge.info" : "merge.info");
		// Deleting first means a null mergeInfo leaves no file from an earlier run.
		file.delete();
		if (mergeInfo != null) {
			Files.write(file.toPath(), mergeInfo.getBytes(StandardCharsets.UTF_8));
		}
		// Runs the test's own JVM and classpath with UpgradeRun as the entry point, bin as the
		// working directory and the schema passed as system properties.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dhibernate.connection.url=" + URL + "?currentSchema=" + schema,
				"-Dhibernate.default_schema=" + schema, UpgradeRun.class.getName(), program).directory(bin)
				.redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// stderr is merged into stdout, so reading this one stream to its end keeps the child from
		// blocking on a full pipe.
		try (InputStream in = p.getInputStream()) {
			byte[] b = new byte[8192];
			// Copies until read returns -1 at end of stream.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// The exit code must be 0 even though the licence check failed; the output is the
		// assertion message, so a failure shows it.
		assertEquals(text, 0, p.waitFor());
		return text;
	}
}
