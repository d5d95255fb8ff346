/*
 * Builds a JPF plugin manager from the given properties, publishes the plugin locations the
 * default collector finds, and stops with an error when the registry integrity check reports any
 * errors.
 */
package com.ericsson.cms.me.util;

import java.util.Collection;
import java.util.Properties;

import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.DefaultPluginsCollector;
import org.java.plugin.boot.PluginsCollector;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.util.ExtendedProperties;

/**
 * Starts a JPF plugin manager and publishes the collected plugins.
 * There is no stop; the manager is never shut down here.
 */
public class JPFActivator {

    /**
     * Null until start runs; start assigns it before collecting, so it is set even when start then
     * throws.
     */
    private PluginManager pluginManager;

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    public void start(final Properties props) {

        final ExtendedProperties properties = new ExtendedProperties(props);

        pluginManager = ObjectFactory.newInstance(properties).createManager();

        final PluginsCollector collector = new DefaultPluginsCollector();

        try {

            // The collector reads the plugin repository locations from the same properties used to
            // create the manager.
            collector.configure(properties);

            final Collection<PluginManager.PluginLocation> pluginLocations =
                collector.collectPluginLocations();

            pluginManager.publishPlugins(
                pluginLocations.toArray(
                    new PluginManager.PluginLocation[pluginLocations.size()]
                )
            );

            final IntegrityCheckReport report = pluginManager.getRegistry().checkIntegrity(
                pluginManager.getPathResolver(),
                true
            );
            if (report.countErrors() > 0) {
                throw new IllegalStateException("Plugin registry integrity check failed with "
                    + report.countErrors() + " error(s)");
            }
        } catch (final Exception e) {
            // Every failure, including the integrity error above, reaches the caller as an
            // unchecked RuntimeException with the original as its cause.
            throw new RuntimeException(e);
        }
    }
}
