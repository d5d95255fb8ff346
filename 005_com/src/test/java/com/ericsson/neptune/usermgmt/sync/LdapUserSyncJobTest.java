/*
 * Builds the whole sync path in one process: an in-memory LDAP directory holding bob, a temp
 * product folder with the directory settings file, a PostgreSQL schema built by Hibernate, a
 * one-member Hazelcast cluster for the JAAS service, and an appender that records the user
 * activity log. setUp wires the directory beans by hand. The one test creates, updates and deletes
 * bob and checks each step's activity entry in order. tearDown undoes setUp's registrations.
 */
package com.ericsson.neptune.usermgmt.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.postgresql.ds.PGSimpleDataSource;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.jaas.JBossJAASService;
import com.ericsson.neptune.usermgmt.ad.AdContextFactory;
import com.ericsson.neptune.usermgmt.ad.AdPropertiesCache;
import com.ericsson.neptune.usermgmt.ad.AdPropertiesReader;
import com.ericsson.neptune.usermgmt.ad.AdUserManager;
import com.ericsson.neptune.usermgmt.ad.model.UserConverter;
import com.ericsson.neptune.usermgmt.audit.ActivityLogAuditManager;
import com.ericsson.neptune.usermgmt.audit.ExternalUserAuditor;
import com.ericsson.neptune.usermgmt.sync.scan.factory.LDAPUserScanWorkerFactory;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.RoleManager;
import com.sysavio.neptune.usermgmt.service.UserManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import stubs.jboss.HostNaming;

/**
 * User management job: users of an Active Directory (an in-memory LDAP server that, as AD does, takes
 * "user@domain" binds) are synchronized into the CMS users with their directory roles, each change is
 * audited in the user activity log, a changed user makes the JAAS service flush the authentication cache
 * over the cluster topic, and the change scan deletes a user the directory no longer has.
 */
public class LdapUserSyncJobTest {

	/**
	 * The schema name is spliced into the JDBC URL and into the DROP/CREATE statements, so it must
	 * stay a plain SQL identifier.
	 */
	private static final String SCHEMA = "ldap_user_sync_job";

	/** Counts the flushes of the server's JAAS authentication cache. */
	public interface JaasCacheMBean {
		void flushAuthenticationCache(String securityDomain);
	}

	/**
	 * JMX accepts JaasCache as a standard MBean because it implements an interface with its own
	 * name plus MBean. The flush is counted on a latch of one, so the first flush opens it and
	 * later flushes change nothing.
	 */
	public static class JaasCache implements JaasCacheMBean {
		final CountDownLatch flushed = new CountDownLatch(1);

		@Override
		public void flushAuthenticationCache(String securityDomain) {
			flushed.countDown();
		}
	}

	/**
	 * Gives each test a new folder, deleted afterwards, which serves as the product directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private InMemoryDirectoryServer ldap;
	private PGSimpleDataSource ds;
	private EntityManagerFactory emf;
	private EntityManager em;
	private HazelcastInstance hazelcast;
	private JBossJAASService jaas;
	private final JaasCache jaasCache = new JaasCache();
	private final ObjectName jaasName = new ObjectName("jboss.security:service=JaasSecurityManager");
	private final List<String> activities = new ArrayList<String>();
	/**
	 * Keeps every rendered message in logging order, so the test can read the activity entries by
	 * index.
	 */
	private final AppenderSkeleton activityLog = new AppenderSkeleton() {
		@Override
		protected void append(LoggingEvent event) {
			activities.add(event.getRenderedMessage());
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	};
	private UserManager userManager;
	private AdUserManager adUserManager;
	private UserConverter converter;
	private ExternalUserAuditor auditor;

	/**
	 * Declares Exception because the ObjectName field initializer can throw a checked exception.
	 */
	public LdapUserSyncJobTest() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// With no schema, the server accepts the entries and attributes below, memberOf among
		// them, without checking them against object classes.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, which getListenPort reads back for the
		// directory URL.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		config.addAdditionalBindCredentials("cn=svc,dc=example,dc=com", "svcpw");
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				String upn = request.getRequest().getBindDN();
				if (upn.endsWith("@example.com")) {
					request.setRequest(new SimpleBindRequest("cn=" + upn.substring(0, upn.indexOf('@')) + ",dc=example,dc=com",
							request.getRequest().getPassword().getValue()));
				}
			}
		});
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: cn=Users,dc=example,dc=com", "objectClass: container", "cn: Users");
		// bob's memberOf names the operator group, and the test expects him to get the operator
		// role from it.
		ldap.add("dn: cn=bob,cn=Users,dc=example,dc=com", "objectClass: person", "cn: bob", "givenName: Bob",
				"sn: Builder", "mail: bob@example.com", "memberOf: cn=operator,cn=Groups,dc=example,dc=com");
		ldap.startListening();

		File conf = new File(folder.getRoot(), "conf/neptune");
		conf.mkdirs();
		Properties ad = new Properties();
		ad.setProperty("ad.url", "ldap://127.0.0.1:" + ldap.getListenPort());
		ad.setProperty("ad.defaultDomain", "example.com");
		ad.setProperty("ad.username", "svc");
		ad.setProperty("ad.password", "svcpw");
		ad.setProperty("ad.search.baseDN", "cn=Users");
		ad.setProperty("ad.search.filter", "objectClass=person");
		ad.setProperty("ad.user.dn", "cn={0},cn=Users");
		ad.setProperty("ad.user.username", "cn");
		ad.setProperty("ad.user.firstname", "givenName");
		ad.setProperty("ad.user.lastname", "sn");
		ad.setProperty("ad.user.email", "mail");
		ad.setProperty("ad.user.roles", "memberOf");
		// The file gets the name the reader itself uses and goes under conf/neptune in the temp
		// folder.
		try (FileWriter out = new FileWriter(new File(conf, AdPropertiesReader.CONFIG_FILE_NAME))) {
			ad.store(out, null);
		}
		System.setProperty("com.sysavio.cms.product.dir", folder.getRoot().getPath());

		ds = new PGSimpleDataSource();
		ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		ds.setUser("postgres");
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			// Dropping first clears whatever a failed earlier run left behind, so CREATE SCHEMA
			// cannot fail on an existing schema.
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", ds);
		props.put("hibernate.default_schema", SCHEMA);
		// create makes Hibernate build the persistence unit's tables inside that schema.
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory("NeptuneRealm", props);
		em = emf.createEntityManager();
		// The transaction stays open for the whole test and is rolled back in tearDown. flush
		// writes the operator role, so beans using this entity manager can find it.
		em.getTransaction().begin();
		em.persist(new Role("operator", "Operators"));
		em.flush();

		Config hz = new Config("ldap-user-sync-job");
		hz.setProperty("hazelcast.phone.home.enabled", "false");
		// With multicast off this instance cannot join other members on the network, so it forms a
		// cluster of one.
		hz.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		hazelcast = Hazelcast.newHazelcastInstance(hz);
		jaas = new JBossJAASService();
		jaas.setHazelcastInstance(hazelcast);
		jaas.start();
		// Registered under jaasName in the platform MBean server, so a cache flush sent to that
		// name counts down jaasCache's latch.
		ManagementFactory.getPlatformMBeanServer().registerMBean(jaasCache, jaasName);
		HostNaming.install();
		HostNaming.bind("cms/JBossJAASService/local", jaas);
		Logger.getLogger("UserActivityLog").addAppender(activityLog);

		// The managers get the test's entity manager through inject, so they see the
		// unflushed-to-commit role and write into the open transaction.
		userManager = inject(new UserManager());
		AdPropertiesReader reader = new AdPropertiesReader();
		AdPropertiesCache cache = new AdPropertiesCache();
		cache.setAdPropertiesReader(reader);
		// Order matters: each init runs only after its dependency is set, the cache after its
		// reader and the context factory after its cache.
		cache.init();
		AdContextFactory contexts = new AdContextFactory();
		contexts.setAdPropertiesCache(cache);
		contexts.init();
		converter = new UserConverter();
		converter.setAdPropertiesReader(reader);
		converter.setRoleManager(inject(new RoleManager()));
		converter.init();
		adUserManager = new AdUserManager();
		adUserManager.setAdContextFactory(contexts);
		adUserManager.setAdPropertiesCache(cache);
		adUserManager.setUserConverter(converter);
		auditor = new ExternalUserAuditor();
		auditor.setPropertyNames(Arrays.asList("firstName", "lastName", "email"));
		auditor.setObjectMapper(new ObjectMapper());
	}

	/**
	 * Sets the private field named em by reflection. getDeclaredField looks only at the bean's own
	 * class, so a bean that inherits its em field throws NoSuchFieldException.
	 */
	private <T> T inject(T bean) throws Exception {
		Field field = bean.getClass().getDeclaredField("em");
		field.setAccessible(true);
		field.set(bean, em);
		return bean;
	}

	@After
	public void tearDown() throws Exception {
		Logger.getLogger("UserActivityLog").removeAppender(activityLog);
		HostNaming.unbind("cms/JBossJAASService/local");
		// Unregistering lets the next setUp register the same name again; otherwise registration
		// fails because the name is already taken.
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(jaasName);
		// The JAAS service stops before the Hazelcast instance it uses is shut down.
		jaas.stop();
		hazelcast.shutdown();
		em.getTransaction().rollback();
		em.close();
		emf.close();
		ldap.shutDown(true);
		try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Test
	public void directoryUsersAreSyncedAuditedAndScanned() throws Exception {
		LDAPUserSychronzier sync = new LDAPUserSychronzier();
		sync.setAdUserManager(adUserManager);
		sync.setUserManager(userManager);
		sync.setUserConverter(converter);
		sync.setAuditManager(new ActivityLogAuditManager());
		sync.setUserAuditor(auditor);
		sync.setRequestStore(ThreadLocalRequestStore.getInstance());

		// The first sync creates bob. The asserts check that sn and the operator membership
		// carried over and that the creation is the first activity entry.
		sync.simpleSyncUser("bob");
		User bob = userManager.getUser("bob");
		assertTrue(bob.isExternallyAuthenticated());
		assertEquals("Builder", bob.getLastName());
		assertEquals("operator", bob.getRoles().iterator().next().getName());
		assertTrue(activities.toString(), activities.get(0).startsWith("system | CREATE ExternalUser | succeeded | bob:"));

		// Changing bob's mail in the directory and syncing again produces an update, the second
		// activity entry, which holds the new address.
		ldap.modify("cn=bob,cn=Users,dc=example,dc=com",
				new Modification(ModificationType.REPLACE, "mail", "robert@example.com"));
		sync.simpleSyncUser("bob");
		assertEquals("robert@example.com", userManager.getUser("bob").getEmail());
		assertTrue(activities.toString(), activities.get(1).contains("UPDATE ExternalUser")
				&& activities.get(1).contains("robert@example.com"));
		// The flush travels over the Hazelcast topic and may arrive later, so the test waits up to
		// 10 seconds for the latch instead of checking once.
		assertTrue("JAAS cache flushed over the topic", jaasCache.flushed.await(10, TimeUnit.SECONDS));

		// bob leaves the directory. The scan over the external users runs on this thread through
		// run(), so his deletion and the third activity entry can be checked right after.
		ldap.delete("cn=bob,cn=Users,dc=example,dc=com");
		LDAPUserScanWorkerFactory scan = new LDAPUserScanWorkerFactory();
		scan.setAdUserManager(adUserManager);
		scan.setUserManager(userManager);
		scan.setUserConverter(converter);
		scan.setAuditManager(new ActivityLogAuditManager());
		scan.setUserAuditor(auditor);
		scan.createWorker(userManager.getExternalUsers()).run();
		assertNull(userManager.getUser("bob"));
		assertTrue(activities.toString(), activities.get(2).contains("DELETE ExternalUser | succeeded | bob:"));
	}
}
