package com.ericsson.cms.devices.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.axis.transport.http.AxisServlet;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Jobs 1-4, the content management service: a workflow message posted to
 * /cms/resource/services/CMAdaptorService (web.xml's Axis servlet with the built WEB-INF:
 * server-config.wsdd and ContentMgmtMessageHandlers.xml) reaches the handler its UID maps to, which
 * answers ACK with its result, or NACK when the request is wrong or the UID is not mapped.
 */
public class ContentMgmtDispatcherJobTest {

    private static Server jetty;

    @BeforeClass
    public static void start() throws Exception {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.setContextPath("/");
        web.setResourceBase(ContentMgmtDispatcherJobTest.class.getClassLoader().getResource("web/").toExternalForm());
        web.addServlet(AxisServlet.class, "/cms/resource/services/*");
        jetty.setHandler(web);
        jetty.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    @Test
    public void theMappedHandlerAnswersAckWithItsResult() throws Exception {
        WorkflowMessage request = request("01CM51");
        request.putValue("titleId", "42");
        WorkflowMessage answer = post(request);
        assertEquals(WorkflowMessage.MessageType.ack, answer.getType());
        assertEquals("01CM51", answer.getMessageUID().getUID());
        assertEquals("/portal/#Content.Search?action=CORRECT&titleId=42", answer.getValue("urlToFixTitle"));
    }

    @Test
    public void aRequestTheHandlerRefusesAndAnUnmappedUidAreAnsweredNack() throws Exception {
        WorkflowMessage refused = post(request("01CM51"));
        assertEquals(WorkflowMessage.MessageType.nack, refused.getType());
        assertTrue(refused.getValue("error-message"), refused.getValue("error-message").contains("titleId"));

        WorkflowMessage unmapped = post(request("01CM99"));
        assertEquals(WorkflowMessage.MessageType.nack, unmapped.getType());
        assertEquals("Invalid messageUID: 01CM99", unmapped.getValue("error-message"));
    }

    private static WorkflowMessage request(String uid) {
        return new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("wo-7"));
    }

    private static WorkflowMessage post(WorkflowMessage message) throws Exception {
        String body = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message))
                .replaceFirst("^<\\?xml[^>]*\\?>", "");
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
        URL url = new URL("http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort()
                + "/cms/resource/services/CMAdaptorService");
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        http.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = http.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        String reply;
        try (InputStream in = http.getInputStream()) {
            reply = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        Document doc = XMLDocumentUtility.loadXml(reply);
        Element wfs = (Element) doc.getElementsByTagNameNS("*", "WFSMessage").item(0);
        if (wfs == null) {
            wfs = (Element) doc.getElementsByTagName("WFSMessage").item(0);
        }
        Document answer = XMLDocumentUtility.newDocument();
        answer.appendChild(answer.importNode(wfs, true));
        return Unmarshaller.unmarshal(answer);
    }
}
