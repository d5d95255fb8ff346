/*
 * Runs the SCOM plug-in against the folder target/scom-status. The test empties the folder, binds
 * an in-VM broker under HostNaming and starts the plug-in and the monitoring of CLUSTER7. It then
 * drops an events file and expects one DEPLOYMENT_STATUS message, after which the file must be
 * removed.
 */
package com.ericsson.cms.sites.monitoring.deployment.scom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * Status monitoring through the SCOM status folder: the SCOM plug-in reads a SCOM events
 * file dropped in the folder its configuration names (scom.properties on the class path), and sends
 * the deployment status of the monitored cluster to queue/TitleStatusQueue.
 */
public class ScomStatusPluginJobTest {

    @Test
    public void deploymentEventOfMonitoredClusterIsSentToTheTitleStatusQueue() throws Exception {
        File folder = new File("target/scom-status");
        folder.mkdirs();
        // Files left from earlier runs are deleted so that they cannot produce messages in this
        // run; mkdirs first makes sure listFiles has a folder to list.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // This broker name differs from the ones the other tests use, so each test gets its own
        // embedded broker.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://scom_status?broker.persistent=false&broker.useJmx=false");
        HostNaming.install();
        HostNaming.bind("ConnectionFactory", factory);
        HostNaming.bind("queue/TitleStatusQueue", new ActiveMQQueue("queue/TitleStatusQueue"));
        Connection connection = factory.createConnection();
        connection.start();
        MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)
                .createConsumer(new ActiveMQQueue("queue/TitleStatusQueue"));

        ScomStatusPlugin plugin = new ScomStatusPlugin();
        plugin.start();
        try {
            // Monitoring starts before the file is written, so the file arrives while the plug-in
            // is already watching.
            plugin.startMonitoring("scom-1", Arrays.asList("CLUSTER7"));
            File events = new File(folder, "20261217040000-SCOMEvents.txt");
            // Each line is a time, an id and a text, separated by pipes. Of the three events, only
            // the completed deployment on CLUSTER7 is expected in the results. The asset text
            // provider.com-ASSET001 is expected back as provider provider.com and asset ASSET001.
            Files.write(events.toPath(), Arrays.asList(
                    "2026-12-17 04:00:00.0|1001|Auto deployment of asset provider.com-ASSET001 started on cluster CLUSTER7",
                    "2026-12-17 04:00:05.0|1002|Asset deployed to cluster completed. Asset: provider.com-ASSET001. Cluster: CLUSTER7",
                    "2026-12-17 04:00:06.0|1003|Asset deployed to cluster completed. Asset: provider.com-ASSET002. Cluster: CLUSTER9"),
                    StandardCharsets.UTF_8);
            Message message = consumer.receive(10000);
            assertNotNull("no status message sent", message);
            assertEquals("DEPLOYMENT_STATUS", message.getStringProperty("status_plugin_type"));
            assertEquals(1, message.getIntProperty("results_count"));
            assertEquals("CLUSTER7", message.getStringProperty("ext_id_0"));
            assertEquals("ASSET001", message.getStringProperty("asset_id_0"));
            assertEquals("provider.com", message.getStringProperty("provider_id_0"));
            assertEquals("DEPLOYED", message.getStringProperty("status_0"));
            // the thread deletes the file after reporting it
            for (int i = 0; i < 50 && events.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse("the events file is consumed", events.exists());
        } finally {
            // Stopping in finally ends the plug-in even when an assertion fails.
            plugin.stop();
            connection.close();
        }
    }
}
