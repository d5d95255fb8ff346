package com.ericsson.cms.devices.webservices;

import static org.junit.Assert.assertEquals;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The device adaptor services as web.xml serves them (its LifeCycleListener and Axis servlet, the
 * built WEB-INF: server-config.wsdd and the handler mappings) on a local port, and a workflow
 * message poster for the job tests.
 */
public final class DeviceServicesHost {

    private final Server jetty = new Server();

    public DeviceServicesHost() throws Exception {
        // as the program's host sets it (JBossHost): the SAAJ implementation's meta factory, which SOAP callers
        // of the handlers (CIS callouts, workflow callbacks) need
        if (System.getProperty("javax.xml.soap.MetaFactory") == null) {
            System.setProperty("javax.xml.soap.MetaFactory", "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl");
        }
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler web = new ServletContextHandler();
        web.setContextPath("/");
        web.setResourceBase(DeviceServicesHost.class.getClassLoader().getResource("web/").toExternalForm());
        web.addEventListener(new LifeCycleListener());
        web.addServlet(AxisServlet.class, "/cms/resource/services/*");
        jetty.setHandler(web);
        jetty.start();
    }

    /** The address the services answer at, as the API client library takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        jetty.stop();
    }

    public static WorkflowMessage request(String uid) {
        return new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("wo-7"));
    }

    /** Posts the message in a SOAP envelope to the service and gives the workflow message answered. */
    public WorkflowMessage post(WorkflowMessage message, String service) throws Exception {
        return post(baseUrl(), message, service);
    }

    /** Posts the message in a SOAP envelope to the service of the program at the address. */
    public static WorkflowMessage post(String baseUrl, WorkflowMessage message, String service) throws Exception {
        String body = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message))
                .replaceFirst("^<\\?xml[^>]*\\?>", "");
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
        URL url = new URL(baseUrl + "/cms/resource/services/" + service);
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
