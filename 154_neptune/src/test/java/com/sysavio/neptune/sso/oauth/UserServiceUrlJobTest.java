/*
 * Checks that NeptuneUserLockOutService sends its requests to the address in the
 * cms.users.service.url system property. A JDK HttpServer on a free port records each request's
 * method, URI and body, and answers every request with the same JSON for an active bob. After
 * lockUser runs for the user named in a mock login form, exactly two calls are expected: a GET of
 * bob with his roles, then a PUT of bob with active false. The earlier value of the property is
 * restored afterwards.
 */
package com.sysavio.neptune.sso.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.sun.net.httpserver.HttpServer;

/** The lock-out service reaches the user web service at the cms.users.service.url setting. */
public class UserServiceUrlJobTest {

    @Test
    public void lockUserWritesTheUserBackInactiveAtTheConfiguredService() throws Exception {
        // The server's handler thread appends to this list, and the test reads it only after
        // lockUser has returned.
        final List<String> calls = new ArrayList<String>();
        // Port 0 lets the OS choose a free port, read back through getAddress; a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/users/", exchange -> {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = "{\"users\":[{\"name\":\"bob\",\"active\":true}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The old value is saved so the finally block can restore it, or clear the property if it
        // was unset.
        String old = System.getProperty("cms.users.service.url");
        try {
            System.setProperty("cms.users.service.url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/users/");
            NeptuneUserLockOutService service = new NeptuneUserLockOutService();
            service.setHttpClient(new HttpClient());
            MockHttpServletRequest request = new MockHttpServletRequest();
            request.setParameter(NeptuneUserLockOutService.SPRING_SECURITY_FORM_USERNAME_KEY, "bob");

            service.lockUser(request);

            assertEquals(2, calls.size());
            // The GET sends no body, which leaves the trailing space after the URI.
            assertEquals("GET /users/bob?detail=roles ", calls.get(0));
            assertTrue(calls.get(1), calls.get(1).startsWith("PUT /users/bob "));
            assertTrue(calls.get(1), calls.get(1).contains("\"active\":false"));
        } finally {
            if (old == null) {
                System.clearProperty("cms.users.service.url");
            } else {
                System.setProperty("cms.users.service.url", old);
            }
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
