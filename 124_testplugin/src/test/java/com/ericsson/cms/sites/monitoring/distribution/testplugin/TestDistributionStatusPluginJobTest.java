/*
 * Writes a headend.properties and a one-line status.csv into a temporary config folder and points
 * the test plug-in at that folder. It binds an in-VM broker under HostNaming, starts monitoring
 * HEADEND-1 and expects one DISTRIBUTION_STATUS message. The plug-in is stopped and the connection
 * closed even when an assertion fails.
 */
package com.ericsson.cms.sites.monitoring.distribution.testplugin;

import static org.junit.Assert.assertEquals;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.jboss.HostNaming;

/**
 * Status monitoring: the test distribution status plug-in reads the statuses of its
 * head-end from the CSV file its configuration names and sends those of the monitored site to
 * queue/TitleStatusQueue (embedded ActiveMQ), in the form the title status manager reads.
 */
public class TestDistributionStatusPluginJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void statusOfMonitoredSiteIsSentToTheTitleStatusQueue() throws Exception {
        File config = folder.newFolder("config");
        // ENDPOINT_URL names the CSV file written next to it. CONFIGURATION_ID test-1 is the id
        // later passed to startMonitoring.
        Files.write(new File(config, "headend.properties").toPath(), Arrays.asList(
                "CONFIGURATION_DISPLAY_NAME=Test head-end", "CONFIGURATION_ID=test-1",
                "ENDPOINT_URL=status.csv", "POLL_INTERVAL=100"), StandardCharsets.UTF_8);
        // One record with the fields asset, provider, status and a number. The lower-case status
        // distributed is expected back as DISTRIBUTED in the message.
        Files.write(new File(config, "status.csv").toPath(), Arrays.asList("ASSET001,provider.com,distributed,1700000000000"),
                StandardCharsets.UTF_8);

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://distribution_monitoring?broker.persistent=false&broker.useJmx=false");
        HostNaming.install();
        HostNaming.bind("ConnectionFactory", factory);
        HostNaming.bind("queue/TitleStatusQueue", new ActiveMQQueue("queue/TitleStatusQueue"));
        Connection connection = factory.createConnection();
        connection.start();
        MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)
                .createConsumer(new ActiveMQQueue("queue/TitleStatusQueue"));

        TestDistributionStatusPlugin plugin = new TestDistributionStatusPlugin();
        // The config folder must be set before start so that the plug-in reads this
        // headend.properties.
        plugin.setConfigDirectory(config);
        plugin.start();
        try {
            // This checks that ENDPOINT_URL is shown unchanged under the Asset Status Data File
            // key of configuration test-1.
            assertEquals("status.csv", plugin.getMultiConfiguration().get("test-1").get("Asset Status Data File"));
            plugin.startMonitoring("test-1", Arrays.asList("HEADEND-1"));
            // receive returns null after 10 seconds without a message, and assertNotNull reports
            // that as a failure.
            Message message = consumer.receive(10000);
            assertNotNull("no status message sent", message);
            assertEquals("DISTRIBUTION_STATUS", message.getStringProperty("status_plugin_type"));
            assertEquals(1, message.getIntProperty("results_count"));
            assertEquals("HEADEND-1", message.getStringProperty("ext_id_0"));
            assertEquals("ASSET001", message.getStringProperty("asset_id_0"));
            assertEquals("provider.com", message.getStringProperty("provider_id_0"));
            assertEquals("DISTRIBUTED", message.getStringProperty("status_0"));
        } finally {
            // The plug-in is stopped before the connection closes.
            plugin.stop();
            connection.close();
        }
    }
}
