package com.ericsson.cms.service.api;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.service.api.content.ContentServerClient;
import com.ericsson.cms.service.api.device.DeviceServiceClient;
import com.ericsson.cms.service.api.neptunesetting.NeptuneSettingClient;
import com.ericsson.cms.service.api.util.ApiUtil;
import com.sysavio.workflow.device.NasHost;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.contentserver.ContentServerFileManager;
import stubs.jboss.JBossHost;

/**
 * The API client library (104) against the started program (JBossHost as ./start.sh starts it, schema
 * dev10run_api, its address the setting cms.api.app.url): the Neptune setting client reads a settings group of the
 * program's settings service; the content server client finds the content server at the address that group holds
 * (the file manager stand-in, set through the same service) and calls its file manager; the device service client
 * calls the program's content management service.
 */
public class ApiClientsOnStartedHostJobTest {

    private static final String SCHEMA = "dev10run_api";
    private static final String GROUP = "com.ericsson.cms.filemanager.contentserver";
    private static JBossHost host;
    private static ContentServerFileManager contentServer;

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                Statement s = c.createStatement()) {
            s.execute("drop schema if exists " + SCHEMA + " cascade");
            s.execute("create schema " + SCHEMA);
        }
        NasHost.certificateStores();
        System.setProperty("cms.es.port", String.valueOf(freePort()));
        System.setProperty("cms.naming.port", String.valueOf(freePort()));
        System.setProperty("hibernate.default_schema", SCHEMA);
        System.setProperty("cms.db.url", "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA);
        // the clients' address of the program, read when the library loads
        int port = freePort();
        System.setProperty("cms.api.app.url", "http://127.0.0.1:" + port);
        host = new JBossHost(Paths.get(""), port);
        host.start();
        contentServer = new ContentServerFileManager(0);
        contentServer.start();
    }

    @AfterClass
    public static void stop() {
        contentServer.stop();
        host.stop();
    }

    @Test
    public void theClientsReachTheStartedProgramAndTheContentServerItNames() throws Exception {
        // the content server's address, set through the program's settings service as an operator sets it
        HttpURLConnection put = (HttpURLConnection) new URL(System.getProperty("cms.api.app.url")
                + "/cms/services/settings/" + GROUP + "/internalContentServerURL").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("http://127.0.0.1:" + contentServer.getPort()).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(204, put.getResponseCode());
        assertEquals("http://127.0.0.1:" + contentServer.getPort(),
                new NeptuneSettingClient().getSetting(GROUP, "internalContentServerURL"));

        File film = new File("target/" + SCHEMA + "/film.xml");
        FileUtils.writeStringToFile(film, "<film/>", StandardCharsets.UTF_8);
        ContentServerClient files = new ContentServerClient();
        Map<String, String> exists = files.invokeFileManager("010762", Collections.singletonMap("Path", film.getAbsolutePath()));
        assertEquals("true", exists.get("FileExistence"));
        assertEquals("<film/>", files.getFileContent(film.getAbsolutePath()));

        Map<String, String> fix = new DeviceServiceClient().execute("01CM51", Collections.singletonMap("titleId", "42"));
        assertEquals("/portal/#Content.Search?action=CORRECT&titleId=42", fix.get("urlToFixTitle"));
    }

    @Test
    public void aListParameterLaidOutOnSeveralLinesIsRead() {
        Map<String, String> read = ApiUtil.parseWPCLResponse("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><WFSMessage Type=\"ack\"><MessageBody><ParameterList><Parameter DataType=\"List\" Name=\"files\">\n"
                + "  <Parameter DataType=\"String\" Name=\"file\"><Value>a.ts</Value></Parameter>\n"
                + "</Parameter></ParameterList></MessageBody></WFSMessage></soapenv:Body></soapenv:Envelope>");
        assertEquals("a.ts", read.get("file"));
    }
}
