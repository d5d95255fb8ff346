package com.ericsson.cms.alert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The alert client's command line sends one alert datagram to the alert server, here a
 * listener on localhost:4489 (the host comes from the setting cms.alert.server.host).
 */
public class AlertClientJobTest {

    @Test
    public void mainSendsOneAlertDatagram() throws Exception {
        try (DatagramSocket listener = new DatagramSocket(4489, InetAddress.getByName("localhost"))) {
            listener.setSoTimeout(30000);
            Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"), "-Dcms.alert.server.host=localhost",
                    AlertClient.class.getName(), "disk /var almost full").inheritIO().start();
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            listener.receive(packet);
            assertEquals("disk /var almost full", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            assertEquals(0, p.waitFor());
        }
    }
}
