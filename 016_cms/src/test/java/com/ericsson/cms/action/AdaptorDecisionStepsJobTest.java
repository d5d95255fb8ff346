package com.ericsson.cms.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.device.NasHost;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.nio.file.Files;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.contentserver.ContentServerFileManager;

/**
 * A workflow step that asks the prepack action service for a decision, run as a
 * node-enter action of a jPDL process instance. Its AH message (01AH08, highest quality media file)
 * is routed by its UID to /prepack_device_services/AHAdaptorService of this server (setting
 * cms.application.url), served by web.xml's Axis servlet with the built WEB-INF (server-config.wsdd,
 * PrepackCommActionMessageHandlers.xml); the dispatcher checks the media files on the NAS (the
 * content server's file manager stand-in) and answers ACK with the best one that is there.
 */
public class AdaptorDecisionStepsJobTest {

    private static Server jetty;

    private static ContentServerFileManager contentServer;

    @BeforeClass
    public static void start() throws Exception {
        contentServer = NasHost.start();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.setContextPath("/");
        web.setResourceBase(AdaptorDecisionStepsJobTest.class.getClassLoader().getResource("web/").toExternalForm());
        web.addServlet(AxisServlet.class, "/prepack_device_services/*");
        jetty.setHandler(web);
        jetty.start();
        ApplicationProperties.getInstance().setProperty("cms.application.url",
                "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/");
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        contentServer.stop();
    }

    @Test
    public void highestQualityMediaFileOnTheNasIsChosen() throws Exception {
        File nas = Files.createTempDirectory("nas").toFile();
        File sd = new File(nas, "movie_sd.ts");
        Files.write(sd.toPath(), new byte[] { 1 });
        String hd = new File(nas, "movie_hd.ts").getPath();
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString("<process-definition name='media'>"
                + "<start-state name='start'><transition to='choose'/></start-state>"
                + "<node name='choose'><event type='node-enter'>"
                + "<action class='com.ericsson.cms.action.GetHighestQualityMediaFileActionHandler'>"
                + "<titleId>titleId</titleId><isMDU>isMDU</isMDU><height>height</height><width>width</width></action>"
                + "</event><transition to='end'/></node>"
                + "<end-state name='end'/></process-definition>"));
        ContextInstance vars = process.getContextInstance();
        vars.setVariable("media_files", "[{\"external_url\":\"" + hd + "\",\"bitrate\":8000,\"width\":1920,\"height\":1080},"
                + "{\"external_url\":\"" + sd.getPath() + "\",\"bitrate\":2000,\"width\":720,\"height\":576}]");

        process.signal();

        assertEquals("end", process.getRootToken().getNode().getName());
        assertEquals("the HD file is not on the NAS", Boolean.FALSE, vars.getVariable("isHighestQuality"));
        String chosen = (String) vars.getVariable("highestMediaFile");
        assertTrue(chosen, chosen.contains(sd.getPath()));
        assertEquals("576", vars.getVariable("height"));
    }
}
