package com.sysavio.neptune.configuration.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.postgresql.ds.PGSimpleDataSource;

import com.ericsson.neptune.configuration.settings.client.NeptuneServiceLocator;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.sysavio.neptune.validation.SettingValidationException;

import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import stubs.jboss.HostNaming;

/**
 * Settings job through the configuration service: a component's settings are read with their defaults,
 * changed (stored in PostgreSQL db "test"), the group's change listener is told, and invalid values are
 * refused with their messages.
 */
public class ConfigurationServiceJobTest {

	private static final String SCHEMA = "neptune_config_job";

	@ClassRule
	public static TemporaryFolder installDir = new TemporaryFolder();

	private static PGSimpleDataSource dataSource;
	private static EntityManagerFactory emf;
	private EntityManager em;
	private ConfigurationService service;

	/** The change listener named by the test group. */
	public static class Listener implements INeptuneSettingChangeListener {
		static Map<String, String> last;

		@Override
		public void settingsChanged(Map<String, String> settings) {
			last = settings;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		File settingsDir = installDir.newFolder("conf", "settings");
		String xml = "<Settings><SettingGroup path='transfer'><DisplayName lang='en'>Transfer</DisplayName>"
				+ "<ChangeSettingsNotificationClass>" + Listener.class.getName() + "</ChangeSettingsNotificationClass>"
				+ "<Integer name='retries' required='true'><DisplayName lang='en'>Retries</DisplayName>"
				+ "<HelpText lang='en'>Number of retries</HelpText><DefaultValue>3</DefaultValue>"
				+ "<MinimumValue>0</MinimumValue><MaximumValue>10</MaximumValue></Integer>"
				+ "<String name='host'><DisplayName lang='en'>Host</DisplayName><HelpText lang='en'>Host</HelpText>"
				+ "<DefaultValue>localhost</DefaultValue></String>"
				+ "</SettingGroup></Settings>";
		Files.write(new File(settingsDir, "transfer.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		System.setProperty(ConfigurationService.PRODUCT_DIR_PROPERTY, installDir.getRoot().getPath());

		dataSource = new PGSimpleDataSource();
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		dataSource.setUser("postgres");
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("javax.persistence.nonJtaDataSource", dataSource);
		props.put("hibernate.default_schema", SCHEMA);
		// a fresh schema: sequences of other schemas must not count as existing
		props.put("hibernate.hbm2ddl.auto", "create");
		emf = Persistence.createEntityManagerFactory("NeptuneRealm", props);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		emf.close();
		System.clearProperty(ConfigurationService.PRODUCT_DIR_PROPERTY);
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Before
	public void openService() throws Exception {
		em = emf.createEntityManager();
		em.getTransaction().begin();
		service = new ConfigurationService();
		Field field = ConfigurationService.class.getDeclaredField("em");
		field.setAccessible(true);
		field.set(service, em);
	}

	@After
	public void closeService() {
		em.getTransaction().rollback();
		em.close();
	}

	@Test
	public void settingIsReadChangedAndListenerTold() throws Exception {
		assertEquals("3", service.getProperties("transfer").get("retries"));

		Map<String, String> values = new HashMap<String, String>();
		values.put("retries", "7");
		service.saveSettings("transfer", values);

		Map<String, String> now = service.getProperties("transfer");
		assertEquals("7", now.get("retries"));
		assertEquals("localhost", now.get("host"));
		assertEquals(now, Listener.last);
		assertTrue(service.getPropertiesAsJSON("transfer").contains("\"retries\":\"7\""));
	}

	@Test
	public void invalidValuesAreRefusedWithMessages() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("retries", "11");
		values.put("colour", "red");
		try {
			service.saveSettings("transfer", values);
			fail("invalid values must be refused");
		} catch (SettingValidationException e) {
			String json = e.getValidationErrorsAsJSON();
			assertTrue(json, json.contains("Retries must be less than or equal to 10"));
			assertTrue(json, json.contains("Setting colour does not belong to the Transfer component"));
		}
		assertEquals("3", service.getProperties("transfer").get("retries"));
	}

	@Test
	public void componentReadsAndChangesASettingThroughTheSettingsService() throws Exception {
		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler web = new ServletContextHandler();
		web.addServlet(SettingsServlet.class, "/cms/services/settings/*");
		jetty.setHandler(web);
		jetty.start();
		HostNaming.install();
		HostNaming.bind("cms/ConfigurationService/local", service);
		try {
			Properties where = new Properties();
			where.setProperty(NeptuneServiceLocator.HOST, "127.0.0.1");
			where.setProperty(NeptuneServiceLocator.HTTP_PORT, String.valueOf(connector.getLocalPort()));
			NeptuneServiceLocator.setProp(where);
			NeptuneSettingsProvider settings = new NeptuneSettingsProvider();
			settings.saveSingleSetting("transfer", "retries", "5");
			assertEquals("5", settings.getProperties("transfer").get("retries"));
			try {
				settings.saveSingleSetting("transfer", "retries", "11");
				fail("an invalid value must be refused");
			} catch (IllegalStateException e) {
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("answered 400"));
			}
		} finally {
			HostNaming.unbind("cms/ConfigurationService/local");
			NeptuneServiceLocator.setProp(null);
			jetty.stop();
		}
	}

	@Test
	public void licenceIsNotValidWhenTheLicenceSourceRefuses() {
		assertFalse(service.getProductInfo().isLicenseValid());
	}
}
