/*
 * Each test starts a JDK HttpServer on a free port whose /api handler records every request URI
 * and answers by matching the URI. It returns a two-item template list for the Distribution
 * category, one template with groups and variables for id 7, and a process page for any processes
 * query. Anything else gets status 500. The API URL system property points the client at this
 * server during the test and is cleared after it, before the server stops. Tests check both the
 * decoded results and the exact request URIs in order, so query encoding and parameter order are
 * part of what is verified.
 */
package com.sysavio.workflow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.sites.core.ResourceAndTemplateUtils;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.api.model.process.ProcessStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The API client against a small HTTP server standing in for the workflow server's REST API.
 */
public class WorkflowApiClientTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The category branch uses startsWith so that count and other parameters may follow, while
		// the id 7 branch needs an exact match; a resources query for id 99 falls through to the
		// 500 answer.
		server.createContext("/api", exchange -> {
			String uri = exchange.getRequestURI().toString();
			requests.add(uri);
			String body;
			int status = 200;
			if (uri.startsWith("/api/templates?category=Distribution")) {
				body = "{\"total\":2,\"items\":[{\"id\":\"7\",\"name\":\"Deliver\"},{\"id\":\"8\",\"name\":\"Other\"}]}";
			} else if (uri.equals("/api/templates?id=7")) {
				body = "{\"total\":1,\"items\":[{\"id\":\"7\",\"name\":\"Deliver\",\"groups\":[{\"id\":3,\"name\":\"FTP\"},"
						+ "{\"id\":4,\"name\":\"Aspera\"}],\"variables\":[{\"name\":\"siteId\",\"required\":true}]}]}";
			} else if (uri.startsWith("/api/processes")) {
				// The page holds one item but total 41, so the asserted total must come from the
				// field rather than the item count; the extra "unknown" field must not make
				// parsing fail.
				body = "{\"total\":41,\"items\":[{\"id\":\"12\",\"status\":\"RUNNING\",\"startDate\":0}],\"unknown\":1}";
			} else {
				status = 500;
				body = "{}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count after UTF-8 encoding, which is what the stream
			// then writes.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// The base URL ends in a slash, and the recorded URIs show paths joined to it as
		// /api/templates and /api/processes.
		System.setProperty(API.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
	}

	@After
	public void stopServer() {
		System.clearProperty(API.URL_PROPERTY);
		server.stop(0);
	}

	/** The sites' template lookup: list the distribution templates, then read the match by id. */
	@Test
	public void groupNamesOfATemplateComeFromTheTemplateReadById() {
		// The name "deliver" matches the template named "Deliver" from the category list, so the
		// match ignores case. The group names, in listed order, come from the second request by id
		// 7.
		assertEquals(Arrays.asList("FTP", "Aspera"), ResourceAndTemplateUtils.getAllGroupNamesByTemplate("deliver"));
		assertEquals(Arrays.asList("/api/templates?category=Distribution&count=100", "/api/templates?id=7"), requests);
	}

	@Test
	public void processQueryIsSentInOrderAndTotalIsRead() throws IOException {
		Processes request = new API.Builder().build().processes();
		request.query().providerId("a,b,").status(ProcessStatus.ERROR, ProcessStatus.QUEUED).sortBy("start").count(5);
		ProcessListResponse response = request.execute();
		// Commas inside values are encoded as %2C, the two statuses are joined by one comma, the
		// trailing comma of "a,b," is kept, and parameters appear in the order they were set.
		assertEquals("/api/processes?providerId=a%2Cb%2C&status=ERROR%2CQUEUED&sortBy=start&count=5", requests.get(0));
		assertEquals(41, response.getTotal());
		assertEquals("12", response.getItems().get(0).getId());
		// startDate 0 in the JSON becomes a Date at epoch millisecond 0.
		assertEquals(0L, response.getItems().get(0).getStartDate().getTime());
	}

	@Test
	public void anAnswerOtherThanOkFails() {
		Resources request = new API.Builder().build().resources();
		request.query().id("99");
		try {
			request.execute();
			fail("expected IOException");
		} catch (IOException e) {
			// The IOException's message must carry the status code 500, and it is also used as the
			// assertion message.
			assertTrue(e.getMessage(), e.getMessage().contains("500"));
		}
	}
}
