/*
 * Starts an in-process HTTP server on a free loopback port to play the workflow REST API, and
 * points the workflow API at it through a system property. It also binds a mocked configuration
 * service into the naming stub, then asks the distribution manager for template infos. Requests
 * whose URI holds id=7 get the full template with its variables; any other request gets a one-item
 * list without variables. That way both the manager's listing call and its per-template fetch are
 * served. Every request URI is recorded for the final check.
 */
package com.ericsson.cms.sites.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.workflow.api.API;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The distribution template configuration a site is given: the distribution manager lists the workflow's
 * templates of category Distribution (workflow REST API, a local HTTP server) with, per template, the required
 * variables the site must give a value to (display name and type); siteId, titleId and providerId, which the
 * distribution fills, and optional variables are not offered.
 */
public class DistributionTemplatesJobTest {

    @Test
    public void distributionTemplatesAreOfferedWithTheirRequiredVariables() throws Exception {
        // Filled on the server's handler thread and read only after the manager call has returned.
        List<String> requests = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer workflow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        workflow.createContext("/api", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            // Of the four variables, only retries is both required and not one the distribution
            // fills, so exactly one required variable is expected back.
            reply(exchange, uri.contains("id=7")
                    ? "{\"total\":1,\"items\":[{\"id\":\"7\",\"name\":\"VOD Distribution\",\"variables\":["
                            + "{\"name\":\"siteId\",\"required\":true},{\"name\":\"titleId\",\"required\":true},"
                            + "{\"name\":\"retries\",\"displayname\":\"Retries\",\"type\":\"INT\",\"required\":true},"
                            + "{\"name\":\"note\",\"displayname\":\"Note\",\"required\":false}]}]}"
                    : "{\"total\":1,\"items\":[{\"id\":\"7\",\"name\":\"VOD Distribution\"}]}");
        });
        workflow.start();
        try {
            // Set before the manager is used, so that its workflow client targets this server.
            System.setProperty(API.URL_PROPERTY, "http://127.0.0.1:" + workflow.getAddress().getPort() + "/api");
            HostNaming.install();
            HostNaming.bind("cms/ConfigurationService/local", mock(IConfigurationService.class));

            Set<TemplateInfo> templates = DistributionManager.getInstance().getDistributionTemplateInfos();
            assertEquals(1, templates.size());
            TemplateInfo vod = templates.iterator().next();
            assertEquals("VOD Distribution", vod.getTemplateName());
            assertEquals(1, vod.getRequiredVariables().size());
            assertEquals("Retries", vod.getRequiredVariables().get("retries").getMappedName());
            // The variable's type INT is expected to come back as INTEGER.
            assertEquals(TemplateVariableDataType.INTEGER, vod.getRequiredVariables().get("retries").getDataType());
            // The first request is the listing, and it must filter by the Distribution category.
            // The recorded URIs serve as the failure message.
            assertTrue(requests.toString(), requests.get(0).contains("category=Distribution"));
        } finally {
            // Stops the server with no delay, even when an assertion has failed.
            workflow.stop(0);
        }
    }

    /**
     * Sends a 200 JSON reply whose length is the UTF-8 byte count rather than the string length,
     * then closes the exchange so the client sees the end of the body.
     */
    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
