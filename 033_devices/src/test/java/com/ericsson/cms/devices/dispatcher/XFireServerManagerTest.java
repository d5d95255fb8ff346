package com.ericsson.cms.devices.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;

/** Solrafen session events (job 15): the observer port answers a session event posted by the transfer server. */
public class XFireServerManagerTest {

    @Test
    public void sessionEventIsAnswered() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        XFireServerManager.getInstance(port);
        String t = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types";
        String soap = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<t:SessionNotifyRequest xmlns:t=\"" + t + "\"><t:Topic>FileStop</t:Topic><t:Session>"
                + "<t:ApplicationData><t:Cookie>transfer-1</t:Cookie></t:ApplicationData><t:Server><t:Address>127.0.0.1</t:Address></t:Server>"
                + "<t:Statistics><t:File><t:Name>a.mpg</t:Name><t:Size>100</t:Size><t:BytesWritten>100</t:BytesWritten><t:ErrorCode>0</t:ErrorCode></t:File></t:Statistics>"
                + "</t:Session></t:SessionNotifyRequest></soap:Body></soap:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/FASPSessionNETObserverPort").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream os = c.getOutputStream()) { os.write(soap.getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            String answer = sc.useDelimiter("\\A").next();
            assertTrue(answer, answer.contains("SessionNotifyResponse"));
        }
    }
}
