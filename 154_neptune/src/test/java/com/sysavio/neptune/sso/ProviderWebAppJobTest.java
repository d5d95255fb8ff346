/*
 * Runs the real provider web app in embedded Jetty against a PostgreSQL schema that holds two
 * users, alice and dave, with the same password. The class setup binds the data source in a naming
 * stub under java:/neptune/datasource, points the product folder at an empty temporary folder, and
 * then starts Jetty on a free port. Tests drive it over HTTP with open, which never follows
 * redirects, so each step of the login and authorize flow is read from a Location header. A new
 * CookieManager before each test stands in for a fresh browser session.
 */
package com.sysavio.neptune.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.postgresql.ds.PGSimpleDataSource;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.ericsson.neptune.security.authprovider.TokenInfo;

import stubs.jboss.HostNaming;

/**
 * SSO provider web app job: its Spring context (provider-servlet.xml) serves the login page, logs a user
 * in against the users in PostgreSQL, issues an access token to a component by the implicit grant and
 * validates it at /oauth/validate; a user who failed too often is locked out even with the right password.
 */
public class ProviderWebAppJobTest {

	private static final String SCHEMA = "sso_provider_webapp_job";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

	@ClassRule
	public static TemporaryFolder productDir = new TemporaryFolder();
	private static PGSimpleDataSource dataSource;
	private static Server jetty;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		dataSource = new PGSimpleDataSource();
		// With currentSchema set, unqualified table names on these connections resolve to the test
		// schema.
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
		dataSource.setUser("postgres");
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			st.execute("CREATE SCHEMA " + SCHEMA);
			// Columns are inserted by position below, so the value order in the INSERT must match
			// USERNAME, PASSWORD, EXTERNALKEY, ACTIVE.
			st.execute("CREATE TABLE " + SCHEMA + ".CMS_USER (USERNAME VARCHAR(255), PASSWORD VARCHAR(255),"
					+ " EXTERNALKEY VARCHAR(255), ACTIVE INT)");
			// Both users share one hash; dave is kept for the lock-out test so that his failures
			// cannot lock alice out of the token test.
			String hash = PasswordUtil.encryptPassword("s3cret");
			st.execute("INSERT INTO " + SCHEMA + ".CMS_USER VALUES ('alice', '" + hash + "', NULL, 1), ('dave', '" + hash
					+ "', NULL, 1)");
		}
		// The product folder is empty; productInfoAnswersWithoutASignIn relies on it holding no
		// product.properties.
		System.setProperty(PRODUCT_DIR, productDir.getRoot().getPath());
		// The naming stub is installed before the bind, and the stop method unbinds the same name.
		HostNaming.install();
		HostNaming.bind("java:/neptune/datasource", dataSource);

		jetty = new Server();
		// No port is set, so Jetty picks a free one on start; base is built from getLocalPort only
		// after start.
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		WebAppContext web = new WebAppContext();
		web.setContextPath("/provider");
		URL webXml = ProviderWebAppJobTest.class.getResource("/provider/WEB-INF/web.xml");
		// Resolving ".." against .../provider/WEB-INF/web.xml gives .../provider/, so the folder
		// above WEB-INF becomes the web app's resource root.
		web.setResourceBase(new URL(webXml, "..").toExternalForm());
		web.setDescriptor(webXml.toExternalForm());
		// Classes are looked up in the test's class path first, so the web app and the test share
		// classes such as PasswordUtil.
		web.setParentLoaderPriority(true);
		// A failure while the context starts is thrown from jetty.start, so the class setup fails
		// instead of leaving an unavailable app.
		web.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(web);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		System.clearProperty(PRODUCT_DIR);
		HostNaming.unbind("java:/neptune/datasource");
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
		}
	}

	@Before
	public void newBrowser() {
		CookieHandler.setDefault(new CookieManager());
	}

	static HttpURLConnection open(String url, String form) throws Exception {
		// Relative paths get base in front; absolute URLs, such as Location values, are used as
		// given.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Asking for the status code sends the request and reads the answer, so the headers can be
		// read after open returns.
		conn.getResponseCode();
		return conn;
	}

	/**
	 * getInputStream throws for error status codes, so body works only on successful answers.
	 */
	private static String body(HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String authorizeUrl() throws Exception {
		// The redirect_uri is URL-encoded because it is itself a value inside the query.
		return "/provider/oauth/authorize?client_id=epg&response_type=token&scope=read&redirect_uri="
				+ URLEncoder.encode("http://localhost/epg/", "UTF-8");
	}

	private static String login(String user, String password) throws Exception {
		return open("/provider/j_spring_security_check", "j_username=" + user + "&j_password=" + password)
				.getHeaderField("Location");
	}

	@Test
	public void componentGetsATokenForItsLoggedInUser() throws Exception {
		String page = body(open("/provider/login?redirect_uri=x", null));
		assertTrue(page, page.contains("j_username"));

		String toLogin = open(authorizeUrl(), null).getHeaderField("Location");
		assertTrue(toLogin, toLogin.endsWith("/provider/login"));

		String back = login("alice", "s3cret");
		assertTrue(back, back.contains("/provider/oauth/authorize?"));

		String redirect = open(back, null).getHeaderField("Location");
		assertTrue(redirect, redirect.startsWith("http://localhost/epg/?access_token="));
		// The regex keeps what follows access_token= up to the next & or the end:
		// "...?access_token=abc&token_type=bearer" gives "abc".
		String token = redirect.replaceAll(".*access_token=([^&]*).*", "$1");

		String json = body(open("/provider/oauth/validate?access_token=" + token, null));
		TokenInfo info = TokenInfo.parse(json);
		assertTrue(json, info.isValid());
		assertEquals("alice", info.getUser_name());
		assertEquals("epg", info.getClient_id());
	}

	@Test
	public void userIsLockedOutAfterTooManyFailedLogins() throws Exception {
		// Three wrong passwords are sent, each after its own authorize request in the same
		// session.
		for (int i = 0; i < 3; i++) {
			open(authorizeUrl(), null);
			assertTrue(login("dave", "wrong").endsWith("/provider/login?authentication_error=true"));
		}
		open(authorizeUrl(), null);
		// Even the right password is refused now, so three failures are enough to lock dave out.
		assertTrue(login("dave", "s3cret").endsWith("/provider/login?authentication_error=true"));
	}

	@Test
	public void productInfoAnswersWithoutASignIn() throws Exception {
		// the product folder holds no product.properties: both keys, without values
		String json = body(open("/provider/oauth/product_info", null));
		// Only the two keys are checked, because their values are absent here; the request carries
		// no sign-in, since this test starts with a fresh cookie manager.
		assertTrue(json, json.contains("\"product.title\"") && json.contains("\"product.version\""));
	}
}
