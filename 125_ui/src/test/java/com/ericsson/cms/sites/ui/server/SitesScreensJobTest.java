package com.ericsson.cms.sites.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1 and 19 on the started program: the Sites module (registered by its module provider at the
 * start) gives the signed-in user's role the Sites permissions; the Sites screens' host page and GWT
 * module are served under the portal, and their RPC calls through the portal's RPC servlet answer the
 * user's roles and the sites tree (a distribution site under its logical site).
 */
public class SitesScreensJobTest {

    private static SitesScreensServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new SitesScreensServer();
        server.start(SitesScreensServer.freePort());
        server.createSites();
        base = "http://127.0.0.1:" + server.getPort() + "/portal/";
    }

    @AfterClass
    public static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theSitesScreensShowTheUsersSitesTree() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(base + "SitesApplication.html").openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(read(page.getInputStream()).contains("cms_sites_ui/cms_sites_ui.nocache.js"));
        HttpURLConnection module = (HttpURLConnection) new URL(base + "cms_sites_ui/cms_sites_ui.nocache.js").openConnection();
        assertEquals(200, module.getResponseCode());

        String roles = rpc("service/neptuneSecurityService",
                "com.sysavio.neptune.widgettoolkit.client.security.INeptuneSecurityService", "getUserPermissions");
        assertTrue(roles, roles.startsWith("//OK") && roles.contains("\"Sites_View\"")
                && roles.contains("\"Sites_Create\""));

        String tree = rpc("service/sites/IUISiteService", "com.ericsson.cms.sites.ui.client.IUISiteService", "getSiteTree");
        assertTrue(tree, tree.startsWith("//OK") && tree.contains("\"East Region\"") && tree.contains("\"Boston Headend\"")
                && tree.contains("\"Mediapath West\""));
    }

    /** A GWT RPC call without arguments, as the screens' generated proxies send it. */
    private static String rpc(String path, String service, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "cms_sites_ui/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        c.setRequestProperty("X-GWT-Module-Base", base + "cms_sites_ui/");
        String body = "7|0|4|" + base + "cms_sites_ui/|0|" + service + "|" + method + "|1|2|3|4|0|";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
