/*
 * Declares the storage operations for plugin property entities: listing a plugin's properties,
 * fetching one by type or by instance, plugin and property name, and creating, merging or adding
 * defaults that are not yet stored.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;

import java.util.List;
import java.util.Set;

/**
 *  Interface for plugin property management
 */
public interface IPluginPropertyManager {

    /**
     * Get log related properties for specified plugin
     */
    List<PluginPropertyEntity> getPluginProperties(String pluginName);

    void createPluginPropertyEntity(PluginPropertyEntity pluginProperty);

    void mergePluginPropertyEntity(PluginPropertyEntity pluginProperty);


    PluginPropertyEntity getPluginProperty(String pluginType);

    PluginPropertyEntity getPluginProperty(String instanceName, String pluginName, String propertyName);

    /**
     * Because the defaults arrive as a Set, entries that are equal reach the implementation only
     * once.
     */
    void addPluginPropertyIfNotExists(Set<PluginPropertyEntity> defaultPlugInSettings);

}
