package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;

import javax.ejb.Remote;

/**
 * Remote view of the manager; it must stay in step with IStatusPluginManager, which alone adds
 * activate.
 */
@Remote
public interface IStatusPluginManagerRemote {

	/**
	 * Service Name in the form: "mapping layer"="service name".
	 */
	public static final String OBJECT_NAME = "StatusPluginManager:service=com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManagerRemote";

	/**
	 * Separator used in between the plugin id and config id string.
	 */
	public static final String SEPARATOR_STRING_PLUGIN_ID_CONFIG_ID = "#";

	/**
	 * Get all plugins of a certain type.
	 * 
	 * @param oPluginType
	 */
	Collection<IStatusPlugin> getPlugins(StatusPluginType oPluginType);

	/**
	 * Get the plugin associated to a site.
	 * 
	 * @param iSiteId
	 * @param oPluginType
	 */
	IStatusPlugin getAssociatedPluginForSite(Integer iSiteId, StatusPluginType oPluginType);

	/**
	 * Dissociate a site from all its current plugins.
	 * 
	 * @param iSiteId
	 */
	void dissociateAllPluginsForSite(Integer iSiteId);

	/**
	 * Start/Stop monitoring with all plugins for a site.
	 */
	void startMonitoringWithAllPluginsForSite(Integer iSiteId);

	void stopMonitoringWithAllPluginsForSite(Integer iSiteId);

	/**
	 * Associate a site to a plugin.
	 * 
	 * @param sPluginId
	 * @param oPluginType
	 * @param iSiteId
	 * @param bOutOfScopeSite
	 */
	void associate(String sPluginId, StatusPluginType oPluginType, int iSiteId, boolean bOutOfScopeSite);

	/**
	 * Bulk association of many sites; bThreadPool chooses whether the work is spread over a thread
	 * pool.
	 */
	void associate(String sPluginId, Collection<Integer> colSiteIds, boolean bThreadPool);

	/**
	 * Dissociate sites from a plugin.
	 * 
	 * @param sPluginId
	 * @param oPluginType
	 * @param colSiteIds
	 */
	void dissociate(String sPluginId, StatusPluginType oPluginType, Collection<Integer> colSiteIds);

	void startMonitoring(String sPluginId, Collection<Integer> colSiteIds);

	/**
	 * The boolean says whether credentials were dissociated, not only that monitoring stops.
	 */
	void stopMonitoring(String sPluginId, Collection<Integer> colSiteIds, boolean bSiteCredentialDissociated);

	/**
	 * Update status for each site associated with all plugins.
	 * 
	 * @param iSiteId
	 */
	void updateStatusForAllPlugins(Integer iSiteId);

	/**
	 * Update status for each site associated with this plugin.
	 * 
	 * @param sPluginId
	 * @param colSiteIds
	 */
	void updateStatus(String sPluginId, Collection<Integer> colSiteIds);

	/**
	 * Stop/Remove plugins
	 */
	void shutdown();

	/**
	 * Start Monitoring for Master
	 * 
	 * @param sMasterPluginIds
	 * @param iSiteId
	 */
	void startMasterMonitoring(String sMasterPluginIds, Collection<Integer> iSiteId);

	/**
	 * Stop Monitoring for Master
	 * 
	 * @param sMasterPluginIds
	 * @param iSiteId
	 * @param bDissociated
	 */
	void stopMasterMonitoring(String sMasterPluginIds, Collection<Integer> iSiteId, boolean bDissociated);

	/**
	 * Associate to Dist Master
	 * 
	 * @param sPluginId
	 * @param oPluginType
	 * @param iSiteId
	 * @param bOutOfScopeSite
	 */
	void startMasterAssociate(String sPluginId, StatusPluginType oPluginType, int iSiteId, boolean bOutOfScopeSite);

	/**
	 * Dissociate sites from master plugins.
	 * 
	 * @param sConfigIds
	 * @param oPluginType
	 * @param colSiteIds
	 */
	void dissociateMaster(String sConfigIds, StatusPluginType oPluginType, Collection<Integer> colSiteIds);
	
}
