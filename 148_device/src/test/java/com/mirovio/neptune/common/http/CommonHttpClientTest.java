/*
 * Tests the common HTTP client and the clients built on it against servers running in this JVM on
 * loopback ports. Before each test a new plain HTTP server is started; its one handler counts
 * calls and records the last request body and Authorization header, so the assertions check what
 * the client really sent. The retry tests walk the client through a dropped first connection and
 * through a port with nothing listening, tracing the attempt counts of SimpleRetryPolicy. The TLS
 * test makes its own HTTPS server and key files with keytool and sets JVM-wide trust store and
 * credentials properties, which it clears again in a finally block.
 */
package com.mirovio.neptune.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ericsson.cms.epgmgmt.blackout.publisher.ESNIClient;
import com.mirovio.cms.device.cache.token.MkvpTokenManager;
import com.mirovio.cms.device.utilities.AdapterUtil;
import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CommonHttpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * JUnit makes a new test instance for each test, so the count starts at 0 every time and "call
     * == 1" in the handler means the first request of the current test.
     */
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private volatile String lastBody;
    private volatile String lastAuthorization;

    @Before
    public void startServer() throws IOException {
        // Port 0 binds a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /ok answers 201 with a Location; /fail answers 500; /flaky drops the first connection.
        server.createContext("/", exchange -> {
            int call = calls.incrementAndGet();
            // The \A delimiter makes the whole body one token; an empty body has no token at all,
            // which is why the next line falls back to "".
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            lastBody = body.hasNext() ? body.next() : "";
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            // The first /flaky request is closed without a status line, so the client sees the
            // connection end with no answer; the retry test expects its policy to treat this as
            // retryable.
            if (path.equals("/flaky") && call == 1) {
                exchange.close();
                return;
            }
            // Every path except /fail answers 201, including /flaky from its second call on.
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
        // The path passed at send time is relative, so the test expects the builder's host to be
        // put in front of it.
        CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder().host(base).userName("u")
            .password("p").build();
        client.setAuthorizationMethod(AuthorizationMethod.BASIC);
        ResponseEntity response = client.sendHttpRequest("/ok", "x", HttpMethod.POST, Collections.emptyMap());
        assertEquals(201, response.getStatusCode());
        assertEquals("answer /ok", response.getBody());
        // The header value is compared to a plain String, so the client must store a single value
        // under Location, not a list.
        assertEquals("http://host/titles/42", response.getResponseHeaders().get("Location"));
        // The expected value is Basic followed by the Base64 of "u:p", the same form that
        // encodeBasicAuth builds from a user name and password.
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
        // A port is taken and its socket closed at once, so the requests below should find nothing
        // listening there and be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With 3 attempts, canRetry(1) and canRetry(2) return true and canRetry(3) returns false,
        // which explains the "after 3 attempt(s)" text below.
        SimpleRetryPolicy policy = new SimpleRetryPolicy(3, 1);
        CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder().retryPolicy(policy).build();
        try {
            client.sendHttpRequest("http://127.0.0.1:" + closedPort + "/", null, HttpMethod.GET, null);
            fail("an unreachable server must fail");
        } catch (RequestException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("after 3 attempt(s)"));
        }
        // The client keeps this same policy object, so the new list takes effect at once: a
        // refused connection no longer matches, canRetry(1, ...) returns false and the client
        // stops after 1 attempt.
        policy.setRetryOnExceptions(new Class<?>[] { IllegalStateException.class });
        try {
            client.sendHttpRequest("http://127.0.0.1:" + closedPort + "/", null, HttpMethod.GET, null);
            fail("an unreachable server must fail");
        } catch (RequestException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("after 1 attempt(s)"));
        }
    }

    /**
     * The refusals are tried before the trust store properties are set; otherwise the JVM default
     * trust would not be what decides them.
     */
    @Test
    public void tokenAndAdapterClientsTrustOnlyTheTrustStore() throws Exception {
        // a token site on HTTPS with a self-signed certificate for localhost, and a trust store holding it
        File dir = tmp.newFolder("mkvp");
        // The SAN for localhost lets host name checks pass for the "localhost" URL; keytool adds
        // the PKCS12 store type and the changeit password itself.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
            "-keystore", dir + "/server.p12");
        keytool("-exportcert", "-alias", "server", "-keystore", dir + "/server.p12", "-file", dir + "/server.cer");
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", dir + "/server.cer", "-keystore", dir + "/trust.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source make the context use the defaults; the server only
        // needs its own key.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer tokenSite = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        tokenSite.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tokenSite.createContext("/token", exchange -> {
            // Recorded so the test can check later that the resource client sends the token it
            // fetched.
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] answer = "{\"access_token\":\"t1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        tokenSite.start();
        // the resource's client id and secret, as its credential files hold them
        Files.write(new File(dir, "mkvp.client.id").toPath(), "id".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "mkvp.client.secret").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        System.setProperty("cms.external.credentials.dir", dir + "/");
        String tokenUrl = "https://localhost:" + tokenSite.getAddress().getPort() + "/token";
        try {
            try {
                AdapterUtil.getCommonHttpClient().sendHttpRequest(tokenUrl, null, HttpMethod.GET, null);
                fail("a server certificate that the trust store does not hold must be refused");
            } catch (RequestException e) {
                // The handshake failure is expected to arrive wrapped in a RequestException whose
                // cause is the SSLException.
                assertTrue(e.getMessage(), e.getCause() instanceof SSLException);
            }
            try {
                MkvpTokenManager.getToken("mkvp", tokenUrl);
                fail("a token site whose certificate the trust store does not hold must be refused");
            } catch (RequestException e) {
                assertTrue(e.getMessage(), e.getCause() instanceof SSLException);
            }

            System.setProperty("javax.net.ssl.trustStore", dir + "/trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // The token site's JSON answer carries access_token t1, which getToken is expected to
            // return once the trust store holds the certificate.
            assertEquals("t1", MkvpTokenManager.getToken("mkvp", tokenUrl));
            CommonHttpClient client = AdapterUtil.getCommonHttpClient(tokenUrl, "mkvp", null);
            assertEquals(200, client.sendHttpRequest(tokenUrl, null, HttpMethod.GET, null).getStatusCode());
            // The client built for the "mkvp" resource is expected to send the fetched token as a
            // Bearer header.
            assertEquals("Bearer t1", lastAuthorization);
        } finally {
            tokenSite.stop(0);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            System.clearProperty("cms.external.credentials.dir");
        }
    }

    private static void keytool(String... args) throws Exception {
        // The array holds the keytool path, then the given arguments, then four fixed options;
        // with 3 arguments it has 8 entries and the fixed options fill indexes 4 to 7.
        String[] cmd = new String[args.length + 5];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        System.arraycopy(new String[] { "-storetype", "PKCS12", "-storepass", "changeit" }, 0, cmd, args.length + 1, 4);
        Process keytool = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // A non-zero exit fails the test, and the full command line is used as the failure
        // message.
        assertEquals(String.join(" ", cmd), 0, keytool.waitFor());
    }
}
