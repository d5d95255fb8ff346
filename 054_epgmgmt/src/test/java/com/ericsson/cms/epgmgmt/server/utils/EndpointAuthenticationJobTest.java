/*
 * Starts a JDK HttpServer on a free local port; it answers 200 with a small body only when both
 * the Basic Authorization header and the X-Provider header match, and 401 otherwise. Ingest jobs
 * are built from widget endpoint models converted by EndpointUtil, and
 * HttpEndpointUtil.getIngestContent must return the body for the right password and throw for a
 * wrong one. A Bearer endpoint is then converted to its entity and back, and its four settings are
 * compared.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.util.HttpEndpointUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * The server side of the endpoint authentication widget: the HTTP endpoint as the widget fills
 * it (Basic user and password and its header rows, or Bearer token site and certificate) becomes the
 * task's endpoint, and an HTTP GET ingest sends its credentials and headers (a provider's server that takes only epg/secret); the Bearer
 * settings come back to the widget unchanged.
 */
public class EndpointAuthenticationJobTest {

    @Test
    public void widgetCredentialsReachTheProvidersServer() throws Exception {
        // Basic credentials are "Basic " followed by the Base64 form of user:password, the header
        // value the server requires.
        String expected = "Basic " + Base64.getEncoder().encodeToString("epg:secret".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/guide.xml", exchange -> {
            boolean ok = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && "epg".equals(exchange.getRequestHeaders().getFirst("X-Provider"));
            byte[] body = (ok ? "<ETV/>" : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, which the 401 answer uses; the 200 answer declares the
            // exact body length.
            exchange.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/guide.xml";
            assertEquals("<ETV/>", HttpEndpointUtil.getIngestContent(job(basic(url, "secret"))));
            try {
                HttpEndpointUtil.getIngestContent(job(basic(url, "wrong")));
                fail("a wrong password must be refused");
            } catch (RuntimeException e) {
                // getIngestContent wraps the failure, and the cause's message carries the HTTP
                // status.
                assertEquals("HTTP request failed with status: 401", e.getCause().getMessage());
            }
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion above has
            // failed.
            server.stop(0);
        }

        UIEndPoint bearer = new UIEndPoint();
        bearer.setEndpointType("apireceiver");
        bearer.setAuthenticationType("Bearer");
        bearer.setTokenServerURL("https://localhost:8443/token");
        bearer.setCertificationFilePath("/certs/epg.p12");
        bearer.setCertificationPassword("changeit");
        // Converts the widget model to its entity and back, so each Bearer setting must survive
        // both conversions.
        UIEndPoint back = EndpointUtil.convertEndpoint(EndpointUtil.convertEndpointToEntity(bearer));
        assertEquals("Bearer https://localhost:8443/token /certs/epg.p12 changeit", back.getAuthenticationType() + " "
                + back.getTokenServerURL() + " " + back.getCertificationFilePath() + " " + back.getCertificationPassword());
    }

    /**
     * Builds an HTTP GET endpoint model with Basic user epg, the given password and one X-Provider
     * header row, as the widget would fill it.
     */
    private static UIEndPoint basic(String url, String password) {
        UIEndPoint widget = new UIEndPoint();
        widget.setEndpointType("httpget");
        widget.setHttpUrl(url);
        widget.setAuthenticationType("Basic");
        widget.setUserName("epg");
        widget.setPassword(password);
        widget.setHttpHeader(java.util.Collections.singletonMap("X-Provider", "epg"));
        return widget;
    }

    private static Job job(UIEndPoint widget) {
        Provider provider = new Provider();
        provider.setId(7L);
        ProviderTask task = new ProviderTask();
        task.setPartner(provider);
        task.setId(3L);
        // The endpoint reaches the job through the same conversion the server side applies to the
        // widget's model.
        task.setEndpoint(EndpointUtil.convertEndpointToEntity(widget));
        return new Job(task);
    }
}
