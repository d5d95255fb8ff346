/*
 * Starts the sample server and client endpoints on free local ports, reads the server WSDL, and
 * calls one operation on each port through generated service proxies. The sample implementations
 * return null, so the test asserts null answers. It then checks the captured output for the names
 * of the request types. System.out is replaced by a buffer during the calls and restored in
 * finally.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType;
import org.torvitro.schemas._130_4._2011.cis.CISNotificationType;

/** 001's generated CIS sample servers publish on the JAX-WS runtime at their address settings and answer. */
public class CISSampleServersJobTest {

    /**
     * Gets a free port by binding port 0, and closes the socket on return so the server can bind
     * that port.
     */
    private static String localUrl(String path) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://localhost:" + s.getLocalPort() + path;
        }
    }

    @Test
    public void sampleServersStartAndAnswer() throws Exception {
        // Selects this SAAJ meta factory for the SOAP runtime through its system property.
        System.setProperty("javax.xml.soap.MetaFactory", "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl");
        String server = localUrl("/CISServer");
        String client = localUrl("/CISClient");
        // The sample servers publish at these address settings, so the properties must be set
        // before the servers are constructed.
        System.setProperty("cis.server.sample.url", server);
        System.setProperty("cis.client.sample.url", client);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer before the buffer is read.
        System.setOut(new PrintStream(printed, true));
        try {
            new CISServer_CISServerPort_Server();
            new CISClient_CISClientPort_Server();

            String wsdl = IOUtils.toString(new URL(server + "?wsdl"), "UTF-8");
            assertTrue(wsdl.contains("CISServerService"));

            CISServer port = new CISServerService(new URL(server + "?wsdl")).getCISServerPort();
            ServiceCheckRequestType check = new ServiceCheckRequestType();
            check.setMessageId("m-1");
            // the sample implementations print the request and answer an empty response
            assertNull(port.serviceCheckRequest(check));
            // The test expects a path below the published address to reach the same endpoint.
            CISServer second = new CISServerService(new URL(server + "/1?wsdl")).getCISServerPort();
            assertNull(second.serviceCheckRequest(check));

            CISClient callout = new CISClientService(new URL(client + "?wsdl")).getCISClientPort();
            assertNull(callout.notification(new CISNotificationType()));
        } finally {
            System.setOut(out);
        }
        String log = printed.toString("UTF-8");
        // Either startup message passes.
        assertTrue(log, log.contains("Server ready") || log.contains("Starting Server"));
        // The default toString of a request object, its class name followed by @ and a hash, shows
        // that the sample implementation printed the request it received.
        assertTrue(log, log.contains("ServiceCheckRequestType@"));
        assertTrue(log, log.contains("CISNotificationType@"));
    }
}
