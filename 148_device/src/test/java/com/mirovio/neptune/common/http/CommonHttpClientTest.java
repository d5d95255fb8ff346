package com.mirovio.neptune.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.cms.epgmgmt.blackout.publisher.ESNIClient;
import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sun.net.httpserver.HttpServer;

public class CommonHttpClientTest {

    private HttpServer server;
    private String base;
    private final AtomicInteger calls = new AtomicInteger();
    private volatile String lastBody;
    private volatile String lastAuthorization;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /ok answers 201 with a Location; /fail answers 500; /flaky drops the first connection.
        server.createContext("/", exchange -> {
            int call = calls.incrementAndGet();
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            lastBody = body.hasNext() ? body.next() : "";
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/flaky") && call == 1) {
                exchange.close();
                return;
            }
            int status = path.equals("/fail") ? 500 : 201;
            byte[] answer = ("answer " + path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Location", "http://host/titles/42");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void esniPutSendsTheBodyAndRejectsAFailedStatus() {
        ESNIClient.Put(base + "/ok", "<policy/>");
        assertEquals("<policy/>", lastBody);
        try {
            ESNIClient.Put(base + "/fail", "<policy/>");
            fail("a 500 answer must be rejected");
        } catch (RequestException e) {
            assertEquals(500, e.getStatusCode());
        }
    }

    @Test
    public void hostAndBasicAuthorizationAreApplied() {
        CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder().host(base).userName("u")
            .password("p").build();
        client.setAuthorizationMethod(AuthorizationMethod.BASIC);
        ResponseEntity response = client.sendHttpRequest("/ok", "x", HttpMethod.POST, Collections.emptyMap());
        assertEquals(201, response.getStatusCode());
        assertEquals("answer /ok", response.getBody());
        assertEquals("http://host/titles/42", response.getResponseHeaders().get("Location"));
        assertEquals("Basic dTpw", lastAuthorization);
    }

    @Test
    public void aDroppedConnectionIsRetriedByThePolicy() {
        CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder()
            .retryPolicy(new SimpleRetryPolicy(2, 10)).build();
        assertEquals(201, client.sendHttpRequest(base + "/flaky", null, HttpMethod.GET, null).getStatusCode());
        assertEquals(2, calls.get());
    }

    @Test
    public void failuresOutsideThePolicyOrPastItsAttemptsThrow() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SimpleRetryPolicy policy = new SimpleRetryPolicy(3, 1);
        CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder().retryPolicy(policy).build();
        try {
            client.sendHttpRequest("http://127.0.0.1:" + closedPort + "/", null, HttpMethod.GET, null);
            fail("an unreachable server must fail");
        } catch (RequestException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("after 3 attempt(s)"));
        }
        policy.setRetryOnExceptions(new Class<?>[] { IllegalStateException.class });
        try {
            client.sendHttpRequest("http://127.0.0.1:" + closedPort + "/", null, HttpMethod.GET, null);
            fail("an unreachable server must fail");
        } catch (RequestException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("after 1 attempt(s)"));
        }
    }
}
