/*
 * Checks the deliverer bean for API receiver endpoints against two local servers: an HTTPS token
 * server on a pre-chosen port and a plain HTTP receiver on a system-chosen port. The JVM trust
 * store is pointed at the token server's store, so the HTTPS token call can succeed. A one-line
 * guide is transferred twice: once to a path the receiver accepts and once to a path ending in
 * refuse. Every request the receiver sees is recorded in received, and the assertions count and
 * compare those records. Both servers are stopped in finally, even when an assertion fails.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mediafirst.MediaFirstServer;

/**
 * An exported guide file POSTed by the module's deliverer of "HTTP API Receiver" endpoints (the
 * bean DistributionProcessor finds by the endpoint type) with a bearer token from the MediaFirst token
 * site (stand-in, client certificate); the receiver, a small HTTP server here, takes only a request with
 * an OAUTH2 access token and answers 401 otherwise; a receiver that keeps refusing gets a fresh token per
 * retry and the delivery fails.
 */
public class RestDeliveryJobTest {

    /**
     * A fresh folder per test run, holding the token server's files and the guide file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written by the HTTP server's handler threads and read by the test thread, hence a
     * copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Test
    public void postsTheFileWithTheBearerToken() throws Exception {
        // The port is chosen before the token server starts because its URL must be known up
        // front. freePort closes its socket first, so the port is free only as long as nothing
        // else takes it.
        int tokenPort = freePort();
        MediaFirstServer tokens = new MediaFirstServer(tmp.newFolder("mf")).start("https://localhost:" + tokenPort + "/token", 0);
        // JVM-wide properties that make the HTTPS client trust the token server's certificate;
        // they are set before the deliverer opens its first TLS connection.
        System.setProperty("javax.net.ssl.trustStore", tokens.getTrustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", MediaFirstServer.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Port 0 lets the system choose the port; it is read back below to build base.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/guide", exchange -> {
            // String.valueOf turns a missing header into the text "null", so the match below fails
            // instead of throwing.
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            received.add(auth + " " + body);
            // Accepted only when the header has the OAUTH2 access_token form with a 36-character
            // token of hex digits and dashes, and the path does not end in refuse. Anything else
            // gets a 401; -1 sends no body.
            boolean ok = auth.matches("OAUTH2 access_token=\"[0-9a-f-]{36}\"") && !exchange.getRequestURI().getPath().endsWith("refuse");
            exchange.sendResponseHeaders(ok ? 200 : 401, -1);
            exchange.close();
        });
        receiver.start();
        try {
            Deliverer deliverer = EpgTestContext.get().getBean("http-api-receiver-deliverer", Deliverer.class);
            ((RESTDeliverer) deliverer).setRetryIntervalInSecond(0);
            String base = "http://localhost:" + receiver.getAddress().getPort() + "/guide";

            TransferStatus status = deliverer.transfer(endpoint(base, tokenPort, tokens), guide());
            assertTrue(status.getMsg(), status.isOk());
            assertEquals(1, received.size());
            // The posted body must carry a part named glfData and the file's content.
            assertTrue(received.get(0), received.get(0).contains("name=\"glfData\"") && received.get(0).contains("<ETV/>"));

            // Cleared so that the counts below cover only the refused transfer.
            received.clear();
            TransferStatus refused = deliverer.transfer(endpoint(base + "/refuse", tokenPort, tokens), guide());
            assertFalse(refused.isOk());
            assertEquals("three tries, each with a fresh token", 3, received.size());
            // Each record starts with the Authorization value. "OAUTH2 " has its space at index 6,
            // so searching from 7 finds the space after the token, and the substring is the whole
            // header. Three distinct headers mean three different tokens.
            assertEquals(3, received.stream().map(r -> r.substring(0, r.indexOf(' ', 7))).distinct().count());
        } finally {
            receiver.stop(0);
            tokens.stop();
        }
    }

    /**
     * A Bearer-authenticated apireceiver endpoint whose token URL is the local token server, using
     * that server's client certificate and password for the TLS login.
     */
    private Endpoint endpoint(String url, int tokenPort, MediaFirstServer tokens) {
        Endpoint endpoint = new Endpoint();
        endpoint.setEndpointType(EndpointSchemaEnum.apireceiver);
        endpoint.setAuthenticationType(EndpointAuthenticationType.Bearer);
        endpoint.setHttpUrl(url);
        endpoint.setTokenServerURL("https://localhost:" + tokenPort + "/token");
        endpoint.setCertificationFilePath(tokens.getClientCertificate().getAbsolutePath());
        endpoint.setCertificationPassword(MediaFirstServer.PASSWORD);
        return endpoint;
    }

    /**
     * A new temp file holding <ETV/>, the marker the first assertion looks for in the posted body.
     */
    private File guide() throws Exception {
        File file = tmp.newFile();
        FileUtils.writeStringToFile(file, "<ETV/>", StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Binding port 0 gets a free port from the system; try-with-resources closes the socket on
     * return.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
