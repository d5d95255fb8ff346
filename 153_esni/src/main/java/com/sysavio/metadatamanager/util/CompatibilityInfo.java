/*
 * Records once the id and version of each plug-in in the plug-in manager's registry, in registry
 * order. Version lookups are answered from that fixed, unmodifiable map.
 */
package com.sysavio.metadatamanager.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.PluginDescriptor;

/** The versions of the metadata plug-ins loaded at start, by plug-in id. */
public final class CompatibilityInfo {

    private static CompatibilityInfo instance;

    private final Map<String, String> pluginVersions;

    private CompatibilityInfo(PluginManager pluginManager) {
        Map<String, String> versions = new LinkedHashMap<String, String>();
        if (pluginManager != null) {
            for (PluginDescriptor descriptor : pluginManager.getRegistry().getPluginDescriptors()) {
                versions.put(descriptor.getId(), descriptor.getVersion().toString());
            }
        }
        pluginVersions = Collections.unmodifiableMap(versions);
    }

    /**
     * Only the first call's manager counts: later calls return the same instance and ignore their
     * argument, so a first call with null leaves every lookup answering null.
     */
    public static synchronized CompatibilityInfo getInstance(PluginManager pluginManager) {
        if (instance == null) {
            instance = new CompatibilityInfo(pluginManager);
        }
        return instance;
    }

    /** The version of the loaded plug-in, or null. */
    public String getPluginVersion(String pluginId) {
        return pluginVersions.get(pluginId);
    }
}
