package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;

import javax.ejb.Local;

/**
 * Local EJB interface of the status plugin manager of the Monitoring Service.
 *
 */
@Local
public interface IStatusPluginManager {
	/** The object name of the manager */
	public static final String OBJECT_NAME = "StatusPluginManager:service=com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager";
	
	/** The separator string found between the plugin ID and Configuration ID */
	public static final String SEPARATOR_STRING_PLUGIN_ID_CONFIG_ID = "#";

    /**
     * Gets the plugins implementing a certain {@link StatusPluginType}.
     * @param type - the type of the desired plugins.
     * @return all plugins whose type is as specified by the argument, or {@code null} if nothing is found.
     */
    public Collection<IStatusPlugin> getPlugins(final StatusPluginType type);
    
    /**
     * Returns the plugin associated with the site and whose type is specified by {@code type}.
     * Returns {@code null} if neither is found.
     * @param siteId - the identifier of the Site
     * @param type - the type of plugin to be returned
     * @return the associated plugin of the specified type or {@code null}.
     */
    public IStatusPlugin getAssociatedPluginForSite(final Integer siteId, final StatusPluginType type);
    
    /**
     * Dissociates all plugins from the specified site. 
     * If no plugins are associated with the site nothing happens.
     * Also stops the associated plugin thread for the site, if such exists.
     * @param siteId - the identifier of the site.
     */
    public void dissociateAllPluginsForSite(final Integer siteId);
    
    /**
     * Starts monitoring with all plugins associated with the site,
     * if such exist, else nothing happens.
     * @param siteId - the identifier of the site; 
     */
    public void startMonitoringWithAllPluginsForSite(final Integer siteId);

    /**
     * Stops monitoring with all plugins associated with the site.
     * @param siteId - the identifier of the site.
     */
    public void stopMonitoringWithAllPluginsForSite(final Integer siteId);

    /**
     * Associates the specified plugin with the given site. 
     * If the specified plugin is already associated with a site, the operation is ignored.
     * If the specified type is not implemented by any plugin, the operation is ignored. 
     * @param pluginId - the plugin identifier
     * @param type - the implemented type of the plugin
     * @param siteId - the site identifier
     * @param newSite - if the site that is being associated is new or already existent
     */
    public void associate(final String pluginId, final StatusPluginType type, final int siteId, final boolean newSite);
    
    /**
     * Associates a plugin to several sites according to the specified arguments.
     * If any of the sites is already associated with a different plugin, the operation is ignored.
     * @param pluginId - the plugin identifier
     * @param siteIds - the site identifiers
     * @param newSite - if the sites that are being associated are new or already existent
     */
    public void associate(final String pluginId, final Collection<Integer> siteIds, final boolean newSite);
    
    /**
     * Removes the association between a plugin and the specified sites.
     * If any of the sites is not associated with the specified plugin nothing happens.
     * @param pluginId - the plugin identifier
     * @param type - the type associated with the plugin, used for lookup
     * @param siteIds - the sites with which the plugin is being dissociated, {@code null} dissociates the plugin from all sites  
     */
    public void dissociate(final String pluginId, final StatusPluginType type, final Collection<Integer> siteIds);

    /**
     * For the plugin specified by {@code pluginId} starts the monitoring of the given sites.
     * @param pluginId - the plugin to be initiated
     * @param siteIds - the identifier of the desired sites.
     */
    public void startMonitoring(final String pluginId, final Collection<Integer> siteIds);

    /**
     * For the plugin specified by {@code pluginId} stops the monitoring of the given sites.
     *
     * @param pluginId - the plugin identifier
     * @param siteIds - the identifiers of the desired sites.
     * @param force - if the stopping of the monitoring thread is forced immediately
     */
    public void stopMonitoring(final String pluginId, final Collection<Integer> siteIds, final boolean force);

  /**
     * Updates the status for all plugins associated with the Site.
     * @param siteId - the identifier of the site.
     */
    public void updateStatusForAllPlugins(final Integer siteId);
    
    /**
     * Updates the status of the given sites associated with the plugin.
     * @param pluginId - the plugin for which the sites are to be updated,
     * @param siteIds - the identifiers of the sites whose status is to be updated
     */
    public void updateStatus(final String pluginId, final Collection<Integer> siteIds);

    /**
     * Called when the Monitoring Service is being shut down.
     * Stops all monitoring threads.
     */
    public void shutdown();
}
