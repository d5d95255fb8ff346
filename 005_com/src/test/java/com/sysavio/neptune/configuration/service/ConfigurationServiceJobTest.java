/*
 * Runs the configuration service against a settings file written once to a temp install folder and
 * against a database unit started once for the class. Each test gets its own entity manager with
 * an open transaction that is rolled back afterwards. Because of this, a value saved in one test,
 * such as retries 7, never reaches another test, which still reads the default 3. The HTTP test
 * serves the service through an embedded Jetty and reaches it with the settings client.
 */
package com.sysavio.neptune.configuration.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ericsson.neptune.configuration.settings.client.NeptuneClient;
import com.ericsson.neptune.configuration.settings.client.NeptuneServiceLocator;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.sysavio.neptune.licensing.LicensePropertyServlet;
import com.sysavio.neptune.validation.SettingValidationException;

import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;
import stubs.jboss.NeptuneLicenseManager;

/**
 * Settings job through the configuration service: a component's settings are read with their defaults,
 * changed (stored in PostgreSQL db "test"), the group's change listener is told, and invalid values are
 * refused with their messages.
 */
public class ConfigurationServiceJobTest {

	private static final String SCHEMA = "neptune_config_job";

	/**
	 * Static and a class rule, so a single folder holds the settings file for every test in the
	 * class.
	 */
	@ClassRule
	public static TemporaryFolder installDir = new TemporaryFolder();

	private static TestUnit unit;
	private static EntityManagerFactory emf;
	private EntityManager em;
	private ConfigurationService service;

	/** The change listener named by the test group. */
	public static class Listener implements INeptuneSettingChangeListener {
		/**
		 * Static because the test never creates the listener itself; the group names the class.
		 * The test reads from this field the last settings the listener received, and the value
		 * survives from one test to the next.
		 */
		static Map<String, String> last;

		@Override
		public void settingsChanged(Map<String, String> settings) {
			last = settings;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		File settingsDir = installDir.newFolder("conf", "settings");
		// Group transfer: retries is a required integer from 0 to 10 with default 3, host is a
		// string with default localhost, and compress is a boolean with no default.
		String xml = "<Settings><SettingGroup path='transfer'><DisplayName lang='en'>Transfer</DisplayName>"
				+ "<ChangeSettingsNotificationClass>" + Listener.class.getName() + "</ChangeSettingsNotificationClass>"
				+ "<Integer name='retries' required='true'><DisplayName lang='en'>Retries</DisplayName>"
				+ "<HelpText lang='en'>Number of retries</HelpText><DefaultValue>3</DefaultValue>"
				+ "<MinimumValue>0</MinimumValue><MaximumValue>10</MaximumValue></Integer>"
				+ "<String name='host'><DisplayName lang='en'>Host</DisplayName><HelpText lang='en'>Host</HelpText>"
				+ "<DefaultValue>localhost</DefaultValue></String>"
				+ "<Boolean name='compress'><DisplayName lang='en'>Compress</DisplayName><HelpText lang='en'>Compress</HelpText>"
				+ "</Boolean>"
				+ "</SettingGroup></Settings>";
		Files.write(new File(settingsDir, "transfer.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Points the product directory at the folder that holds conf/settings.
		System.setProperty(ConfigurationService.PRODUCT_DIR_PROPERTY, installDir.getRoot().getPath());

		unit = TestUnit.start("NeptuneRealm", SCHEMA);
		emf = unit.emf();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		unit.stop();
		// Clearing the property keeps the temp folder, which the class rule deletes, out of later
		// test classes.
		System.clearProperty(ConfigurationService.PRODUCT_DIR_PROPERTY);
	}

	@Before
	public void openService() throws Exception {
		em = emf.createEntityManager();
		em.getTransaction().begin();
		service = new ConfigurationService();
		// Sets the service's private em field, so it reads and writes inside this test's
		// transaction.
		Field field = ConfigurationService.class.getDeclaredField("em");
		field.setAccessible(true);
		field.set(service, em);
	}

	@After
	public void closeService() {
		// Rolling back undoes every save in the test, so the next test starts again from the
		// file's defaults.
		em.getTransaction().rollback();
		em.close();
	}

	@Test
	public void settingIsReadChangedAndListenerTold() throws Exception {
		// Nothing is stored yet, so retries reads as the file's default of 3.
		assertEquals("3", service.getProperties("transfer").get("retries"));

		Map<String, String> values = new HashMap<String, String>();
		values.put("retries", "7");
		service.saveSettings("transfer", values);

		Map<String, String> now = service.getProperties("transfer");
		assertEquals("7", now.get("retries"));
		assertEquals("localhost", now.get("host"));
		// The listener received the same map the service now returns, with retries 7 and the
		// default host.
		assertEquals(now, Listener.last);
		assertTrue(service.getPropertiesAsJSON("transfer").contains("\"retries\":\"7\""));
	}

	@Test
	public void invalidValuesAreRefusedWithMessages() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		// 11 is above the maximum of 10, and colour is not a setting of the group; both errors
		// come back in a single exception.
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
		// The refused save stored nothing, so retries still reads 3.
		assertEquals("3", service.getProperties("transfer").get("retries"));
	}

	@Test
	public void booleanSettingTakesTrueOrFalseOnly() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("retries", "3");
		values.put("compress", "yes");
		try {
			service.saveSettings("transfer", values);
			fail("a value that is no boolean must be refused");
		} catch (SettingValidationException e) {
			String json = e.getValidationErrorsAsJSON();
			assertTrue(json, json.contains("Compress must be a valid boolean value."));
		}
		// False with a capital F is accepted and stored as written, unlike yes.
		values.put("compress", "False");
		service.saveSettings("transfer", values);
		assertEquals("False", service.getProperties("transfer").get("compress"));
	}

	@Test
	public void componentReadsAndChangesASettingThroughTheSettingsService() throws Exception {
		Server jetty = new Server();
		// No port is set, so Jetty takes a free one when it starts; getLocalPort reads it
		// afterwards.
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler web = new ServletContextHandler();
		web.addServlet(SettingsServlet.class, "/cms/services/settings/*");
		web.addServlet(LicensePropertyServlet.class, "/cms/services/license/properties/*");
		jetty.setHandler(web);
		jetty.start();
		HostNaming.install();
		// Binds this test's service, whose entity manager holds the test transaction, so saves
		// made over HTTP are rolled back with it.
		HostNaming.bind("cms/ConfigurationService/local", service);
		HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
		try {
			Properties where = new Properties();
			where.setProperty(NeptuneServiceLocator.HOST, "127.0.0.1");
			where.setProperty(NeptuneServiceLocator.HTTP_PORT, String.valueOf(connector.getLocalPort()));
			// The settings client finds the server through these locator properties.
			NeptuneServiceLocator.setProp(where);
			NeptuneSettingsProvider settings = new NeptuneSettingsProvider();
			settings.saveSingleSetting("transfer", "retries", "5");
			assertEquals("5", settings.getProperties("transfer").get("retries"));
			try {
				settings.saveSingleSetting("transfer", "retries", "11");
				fail("an invalid value must be refused");
			} catch (IllegalStateException e) {
				// The client reports the refusal as an IllegalStateException whose cause mentions
				// the 400 answer.
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("answered 400"));
			}
			assertEquals("a refused licence holds no property", "null", new NeptuneClient<Object>(
					NeptuneClient.Route.LICENSE_PROPERTY, new String[] { "EPGManager" }).getResponseAsString());
		} finally {
			// Unbinding, resetting the locator and stopping Jetty in finally means a failed
			// assertion cannot leave them behind for other tests.
			HostNaming.unbind("cms/LicenseManager/local");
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
