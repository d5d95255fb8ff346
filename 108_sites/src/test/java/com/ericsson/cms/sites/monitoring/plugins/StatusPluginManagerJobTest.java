package com.ericsson.cms.sites.monitoring.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.java.plugin.Plugin;
import org.java.plugin.PluginManager;
import org.junit.Test;

/**
 * The host side of status monitoring: the status plug-in manager finds the monitoring
 * plug-ins under product/plugins/site/monitoring through JPF, activates them and marks them loaded;
 * the test distribution plug-in then offers the configuration of its head-end.
 */
public class StatusPluginManagerJobTest {

    @Test
    public void monitoringPluginsOfTheProductFolderAreActivated() throws Exception {
        System.setProperty(StatusPluginManager.PROPERTY_NAME_PRODUCT_DIR, "product");
        StatusPluginManager manager = new StatusPluginManager();
        PluginManager plugins = manager.intializeMonitoringPlugins();
        manager.activatePlugins(plugins);

        Plugin test = plugins.getPlugin("com.ericsson.cms.sites.monitoring.distribution.testplugin");
        Plugin scom = plugins.getPlugin("com.ericsson.cms.sites.monitoring.deployment.scom");
        // The plug-ins keep polling until the test JVM ends (stopping waits out their poll interval).
        IStatusPlugin testPlugin = (IStatusPlugin) test;
        assertTrue(testPlugin.isLoaded());
        assertEquals(StatusPluginType.DISTRIBUTION_STATUS, testPlugin.getPluginType());
        assertEquals("Test Distribution Status Plugin", testPlugin.getName());
        assertEquals("status.csv", testPlugin.getMultiConfiguration().get("test-headend").get("Asset Status Data File"));
        assertEquals(StatusPluginType.DEPLOYMENT_STATUS, ((IStatusPlugin) scom).getPluginType());
    }
}
