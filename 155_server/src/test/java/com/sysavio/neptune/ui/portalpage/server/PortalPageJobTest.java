/*
 * setUp starts Jetty on a free local port with one context at /. The test resources' web/
 * directory is its resource base, served by a servlet named default, while every path under
 * /portal/ goes to the RPC dispatcher. The dispatcher forwards GETs to the servlet named default,
 * so the host page and module scripts still come from web/portal/. For the RPC call, the test
 * looks up the strong name of a compiled policy that lists ServerTime and names it in the payload.
 */
package com.sysavio.neptune.ui.portalpage.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Portal page job: the web app serves the host page at /portal/ and the compiled portal module under
 * /portal/portalpage/; an RPC call the page makes (the toolkit's server time) goes through the portal's
 * RPC servlet, with the serialization policy of the compiled module, to its NeptuneRemoteService.
 */
public class PortalPageJobTest {

	private Server jetty;
	private String base;

	@Before
	public void setUp() throws Exception {
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		// Sessions are enabled because the dispatcher asks each call for its session.
		ServletContextHandler web = new ServletContextHandler(ServletContextHandler.SESSIONS);
		web.setContextPath("/");
		web.setResourceBase(getClass().getClassLoader().getResource("web/").toExternalForm());
		// The holder name default matters: the dispatcher looks this servlet up by that name to
		// serve files.
		web.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
		// The longer prefix wins over /, so everything under /portal/ reaches the dispatcher,
		// including page GETs that it passes on.
		web.addServlet(new ServletHolder(NeptuneRemoteServiceDispatcher.class), "/portal/*");
		web.setWelcomeFiles(new String[] { "index.html" });
		jetty.setHandler(web);
		jetty.start();
		// The connector was given no port. getLocalPort returns the one it bound once the server
		// has started.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@After
	public void tearDown() throws Exception {
		jetty.stop();
	}

	@Test
	public void portalPageLoadsAndItsRpcCallReachesTheService() throws Exception {
		// The bare /portal/ path is answered with the welcome file index.html.
		assertTrue(get("/portal/").contains("portalpage/portalpage.nocache.js"));
		assertTrue(get("/portal/portalpage/portalpage.nocache.js").length() > 0);

		// The payload names this policy so the server can serialize the ServerTime result with it.
		String policy = policyOf("com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime");
		assertNotNull(policy);
		HttpURLConnection call = (HttpURLConnection) new URL(base + "/portal/portalpage/service/serverTimeService")
				.openConnection();
		call.setDoOutput(true);
		call.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
		call.setRequestProperty("X-GWT-Permutation", "HostedMode");
		call.setRequestProperty("X-GWT-Module-Base", base + "/portal/portalpage/");
		try (OutputStream out = call.getOutputStream()) {
			// Same payload shape as a compiled client sends: version 7, flags 0, four strings,
			// references 1 to 4 and zero parameters.
			out.write(("7|0|4|" + base + "/portal/portalpage/|" + policy + "|"
					+ "com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService"
					+ "|getCurrentTime|1|2|3|4|0|").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, call.getResponseCode());
		String answer = read(call.getInputStream());
		assertTrue(answer, answer.startsWith("//OK"));
		// The reply holds the ServerTime type signature, which shows that the result object was
		// serialized.
		assertTrue(answer, answer.contains("servertime.internal.ServerTime/"));
	}

	/** The strong name of the compiled module's serialization policy that lists the type. */
	private static String policyOf(String type) throws Exception {
		// Converting the URI to a File works only while the module directory is a plain directory,
		// not inside a jar.
		File module = new File(PortalPageJobTest.class.getClassLoader().getResource("web/portal/portalpage/").toURI());
		// The first matching policy file wins, and listFiles gives no order.
		for (File f : module.listFiles()) {
			if (f.getName().endsWith(".gwt.rpc")
					&& new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(type)) {
				// Strips the .gwt.rpc suffix, leaving the strong name.
				return f.getName().substring(0, f.getName().length() - ".gwt.rpc".length());
			}
		}
		// Null when no policy lists the type, which the test's assertNotNull catches.
		return null;
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// The path is the assertion message, so a failure shows which URL did not answer 200.
		assertEquals(path, 200, c.getResponseCode());
		return read(c.getInputStream());
	}

	private static String read(InputStream in) {
		// The \A delimiter makes the whole stream a single token. An empty stream has no token,
		// hence the empty string.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
