package com.ericsson.cms.epgmgmt.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EPG manager screens as the build compiles them (GWT module cms_epgmgmt_ui) are served
 * behind the SSO and locale filters: the host page and the module's script for a signed-in user.
 */
public class EPGScreensJobTest {

    private static EPGScreensServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new EPGScreensServer();
        server.start(0, true);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void hostPageAndCompiledModuleAreServedThroughTheFilters() throws Exception {
        assertTrue(get("/EPGApplication.jsp").contains("cms_epgmgmt_ui/cms_epgmgmt_ui.nocache.js"));
        // the module's loader, behind the SSO filter (signed in) and the locale filter (its languages)
        String loader = get("/cms_epgmgmt_ui/cms_epgmgmt_ui.nocache.js");
        assertTrue(loader.contains("cms_epgmgmt_ui"));
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
