package com.ericsson.cms.sites.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.sites.ui.client.UiSortColumnType;
import com.ericsson.cms.sites.ui.client.UiTargetedTitlesRequest;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.google.gwt.user.server.rpc.impl.LegacySerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.sysavio.cms.portal.content.server.SpecificationServiceImpl;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On the started program: the Sites module (registered by its module provider at the
 * start) gives the signed-in user's role the Sites permissions; the Sites screens' host page and GWT
 * module are served under the portal, and their RPC calls through the portal's RPC servlet answer the
 * user's roles and the sites tree (a distribution site under its logical site). The Targeted Titles tab
 * of a distribution site (titles targeted to it on the started program) reads its columns (table
 * targetedTitlesColumns of the title table configuration) and the user's column choice, then lists
 * the site's titles from the title index with their site status and metadata.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tree first: targeting gives the user a partner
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

    @Test
    public void theTargetedTitlesTabListsTheSitesTitles() throws Exception {
        int site = server.targetTitles();
        String table = rpc("service/content/SpecificationService", "com.sysavio.cms.portal.content.client.rpc.SpecificationService",
                "getTable", "targetedTitlesColumns");
        assertTrue(table, table.startsWith("//OK") && table.contains("\"Master Title ID\"")
                && table.contains("\"/Fields/Title/DisplayTitle/Value\""));
        String pref = rpc("service/content/UiTitleCriteriaService",
                "com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService", "getSearchColumnPreferences", UiCriteriaMode.SITE);
        assertTrue(pref, pref.startsWith("//OK"));

        // the request the tab's data provider makes: the table's columns (the site status columns marked as
        // the site's), its first page sorted by title id, descending
        UiTargetedTitlesRequest request = new UiTargetedTitlesRequest();
        List<UiColumn> columns = new SpecificationServiceImpl().getTable("targetedTitlesColumns").getColumns();
        for (UiColumn c : columns) {
            if ("status".equals(c.getName())) {
                c.setFieldType(UIFieldType.SITE);
            }
        }
        request.setColumns(columns);
        request.setSiteId(site);
        request.setSiteType(UISiteType.DISTRIBUTION);
        request.setMaxRecordCount(20);
        request.setSortColumnName("id");
        request.setSortColumnType(UiSortColumnType.TITLE);
        request.setSortColumnAssetType("");
        request.setSortOrder("DESCENDING");
        String rows = rpc("service/sites/IUISiteService", "com.ericsson.cms.sites.ui.client.IUISiteService",
                "getSiteTitleStatusData", request);
        assertTrue(rows, rows.startsWith("//OK") && rows.contains("\"Evening News\"") && rows.contains("\"Outdoor Films\"")
                && rows.contains("\"Harbour Lights\"") && rows.contains("\"FAILED\""));
    }

    /**
     * A GWT RPC call (stream version 7) as the screens' generated proxies send it; an argument is a
     * string, an enum or an object of strings, ints, booleans, enums and lists of such objects.
     */
    private static String rpc(String path, String service, String method, Object... args) throws Exception {
        List<String> strings = new ArrayList<String>();
        StringBuilder tokens = new StringBuilder();
        for (String s : new String[] { base + "cms_sites_ui/", "0", service, method }) {
            tokens.append(index(strings, s)).append('|');
        }
        tokens.append(args.length).append('|');
        for (Object a : args) {
            tokens.append(index(strings, a instanceof String ? "java.lang.String/2004016611" : signature(a.getClass()))).append('|');
        }
        for (Object a : args) {
            write(a, strings, tokens, a instanceof String);
        }
        StringBuilder body = new StringBuilder("7|0|").append(strings.size()).append('|');
        for (String s : strings) {
            body.append(s).append('|');
        }
        body.append(tokens);
        HttpURLConnection c = (HttpURLConnection) new URL(base + "cms_sites_ui/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        c.setRequestProperty("X-GWT-Module-Base", base + "cms_sites_ui/");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }

    private static int index(List<String> strings, String s) {
        if (!strings.contains(s)) {
            strings.add(s);
        }
        return strings.indexOf(s) + 1;
    }

    private static String signature(Class<?> c) {
        Class<?> type = c.isEnum() || c.getSuperclass() == null || !c.getSuperclass().isEnum() ? c : c.getSuperclass();
        return type.getName() + "/" + SerializabilityUtil.getSerializationSignature(type, LegacySerializationPolicy.getInstance());
    }

    /** A value as the server's stream reader reads a field (or argument) of its type. */
    private static void write(Object v, List<String> strings, StringBuilder tokens, boolean declaredString) throws Exception {
        if (v == null) {
            tokens.append("0|");
        } else if (declaredString) {
            tokens.append(index(strings, (String) v)).append('|');
        } else if (v instanceof Integer) {
            tokens.append(v).append('|');
        } else if (v instanceof Boolean) {
            tokens.append((Boolean) v ? 1 : 0).append('|');
        } else if (v instanceof Enum) {
            tokens.append(index(strings, signature(v.getClass()))).append('|').append(((Enum<?>) v).ordinal()).append('|');
        } else if (v instanceof List) {
            tokens.append(index(strings, signature(v.getClass()))).append('|').append(((List<?>) v).size()).append('|');
            for (Object e : (List<?>) v) {
                write(e, strings, tokens, false);
            }
        } else {
            tokens.append(index(strings, signature(v.getClass()))).append('|');
            for (java.lang.reflect.Field f : SerializabilityUtil.applyFieldSerializationPolicy(v.getClass())) {
                f.setAccessible(true);
                write(f.get(v), strings, tokens, f.getType() == String.class);
            }
        }
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
