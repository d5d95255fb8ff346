/*
 * Each test loads records into a MediaRoomOssServer and activates one plug-in through a
 * StatusPluginManager subclass. The plug-in comes from a temporary copy of its plugin.xml plus a
 * generated headend.properties. The test then starts monitoring one external id and waits up to 10
 * seconds for a message on the queue. setUp creates the server, the in-VM broker and the consumer
 * before every test, and tearDown stops the plug-in, closes the connection and then stops the
 * server.
 */
package com.ericsson.cms.sites.monitoring.mediaroom;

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
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.jboss.HostNaming;
import stubs.mediaroom.MediaRoomOssServer;

/**
 * MediaRoom status monitoring: the status plug-in manager activates a MediaRoom plug-in of
 * the product's plug-in folder with a head-end configured on the MediaRoom OSS stand-in; the
 * plug-in polls the OSS web service over SOAP (Axis2) and sends the statuses of the monitored
 * site to queue/TitleStatusQueue (embedded ActiveMQ).
 */
public class MediaRoomStatusPluginsJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaRoomOssServer mediaRoom;
    private Connection connection;
    private MessageConsumer consumer;
    /**
     * Set only when a test's activate call returns. It stays null if the test fails before that
     * point.
     */
    private MediaRoomStatusPluginBase<?> plugin;

    @Before
    public void setUp() throws Exception {
        mediaRoom = new MediaRoomOssServer();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://sites3mediaroom?broker.persistent=false&broker.useJmx=false");
        // The factory and the queue are bound under their names before any plug-in is activated.
        HostNaming.install();
        HostNaming.bind("ConnectionFactory", factory);
        HostNaming.bind("queue/TitleStatusQueue", new ActiveMQQueue("queue/TitleStatusQueue"));
        connection = factory.createConnection();
        // The connection must be started; until then the consumer receives nothing.
        connection.start();
        // The session is not transacted and uses auto-acknowledge, so each message is acknowledged
        // as receive returns it.
        consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQQueue("queue/TitleStatusQueue"));
    }

    @After
    public void tearDown() throws Exception {
        // When activation failed, plugin is null and there is nothing to stop.
        if (plugin != null) {
            plugin.stop();
        }
        connection.close();
        mediaRoom.stop();
    }

    @Test
    public void succeededAssetOfTheBackEndIsSentAsDistributed() throws Exception {
        // Two assets are loaded, but the test expects results_count 1 with ASSET042, so the
        // AutoImportAll record must not be reported.
        mediaRoom.addAssetStatus("ASSET042", "provider.com", "Succeeded", "2026-01-02T10:00:00Z");
        mediaRoom.addAssetStatus("ASSET043", "provider.com", "AutoImportAll", "2026-01-02T10:05:00Z");
        plugin = activate("com.ericsson.cms.sites.monitoring.distribution.mediaroom");
        // This checks that the ENDPOINT_URL from headend.properties shows up under the Asset
        // Status Data Path key of configuration mr-1.
        assertEquals(mediaRoom.getUrl(), plugin.getMultiConfiguration().get("mr-1").get("Asset Status Data Path"));

        // The configuration id must be the CONFIGURATION_ID written by activate, mr-1.
        plugin.startMonitoring("mr-1", Arrays.asList("HEADEND-1"));
        // After 10000 ms without a message, receive returns null, and the next assertion turns
        // that into a failure.
        Message message = consumer.receive(10000);
        assertNotNull("no status message sent", message);
        assertEquals("DISTRIBUTION_STATUS", message.getStringProperty("status_plugin_type"));
        // The properties for each result carry an index suffix, so _0 is the first result.
        assertEquals(1, message.getIntProperty("results_count"));
        assertEquals("HEADEND-1", message.getStringProperty("ext_id_0"));
        assertEquals("ASSET042", message.getStringProperty("asset_id_0"));
        // A Succeeded asset on the back end is expected to arrive as DISTRIBUTED.
        assertEquals("DISTRIBUTED", message.getStringProperty("status_0"));
    }

    @Test
    public void deletedJobOfTheMonitoredClusterIsSentAsNotDeployed() throws Exception {
        // The two jobs are on different clusters. Only CLUSTER-7 is monitored, so only ASSET050 is
        // expected, and its succeeded Delete job is reported as NOT_DEPLOYED.
        mediaRoom.addClusterJob("ASSET050", "provider.com", "Delete", "Succeeded", "CLUSTER-7", "2026-01-02T11:00:00Z");
        mediaRoom.addClusterJob("ASSET051", "provider.com", "Copy", "Failed", "CLUSTER-8", "2026-01-02T11:05:00Z");
        plugin = activate("com.ericsson.cms.sites.monitoring.deployment.mediaroom");

        plugin.startMonitoring("mr-1", Arrays.asList("CLUSTER-7"));
        Message message = consumer.receive(10000);
        assertNotNull("no status message sent", message);
        assertEquals("DEPLOYMENT_STATUS", message.getStringProperty("status_plugin_type"));
        assertEquals(1, message.getIntProperty("results_count"));
        assertEquals("CLUSTER-7", message.getStringProperty("ext_id_0"));
        assertEquals("ASSET050", message.getStringProperty("asset_id_0"));
        assertEquals("NOT_DEPLOYED", message.getStringProperty("status_0"));
    }

    /** The plug-in from a copy of the product's plug-in folder, configured for the stand-in. */
    private MediaRoomStatusPluginBase<?> activate(String pluginId) throws Exception {
        // newFolder throws if the folder already exists, so activate can be called only once per
        // test.
        File product = folder.newFolder("product");
        File pluginDir = new File(product, "plugins/site/monitoring/" + pluginId);
        File config = new File(pluginDir, "config");
        config.mkdirs();
        // The source path is relative to the working directory, so the test needs the module's
        // product folder to be reachable from where it runs.
        Files.copy(Paths.get("product/plugins/site/monitoring", pluginId, "plugin.xml"), new File(pluginDir, "plugin.xml").toPath());
        // CONFIGURATION_ID=mr-1 is the id the tests pass to startMonitoring, and ENDPOINT_URL
        // points the plug-in at the server started in setUp.
        Files.write(new File(config, "headend.properties").toPath(), Arrays.asList("CONFIGURATION_DISPLAY_NAME=MediaRoom",
                "CONFIGURATION_ID=mr-1", "ENDPOINT_URL=" + mediaRoom.getUrl(), "POLL_INTERVAL=200"), StandardCharsets.UTF_8);
        // the manager joins the cluster of the program's product folder, the plug-ins come from the copy
        System.setProperty(StatusPluginManager.PROPERTY_NAME_PRODUCT_DIR, "product");
        Manager manager = new Manager();
        System.setProperty(StatusPluginManager.PROPERTY_NAME_PRODUCT_DIR, product.getPath());
        PluginManager plugins = manager.load();
        // A plug-in that is not a MediaRoomStatusPluginBase makes this cast throw
        // ClassCastException.
        return (MediaRoomStatusPluginBase<?>) plugins.getPlugin(pluginId);
    }

    /** The manager's own loading steps, as its start runs them. */
    private static class Manager extends StatusPluginManager {
        /**
         * Runs the manager's initialisation and then its activation, in that order, so the
         * plug-ins are registered before they are activated.
         */
        PluginManager load() throws Exception {
            PluginManager plugins = intializeMonitoringPlugins();
            activatePlugins(plugins);
            return plugins;
        }
    }
}
