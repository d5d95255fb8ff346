package com.ericsson.cms.sites.monitoring.mediaroom.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ericsson.cms.sites.monitoring.plugins.StatusPluginManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.java.plugin.PluginManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.jboss.HostNaming;
import stubs.mediaroom.MediaRoomOssServer;

/**
 * Job 6, MediaRoom status monitoring: the status plug-in manager activates the MediaRoom
 * distribution plug-in of the product's plug-in folder with a head-end configured on the MediaRoom
 * OSS stand-in; the plug-in polls the back end over SOAP (Axis2) and sends the final statuses of
 * the monitored site to queue/TitleStatusQueue (embedded ActiveMQ).
 */
public class MediaRoomDistributionStatusPluginJobTest {

    private static final String PLUGIN = "com.ericsson.cms.sites.monitoring.distribution.mediaroom";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void succeededAssetOfTheBackEndIsSentAsDistributed() throws Exception {
        MediaRoomOssServer mediaRoom = new MediaRoomOssServer();
        mediaRoom.addAssetStatus("ASSET042", "provider.com", "Succeeded", "2026-01-02T10:00:00Z");
        mediaRoom.addAssetStatus("ASSET043", "provider.com", "AutoImportAll", "2026-01-02T10:05:00Z");

        File product = folder.newFolder("product");
        File pluginDir = new File(product, "plugins/site/monitoring/" + PLUGIN);
        File config = new File(pluginDir, "config");
        config.mkdirs();
        Files.copy(Paths.get("product/plugins/site/monitoring", PLUGIN, "plugin.xml"), new File(pluginDir, "plugin.xml").toPath());
        Files.write(new File(config, "headend.properties").toPath(), Arrays.asList("CONFIGURATION_DISPLAY_NAME=MediaRoom head-end",
                "CONFIGURATION_ID=mr-1", "ENDPOINT_URL=" + mediaRoom.getUrl(), "POLL_INTERVAL=200"), StandardCharsets.UTF_8);

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://sites3mediaroom?broker.persistent=false&broker.useJmx=false");
        HostNaming.install();
        HostNaming.bind("ConnectionFactory", factory);
        HostNaming.bind("queue/TitleStatusQueue", new ActiveMQQueue("queue/TitleStatusQueue"));
        Connection connection = factory.createConnection();
        connection.start();
        MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)
                .createConsumer(new ActiveMQQueue("queue/TitleStatusQueue"));

        // the manager joins the cluster of the program's product folder, the plug-ins come from the copy
        System.setProperty(StatusPluginManager.PROPERTY_NAME_PRODUCT_DIR, "product");
        Manager manager = new Manager();
        System.setProperty(StatusPluginManager.PROPERTY_NAME_PRODUCT_DIR, product.getPath());
        PluginManager plugins = manager.load();
        MediaRoomDistributionStatusPlugin plugin = (MediaRoomDistributionStatusPlugin) plugins.getPlugin(PLUGIN);
        try {
            assertEquals(mediaRoom.getUrl(), plugin.getMultiConfiguration().get("mr-1").get("Asset Status Data Path"));
            plugin.startMonitoring("mr-1", Arrays.asList("HEADEND-1"));
            Message message = consumer.receive(10000);
            assertNotNull("no status message sent", message);
            assertEquals("DISTRIBUTION_STATUS", message.getStringProperty("status_plugin_type"));
            assertEquals(1, message.getIntProperty("results_count"));
            assertEquals("HEADEND-1", message.getStringProperty("ext_id_0"));
            assertEquals("ASSET042", message.getStringProperty("asset_id_0"));
            assertEquals("DISTRIBUTED", message.getStringProperty("status_0"));
        } finally {
            plugin.stop();
            connection.close();
            mediaRoom.stop();
        }
    }

    /** The manager's own loading steps, as its start runs them. */
    private static class Manager extends StatusPluginManager {
        PluginManager load() throws Exception {
            PluginManager plugins = intializeMonitoringPlugins();
            activatePlugins(plugins);
            return plugins;
        }
    }
}
