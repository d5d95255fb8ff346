package com.ericsson.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.hibernate.HibernateUtil;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 7 and 8 of issue 13: the upgrade programs Main (distribution partners to sites, pitch
 * schedules rescheduled) and CHT (north/south merge), each run as its own program from a bin
 * folder whose ../resources holds its merge file, against a schema of the machine's PostgreSQL.
 */
public class UpgradeJobTest {

	private static final String URL = "jdbc:postgresql://localhost:5432/test";

	private static final long DAY = 24L * 3600 * 1000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String schema;

	@Test
	public void partnersBecomeSitesOnceAndAnUnknownPartnerAbortsTheRun() throws Exception {
		start("up13b_main");
		Partner north = partner("North");
		Partner south = partner("South");
		DistributionSite old = distSite("Old");
		LogicalSite group = new LogicalSite();
		group.setName("Group");
		DistributionSchedule future = new DistributionSchedule(north.getContainerContextId(), new Date(System.currentTimeMillis() + 3 * DAY));
		DistributionSchedule past = new DistributionSchedule(north.getContainerContextId(), new Date(System.currentTimeMillis() - DAY));
		save(group, future, past);

		String out = run("Main", "999999=" + old.getId());
		assertTrue(out, out.contains("No distribution partner exists with id: 999999"));
		assertEquals("North", load(Partner.class, north.getId()).getName());
		assertEquals(0, count("select count(*) from TMP_UPGRADE"));

		run("Main", south.getId() + "=" + old.getId());
		DistributionSite made = (DistributionSite) query("from DistributionSite where name = 'North'").get(0);
		assertEquals("SITE_" + made.getId(), load(Partner.class, north.getId()).getName());
		assertEquals("SITE_" + old.getId(), load(Partner.class, south.getId()).getName());
		assertFalse(load(DistributionSite.class, old.getId()).isActive());
		assertEquals(1, query("from Job where name = 'Job for Distribution Schedule: " + future.getId() + "'").size());
		assertEquals(1, query("from Job").size());
		assertEquals(1, query("from Partner where name = 'SITE_" + group.getId() + "'").size());
		assertEquals(1, count("select count(*) from TMP_UPGRADE"));

		long partners = query("from Partner").size();
		out = run("Main", null);
		assertTrue(out, out.contains("Finish record found. Aborting."));
		assertEquals(partners, query("from Partner").size());
	}

	@Test
	public void chtMergesNorthAndSouthUnderALogicalSite() throws Exception {
		start("up13b_cht");
		Partner north = partner("N");
		Partner south = partner("S");
		Partner both = partner("Both");
		DistributionSite northSite = distSite("North site");
		DistributionSite southSite = distSite("South site");
		save(new DistributionSchedule(both.getContainerContextId(), new Date(System.currentTimeMillis() + 2 * DAY)));

		run("CHT", "northPartnerId=" + north.getId() + "\nsouthPartnerId=" + south.getId() + "\nbothPartnerId=" + both.getId()
				+ "\nnorthSiteId=" + northSite.getId() + "\nsouthSiteId=" + southSite.getId());
		LogicalSite logical = (LogicalSite) query("from LogicalSite where name = 'Both'").get(0);
		assertEquals(2, logical.getChildren().size());
		assertEquals("SITE_" + logical.getId(), load(Partner.class, both.getId()).getName());
		assertEquals("SITE_" + northSite.getId(), load(Partner.class, north.getId()).getName());
		assertFalse(load(DistributionSite.class, southSite.getId()).isActive());
		assertEquals(1, query("from Job").size());
		assertEquals(1, count("select count(*) from TMP_UPGRADE"));
	}

	/** a fresh schema, the upgrade's session factory on it (tables made from the mappings) and TMP_UPGRADE */
	private void start(String name) throws Exception {
		schema = name;
		try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
			s.execute("drop schema if exists " + schema + " cascade");
			s.execute("create schema " + schema);
			s.execute("create table " + schema + ".TMP_UPGRADE (VALUE varchar(100))");
		}
		System.setProperty("hibernate.connection.url", URL + "?currentSchema=" + schema);
		System.setProperty("hibernate.default_schema", schema);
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
			T entity = session.get(type, (java.io.Serializable) id);
			assertNotNull(entity);
			return entity;
		}
	}

	private static List<?> query(String hql) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			return session.createQuery(hql).list();
		}
	}

	private static long count(String sql) {
		try (Session session = HibernateUtil.getSessionFactory().openSession()) {
			return ((Number) session.createNativeQuery(sql).uniqueResult()).longValue();
		}
	}

	/** runs the program from tmp/bin with the merge file (none when null) in tmp/resources; its output */
	private String run(String program, String mergeInfo) throws Exception {
		File bin = new File(tmp.getRoot(), "bin");
		File resources = new File(tmp.getRoot(), "resources");
		bin.mkdirs();
		resources.mkdirs();
		File file = new File(resources, "CHT".equals(program) ? "cht_merge.info" : "merge.info");
		file.delete();
		if (mergeInfo != null) {
			Files.write(file.toPath(), mergeInfo.getBytes(StandardCharsets.UTF_8));
		}
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dhibernate.connection.url=" + URL + "?currentSchema=" + schema,
				"-Dhibernate.default_schema=" + schema, UpgradeRun.class.getName(), program).directory(bin)
				.redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertEquals(text, 0, p.waitFor());
		return text;
	}
}
