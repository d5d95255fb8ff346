package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;

import javax.ejb.Local;

/**
 * <pre>
 *      Manages site monitoring plugins
 * </pre>
 * 
 */
@Local
public interface IStatusPluginManager
{
    /** Used by JMX to discover this MBean */
    String OBJECT_NAME = "StatusPluginManager:service=com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager";

    /**
     * Interface fields are implicitly public, static and final, so every implementor and caller
     * sees this one shared value. When a key is built as plugin id, this separator, then config
     * id, it can only be split back on the first "#" if plugin ids never contain "#". The config
     * id cannot contain it, because associate takes it as an int; for plugin "p" and config 7 the
     * key would be "p#7". Changing the value would break any such key that was stored or sent to
     * other nodes with the old separator.
     */
    public static final String SEPARATOR_STRING_PLUGIN_ID_CONFIG_ID = "#";

    /**
     * Gets all registered monitoring plugins
     * 
     * @param type
     *            The plugin type to retrieve
     * @return An collection of {@link IStatusPlugin} instances
     */
    Collection<IStatusPlugin> getPlugins(StatusPluginType type);

    /**
     * Given a site identifier, returns the plugin that is currently associated to it
     * 
     * @param siteId
     *            The site to look for
     * @param type
     *            The plugin type
     * @return A {@link IStatusPlugin} instance, or null if no association exists
     */
    IStatusPlugin getAssociatedPluginForSite(Integer siteId, StatusPluginType type);

    /**
     * Removes all previous plugin associations from this site
     * 
     * @param siteId
     *            The site to dissociate
     */
    void dissociateAllPluginsForSite(Integer siteId);

    /**
     * Starts monitoring of the given site with all plugins.
     * 
     * 
     * @param siteId
     *            starts monitoring for given site with all plugins
     */
    void startMonitoringWithAllPluginsForSite(Integer siteId);

    /**
     * Stops monitoring of the given site with all plugins.
     * 
     * 
     * @param siteId
     *            Stops monitoring of given site
     */
    void stopMonitoringWithAllPluginsForSite(Integer siteId);

    /**
     * Associates plugin with site. This method will stop and unregister any existing plugin configuration for this
     * site. Finally the request is propagated to all nodes in the cluster
     * 
     * @param pluginId
     *            The plugin to associate
     * @param type
     *            The plugin type to filter
     * @param configId
     *            The plugin's configuration to use
     * @param startMonitoring
     *            Start monitoring this site immediately?
     */
    void associate(String pluginId, StatusPluginType type, int configId, boolean startMonitoring);

    /**
     * Associates plugin with site. This method will stop and unregister any existing plugin configuration for this
     * site. Finally the request is propagated to all nodes in the cluster
     * 
     * @param pluginId
     *            The plugin to associate
     * @param siteId
     *            The site collection to associate
     * @param startMonitoring
     *            Start monitoring this site immediately?
     */
    void associate(String pluginId, Collection<Integer> siteId, boolean startMonitoring);

    /**
     * Dissociates plugin from sites.
     * 
     * @param pluginId
     *            The plugin to dissociate
     * @param type
     *            The plugin type to filter
     * @param siteId
     *            The site collection to dissociate
     */
    void dissociate(String pluginId, StatusPluginType type, Collection<Integer> siteId);

    /**
     * Start monitoring a site using existing plugin association
     * 
     * @param pluginId
     *            Plugin name
     * @param siteId
     *            The site collection to start monitoring
     */
    void startMonitoring(String pluginId, Collection<Integer> siteId);

    /**
     * Stops monitoring a site using existing plugin association
     * 
     * @param pluginId
     *            Name of the plugin
     * @param siteId
     *            The site collection to stop monitoring
     * @param fireStatusUpdate
     *            Updates status immediately (used by external application callbacks)
     */
    void stopMonitoring(String pluginId, Collection<Integer> siteId, boolean fireStatusUpdate);

    /**
     * Updates site contact information using the current active plugin association
     * 
     * @param siteId
     *            The site to update
     */
    void updateStatusForAllPlugins(Integer siteId);

    /**
     * Updates site contact information using the current active plugin association
     * 
     * @param pluginId
     *            The plugin to update
     * @param siteId
     *            The site collection to update
     */
    void updateStatus(String pluginId, Collection<Integer> siteId);

    /**
     * Cleanup and prepare for destruction
     */
    public void shutdown();

    /**
     * Start monitoring plugin on receiving command from master node, do not propagate to other nodes
     * 
     * @param pluginId
     *            The plugin to start
     * @param siteId
     *            The site collection to start monitoring
     */
    public void startMasterMonitoring(String pluginId, Collection<Integer> siteId);

    /**
     * Stop monitoring plugin on receiving command from master node, do not propagate to other nodes
     * 
     * @param pluginId
     *            The plugin to stop
     * @param siteId
     *            The site collection to stop monitoring
     * @param fireStatusUpdate
     *            Updates status immediately
     */
    public void stopMasterMonitoring(String pluginId, Collection<Integer> siteId, boolean fireStatusUpdate);

    /**
     * Associates plugin with site. This method will stop and unregister any existing plugin configuration for this
     * site. Finally the request is propagated to all master node in the cluster
     * 
     * @param pluginId
     *            The plugin to associate
     * @param type
     *            The plugin type to filter
     * @param id
     *            The identifier to associate
     * @param startMonitoring
     *            Start monitoring immediately?
     */
    public void startMasterAssociate(String pluginId, StatusPluginType type, int id, boolean startMonitoring);

    /**
     * Removes all previous plugin associations from this site to master node
     * 
     * @param pluginId
     *            The plugin to dissociate
     * @param type
     *            The plugin type to filter
     * @param siteId
     *            The site collection to dissociate
     */
    public void dissociateMaster(String pluginId, StatusPluginType type, Collection<Integer> siteId);

}
