package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.IDistributedSchedulerService;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.monitoring.IMonitoringServiceManagement;
import com.ericsson.cms.sites.monitoring.SiteMonitoring;
import com.ericsson.cms.sites.monitoring.SiteMonitoringAction;
import com.ericsson.cms.sites.monitoring.dao.SiteMonitoringDao;
import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.ericsson.cms.me.util.JPFActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;

import org.apache.log4j.Logger;
import org.java.plugin.Plugin;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

/**
 * Manages monitoring status plugins. Loads, starts, stops and shuts down the
 * various types of status plugins. In addition, provides methods to instruct
 * plug-ins as to which entities need to be monitored, and to call for updated
 * status of resources.
 */
@Singleton(name = "StatusPluginManager:service=com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn(value="ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class StatusPluginManager implements IStatusPluginManager, IMonitoringServiceManagement{

	private static Logger logger = Logger.getLogger(StatusPluginManager.class.getName());

	/**
	 * Name of the system property holding the product installation directory
	 */
	public static final String PROPERTY_NAME_PRODUCT_DIR = "com.sysavio.cms.product.dir";

	/**
	 * Holds the relative path of the folder which holds status plug-ins
	 */
	public static final String PLUGINS_FOLDER_RELATIVE_PATH =  "plugins" + File.separator + "site" + File.separator + "monitoring";

	/**
	 * This field is resolved when the instance is built, so the "plugin-scheduler" service must
	 * already be registered; stopMasterMonitoring looks it up again on each call instead of using
	 * this field.
	 */
	IDistributedSchedulerService<Void> executor = (IDistributedSchedulerService<Void>)ServiceRegistry.getDefault().lookup("plugin-scheduler");
	
	/**
	 * Property used by JPF to locate the plug-ins directory.
	 */
	public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

	
	private boolean becameMaster = false;
	
	/**
	 * JPF plug-in manager. Manages loaded plug-in instances
	 */
	private PluginManager pluginManager;

	/**
	 * Cluster service and Hazelcast instance are resolved at construction; hzcs.isMaster() decides
	 * in activate() whether this node starts monitoring.
	 */
	private IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	private HazelcastInstance haz = hzcs.getInstance();
	
	/**
	 * Site manager
	 */
	@EJB
	private ISiteManager siteManager;

	/**
	 * Time the application started
	 */
	private Date appStartTime;

	public void create() throws Exception {
		logger.info("StatusPluginManager : Creating...");
	}

	@PreDestroy
	public void destroy() {
		logger.info("StatusPluginManager : Destroying...");
		if (pluginManager != null) {
			stop();
		}
	}

	@PostConstruct
	public void start() throws Exception {
		logger.info("StatusPluginManager : Starting...");

		// record application start time
		appStartTime = new Date();
		logger.info("appStartTime = " + appStartTime);

		// A failure after the plug-in manager is set is logged and swallowed, so the bean still
		// comes up; a failure to set it up is rethrown.
		try {

			// initialize plug-in manager
			pluginManager = intializeMonitoringPlugins();

			logger.info("StatusPluginManager : Got pluginManager : " + pluginManager);
			logger.info("cluster master: "+haz.getCluster().getLocalMember().getAddress().getHost());
			// activate plugins
			activatePlugins(pluginManager);
			// This runs after activatePlugins so that plug-ins are already active and carry the
			// start time before the master begins instructing them.
			activate();
			
		}
		catch (Exception e) {
			logger.error("Exception occurred : " + e, e);
			if (pluginManager == null) {
				throw e;
			}
		}

		logger.info("StatusPluginManager : Done starting...");

	}

	@Override
	public void activate() throws PluginLifecycleException {
		// The becameMaster flag makes this one-shot: once this node has started monitoring as
		// master, later calls do nothing, even if mastership is lost and regained.
		if(hzcs.isMaster() && !becameMaster){
			becameMaster = true;
			logger.info("StatusPluginManager : starting monitoring all on master...");
			startMonitoring(pluginManager);
		}
	}

	public void stop() {
		logger.info("StatusPluginManager : Stopping...");
		// shut down plug-in manager - will handle shutting down individual plugins
		shutdown();

	}

	private IStatusPlugin getStatusPlugin(String id) {

		IStatusPlugin retPlugin = null;

		try {
			// The id is potentially plug-in id # config id, separated by #
			String pluginId = getPluginId(id);
			Plugin plugin = pluginManager.getPlugin(pluginId);
			if (plugin instanceof IStatusPlugin) {
				retPlugin = (IStatusPlugin) plugin;
			}
		}
		catch (Exception e) {
			logger.warn("Exception occurred getting Status Plugin for id : " + id + " : " + e, e);
		}

		return retPlugin;

	}

	private Collection<IDeploymentStatusPlugin> getDeploymentStatusPlugins() {

		Collection deplStatusPlugins = new ArrayList<IDeploymentStatusPlugin>();
		Collection statusPlugins = getAllStatusPlugins();

		for (IStatusPlugin statusPlugin : (Collection<IStatusPlugin>) statusPlugins) {
			if (StatusPluginType.DEPLOYMENT_STATUS.equals(statusPlugin.getPluginType())) {
				deplStatusPlugins.add((IDeploymentStatusPlugin) statusPlugin);
			}
		}

		return deplStatusPlugins;

	}

	private Collection<IDistributionStatusPlugin> getDistributionStatusPlugins() {

		Collection distStatusPlugins = new ArrayList<IDistributionStatusPlugin>();
		Collection statusPlugins = getAllStatusPlugins();

		for (IStatusPlugin statusPlugin : (Collection<IStatusPlugin>) statusPlugins) {
			if (StatusPluginType.DISTRIBUTION_STATUS.equals(statusPlugin.getPluginType())) {
				distStatusPlugins.add((IDistributionStatusPlugin) statusPlugin);
			}
		}

		return distStatusPlugins;

	}
	
	public Collection<IStatusPlugin> getPlugins(StatusPluginType statusPluginType) {

		Collection retStatusPlugins = new ArrayList<IStatusPlugin>();

		if (StatusPluginType.DISTRIBUTION_STATUS.equals(statusPluginType)) {
			retStatusPlugins.addAll(getDistributionStatusPlugins());
		}
		else if (StatusPluginType.DEPLOYMENT_STATUS.equals(statusPluginType)) {
			retStatusPlugins.addAll(getDeploymentStatusPlugins());
		}

		return retStatusPlugins;

	}

	private Collection<IStatusPlugin> getAssociatedPluginsForSite(Integer siteId) {

		Collection statusPlugins = new ArrayList<IStatusPlugin>();

		// get all site monitoring rows - there could be more than one plugin for the same site
		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
		Collection siteMonitoringList = siteMonitoringDao.findBySiteId(siteId);
		if (siteMonitoringList != null) {

			for (SiteMonitoring siteMonitoring : (Collection<SiteMonitoring>) siteMonitoringList) {

				IStatusPlugin statusPlugin = getStatusPluginForSiteMonitoring(siteMonitoring);
				if (statusPlugin != null) {
					statusPlugins.add(statusPlugin);
				}

			}

		}

		return statusPlugins;

	}

	@Override
	public IStatusPlugin getAssociatedPluginForSite(Integer siteId, StatusPluginType statusPluginType) {

		IStatusPlugin statusPlugin = null;

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
		SiteMonitoring siteMonitoring = siteMonitoringDao.findBySiteIdAndMonitoringType(siteId, statusPluginType.toString());

		if (siteMonitoring != null) {

			statusPlugin = getStatusPluginForSiteMonitoring(siteMonitoring);

		}

		return statusPlugin;

	}


	@Override
	public void dissociateAllPluginsForSite(Integer siteId) {

		logger.info("Dissociate all plugins called for siteId=" + siteId);

		// get all site-monitoring mappings
		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		// This assumes findBySiteId never returns null; getAssociatedPluginsForSite checks for
		// null but this loop does not.
		List siteMonitoringList = siteMonitoringDao.findBySiteId(siteId);

		// place the site id in a list
		Collection siteIds = new HashSet<Integer>();
		siteIds.add(siteId);
		
		// dissociate each plugin - there may be more than one
		for (SiteMonitoring siteMonitoring : (List<SiteMonitoring>) siteMonitoringList) {

			String pluginId = siteMonitoring.getPluginId();
			// valueOf fails on a stored type that is not a StatusPluginType constant name, which
			// ends the loop for the remaining rows.
			dissociateMaster(pluginId, StatusPluginType.valueOf(siteMonitoring.getMonitoringType()), siteIds);

		}

	}

	/**
	 * Starts monitoring on all plug-ins associated to the site specified by the passed
	 * in siteId.
	 *
	 * @param siteId - site id of the site for which to start monitoring
	 */
	@Override
	public void startMonitoringWithAllPluginsForSite(Integer siteId) {

		logger.info("Start monitoring with all plugins called for siteId=" + siteId);

		// get all site-monitoring mappings
		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		List siteMonitoringList = siteMonitoringDao.findBySiteId(siteId);

		// place the site id in a list
		Collection siteIds = new HashSet<Integer>();
		siteIds.add(siteId);

		// start monitoring
		for (SiteMonitoring siteMonitoring : (List<SiteMonitoring>) siteMonitoringList) {

			String pluginId = siteMonitoring.getPluginId();
			startMasterMonitoring(pluginId, siteIds);

		}

	}


	/**
	 * Stops monitoring on all plug-ins associated to the site specified by the passed
	 * in siteId.
	 *
	 * @param siteId - site id of the site for which to stop monitoring
	 */
	@Override
	public void stopMonitoringWithAllPluginsForSite(Integer siteId) {

		logger.info("Stop monitoring with all plugins called for siteId=" + siteId);

		// get all site-monitoring mappings
		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		List siteMonitoringList = siteMonitoringDao.findBySiteId(siteId);

		// place the site id in a list
		Collection siteIds = new HashSet<Integer>();
		siteIds.add(siteId);

		// stop monitoring
		for (SiteMonitoring siteMonitoring : (List<SiteMonitoring>) siteMonitoringList) {

			String pluginId = siteMonitoring.getPluginId();
			stopMasterMonitoring(pluginId, siteIds, false);

		}

	}


	@Override
	public void associate(String pluginId, StatusPluginType statusPluginType, int siteId, boolean startMonitoring) {

		logger.info("Associate called for pluginId=" + pluginId + ", siteId=" + siteId + ", startMonitoring=" + startMonitoring);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		List siteIds = new ArrayList<Integer>();
		siteIds.add(siteId);

		// if a plug-in is already associated with this site-monitoring type (deployment or
		// distribution) it has to be first dissociated from the site

		SiteMonitoring currentSiteMonitoring = siteMonitoringDao.findBySiteIdAndMonitoringType(siteId, statusPluginType.toString());
		if (currentSiteMonitoring != null) {

			String currentPluginId = currentSiteMonitoring.getPluginId();

			dissociate(currentPluginId, statusPluginType, siteIds);

		}

		// if a plug-in was passed in - associate with site
		if (pluginId != null && !"".equals(pluginId.trim())) {

			// record site-monitoring mapping
			siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId, SiteMonitoringAction.ASSOCIATE, statusPluginType.toString());

			// If requested to start monitoring, do it.
			if (startMonitoring) {

				// instruct plugin to start monitoring the external id
				startMonitoring(pluginId, siteIds);

			}

		}

	}


	@Override
	public void associate(String pluginId, Collection<Integer> siteIds, boolean startMonitoring) {

		logger.info("Associate called for pluginId=" + pluginId + ", siteIds=" + siteIds);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		// An unknown or unloaded plug-in gives UNKNOWN, and the rows are still saved with that
		// type.
		StatusPluginType statusPluginType = getStatusPluginType(pluginId);

		for (Integer siteId : siteIds) {

			// record site-monitoring mapping
			siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId, SiteMonitoringAction.ASSOCIATE, statusPluginType.toString());

		}
		
		if (startMonitoring) {

			// instruct plugin to start monitoring the external id
			startMasterMonitoring(pluginId, siteIds);

		}

	}


	@Override
	public void dissociate(String pluginId, StatusPluginType statusPluginType, Collection<Integer> siteIds) {

		logger.info("Dissociate called for pluginId=" + pluginId + ", statusPluginType=" + statusPluginType + ", siteIds=" + siteIds);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		// first issue a 'stop_monitoring' before dissociating
		stopMonitoring(pluginId, siteIds, true);

		for (Integer siteId : siteIds) {

			// record dissociation with plug-in
			siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId, SiteMonitoringAction.DISSOCIATE, statusPluginType.toString());

		}

	}

	@Override
	public void startMonitoring(String pluginId, Collection<Integer> siteIds) {

		logger.info("Start monitoring called for pluginId=" + pluginId + ", siteIds=" + siteIds);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		StatusPluginType statusPluginType = getStatusPluginType(pluginId);

		// A START_MONITORING row is saved for every site before the plug-in is told, so the record
		// exists even when the plug-in call fails or the plug-in is not loaded.
		for (Integer siteId : siteIds) {

			// record start-monitoring mapping
			siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId, SiteMonitoringAction.START_MONITORING, statusPluginType.toString());

		}

		// instruct plugin to start monitoring the external id
		instructPluginStartMonitoring(pluginId, siteIds);

	}

	@Override
	public void stopMasterMonitoring(String pluginId, Collection<Integer> siteIds, boolean dissociatedFlag){
		
		// The scheduler is looked up on every call here instead of using the field above; both use
		// the same "plugin-scheduler" name.
		IDistributedSchedulerService executor = (IDistributedSchedulerService)ServiceRegistry.getDefault().lookup("plugin-scheduler");
		PluginMonitorStopCallable callable = new PluginMonitorStopCallable(pluginId, siteIds, dissociatedFlag);
		executor.schedule(callable);
	}
	
	@Override
	public void stopMonitoring(String pluginId, Collection<Integer> siteIds, boolean dissociatedFlag) {

		logger.info("Stop monitoring called for pluginId=" + pluginId + ", siteIds=" + siteIds + ", dissociatedFlag=" + dissociatedFlag);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		StatusPluginType statusPluginType = getStatusPluginType(pluginId);

		// The same rule applies when stopping: the STOP_MONITORING rows are saved whether or not
		// the plug-in accepts the call.
		for (Integer siteId : siteIds) {

			// record stop-monitoring mapping
			siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId, SiteMonitoringAction.STOP_MONITORING, statusPluginType.toString());

		}

		// instruct plugin to stop monitoring the external id
		instructPluginStopMonitoring(pluginId, siteIds, dissociatedFlag);

	}


	public void updateStatusForAllPlugins(Integer siteId) {

		if (siteId != null) {

			Site site = siteManager.getSite(siteId);
			
			if (site != null) {

				SiteType siteType = site.getType();
				if (SiteType.LOGICAL.equals(siteType)) {

					LogicalSite logicalSite = (LogicalSite)site;

					// update all external ids for the children of the logical site
					updateStatusForAllPlugins(logicalSite);

				}
				else if (SiteType.DISTRIBUTION.equals(siteType)) {

					DistributionSite distributionSite = (DistributionSite)site;

					// update all tracking sites for this distribution site
					updateStatusForAllPlugins(distributionSite);

				}
				else if (SiteType.TRACKING.equals(siteType)) {

					TrackingSite trackingSite = (TrackingSite)site;

					updateStatusForAllPlugins(trackingSite);

				}

			}
			else {

				logger.warn("Got 'null' Site for siteId : " + siteId);
			}

		}
		else {
			logger.warn("Got 'null' siteId...");
		}

	}

	public void updateStatus(String pluginId, Collection<Integer> siteIds) {

		logger.info("Update monitoring status called for pluginId=" + pluginId + ", siteIds=" + siteIds);

		IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
		if (statusPlugin != null) {
			// lookup external ids - look up based on the plug-in's style of synchronization
			Collection<String> externalIds = getExternalIds(pluginId, siteIds);

			// call synchronize
			String configId = getConfigId(pluginId);
			// Same routing as start and stop monitoring, so a plug-in is always synchronized
			// through the same overload it was started with.
			if (configId != null) {
				logger.info("Calling synchronize for statusPlugin : " + statusPlugin + ", configId : " + configId + ", externalIds=" + externalIds );
				try {
					statusPlugin.synchronize(configId, externalIds);
				}
				catch (Exception e) {
					logger.warn("Exception occurred : " + e , e);
				}
			}
			else {
				logger.info("Calling synchronize for statusPlugin : " + statusPlugin + ", externalIds=" + externalIds );
				try {
					statusPlugin.synchronize(externalIds);
				}
				catch (Exception e) {
					logger.warn("Exception occurred : " + e , e);
				}
			}


		}
		else {
			logger.warn("Got 'null' Status Plugin for pluginId = " + pluginId + ". Cannot update monitoring status...");
		}

	}

	public void shutdown() {
		logger.info("Shutting down StatusPluginManager...");
		pluginManager.shutdown();
	
	}

	public Collection<IStatusPlugin> getAllStatusPlugins() {

		Collection statusPlugins = new ArrayList<IStatusPlugin>();

		// This throws a NullPointerException when startup failed and pluginManager was never set.
		PluginRegistry pluginRegistry = pluginManager.getRegistry();
		logger.debug("StatusPluginManager : Got pluginRegistry : " + pluginRegistry);

		Collection pluginDescriptors = pluginRegistry.getPluginDescriptors();
		logger.debug("StatusPluginManager : Got pluginDescriptors : " + pluginDescriptors);

		for (PluginDescriptor pluginDescriptor : (Collection<PluginDescriptor>) pluginDescriptors) {

			logger.debug("Got pluginDescriptor = " + pluginDescriptor);

			String pluginId = pluginDescriptor.getId();
			logger.debug("Got plugin id = " + pluginId);

			try {
				Plugin plugin = pluginManager.getPlugin(pluginId);
				logger.debug("Got plugin : " + plugin);

				// Descriptors whose plug-in fails to load or is not an IStatusPlugin are logged
				// and left out, so one bad plug-in does not hide the others.
				if (plugin instanceof IStatusPlugin) {

					statusPlugins.add((IStatusPlugin)plugin);

				}
				else {

					logger.warn("Found plug-in which is not a status plug-in : " + plugin);

				}

			}
			catch (Exception e) {

				logger.warn("Exception occured getting Plugin for pluginId : " + pluginId + " : " + e, e);

			}

		}

		return statusPlugins;

	}

	protected PluginManager intializeMonitoringPlugins() {

		Properties properties = new Properties();

		// If the product directory property is unset, File resolves the relative path against the
		// working directory.
		String installFolder = System.getProperty(PROPERTY_NAME_PRODUCT_DIR);
		File pluginFolder = new File(installFolder, PLUGINS_FOLDER_RELATIVE_PATH);

		String pluginFolderAbsolutePath = pluginFolder.getAbsolutePath();

		logger.info("Setting Status Plugin Manager Plugins Folder to : " + pluginFolderAbsolutePath);

		// set plugins folder into JPF
		properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

		JPFActivator jpfActivator = new JPFActivator();
		jpfActivator.start(properties);

		return jpfActivator.getPluginManager();

	}


	protected void activatePlugins(PluginManager pluginManager) throws PluginLifecycleException {

		// find all plugin descriptors
		PluginRegistry pluginRegistry = pluginManager.getRegistry();

		logger.info("StatusPluginManager : Got pluginRegistry : " + pluginRegistry);

		Collection pluginDescriptors = pluginRegistry.getPluginDescriptors();
		logger.info("StatusPluginManager : Got pluginDescriptors : " + pluginDescriptors);

		for (PluginDescriptor pluginDescriptor : (Collection<PluginDescriptor>) pluginDescriptors) {

			try {

				logger.info("Got pluginDescriptor = " + pluginDescriptor);

				String pluginId = pluginDescriptor.getId();
				logger.info("Got plugin id = " + pluginId);

				logger.info("Starting plugin : " + pluginId);
				pluginManager.activatePlugin(pluginId);
				
				Plugin plugin = pluginManager.getPlugin(pluginId);
				logger.info("Got plugin : " + plugin);

				if (plugin instanceof IStatusPlugin) {

					IStatusPlugin statusPlugin = (IStatusPlugin)plugin;
					statusPlugin.setAppStartTime(appStartTime);
					statusPlugin.setLoaded(true);

				}

			}
			catch (Exception e) {
				logger.error("Exception occurred activating plug-in : " + pluginDescriptor, e);
			}

		}

	}


	protected void startMonitoring(PluginManager pluginManager) throws PluginLifecycleException {


		logger.info("StatusPluginManager : startMonitoring invoked for pluginManager : " + pluginManager);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		boolean associated = true;
		boolean monitoringEnabled = true;

		// get all SiteMonitoring rows which have started monitoring
		List siteMonitoringList = siteMonitoringDao.findAllMonitorable(associated, monitoringEnabled);

		for (SiteMonitoring siteMonitoring : (List<SiteMonitoring>) siteMonitoringList) {

			int siteId = siteMonitoring.getSiteId();
			String pluginId = siteMonitoring.getPluginId();

			List siteIds = new ArrayList<Integer>();
			siteIds.add(siteId);

			instructPluginStartMonitoring(pluginId, siteIds);

		}

	}


	protected void stopMonitoring(PluginManager pluginManager) throws PluginLifecycleException {

		logger.info("StatusPluginManager : stopMonitoring invoked for pluginManager : " + pluginManager);

		SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();

		boolean associated = true;
		boolean monitoringEnabled = true;

		// get all SiteMonitoring rows which have started monitoring
		List siteMonitoringList = siteMonitoringDao.findAllMonitorable(associated, monitoringEnabled);

		for (SiteMonitoring siteMonitoring : (List<SiteMonitoring>) siteMonitoringList) {

			int siteId = siteMonitoring.getSiteId();
			String pluginId = siteMonitoring.getPluginId();

			List siteIds = new ArrayList<Integer>();
			siteIds.add(siteId);

			instructPluginStopMonitoring(pluginId, siteIds, false);

		}

	}

	/**
	 * The site children are read while building ids; the Transactional annotation is meant to keep
	 * that access inside a transaction.
	 */
	@Transactional
	protected Collection<String> getExternalIds(String pluginId, Collection<Integer> siteIds) {

		// A set removes duplicates, so a tracking site that is also passed in directly is sent
		// once; sites without an external id are skipped.
		Collection externalSiteIds = new HashSet<String>();

		StatusPluginType statusPluginType = getStatusPluginType(pluginId);

		for (Integer siteId : siteIds) {

			Site site = null;
			try {
				site = siteManager.getSite(siteId);
			}
			catch (Exception e) {
				logger.warn("Exception occurred getting site for siteId : " + siteId + " : " + e , e);
			}

			if (site != null) {

				// For distribution Plug-ins, get distribution site external ids
				if (StatusPluginType.DISTRIBUTION_STATUS.equals(statusPluginType)) {

					if (SiteType.DISTRIBUTION.equals(site.getType())) {

						// distribution Plug-ins take in the external distribution site id
						String externalSiteId = site.getExternalId();
						if (externalSiteId != null) {
							externalSiteIds.add(externalSiteId);
						}

					}

				}
				// For deployment Plug-ins, get distribution and tracking site external ids
				else if (StatusPluginType.DEPLOYMENT_STATUS.equals(statusPluginType)) {

					if (SiteType.DISTRIBUTION.equals(site.getType())) {

						// deployment Plug-ins take in external ids of distribution site
						String externalSiteId = site.getExternalId();
						if (externalSiteId != null) {
							externalSiteIds.add(externalSiteId);
						}

						// as well as for child tracking sites
						Set trackingSites = site.getSiteChildren();
						for (Site trackingSite : (Set<Site>)trackingSites) {
							if (SiteType.TRACKING.equals(trackingSite.getType())) {

								String trackingExternalSiteId = trackingSite.getExternalId();
								if (trackingExternalSiteId != null) {
									externalSiteIds.add(trackingExternalSiteId);
								}

							}
						}

					}
					else if (SiteType.TRACKING.equals(site.getType())) {

						// deployment Plug-ins take in external ids of tracking site
						String externalSiteId = site.getExternalId();
						if (externalSiteId != null) {
							externalSiteIds.add(externalSiteId);
						}

					}


				}

			}

		}

		logger.debug("Returning with externalIds = " + externalSiteIds + " for siteIds = " + siteIds);

		return externalSiteIds;

	}


	protected StatusPluginType getStatusPluginType(String pluginId) {

		StatusPluginType statusPluginType = StatusPluginType.UNKNOWN;

		// get an instance of the plug-in
		IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
		if (statusPlugin != null) {
			statusPluginType = statusPlugin.getPluginType();
		}

		return statusPluginType;

	}

	protected void instructPluginStartMonitoring(String pluginId, Collection<Integer> siteIds) {

		logger.info("Instructing plug-in pluginId=" + pluginId + " to start monitoring siteIds=" + siteIds);

		IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
		if (statusPlugin != null) {

			Collection<String> externalIds = getExternalIds(pluginId, siteIds);

			String configId = getConfigId(pluginId);
			logger.info("Instructing plug-in pluginId=" + pluginId + ", configId=" + configId + " to start monitoring externalIds=" + externalIds);

			// If taking in multiple config rows, call statusPlugin(configId, externalIds)
			if (configId != null) {
				try {
					statusPlugin.startMonitoring(configId, externalIds);
				}
				catch (Exception e) {
					logger.warn("Exception occurred : " + e , e);
				}
			}
			// legacy approach - call statusPlugin(externalIds)
			else {
				try {
					statusPlugin.startMonitoring(externalIds);
				}
				catch (Exception e) {
					logger.warn("Exception occurred : " + e , e);
				}
			}


		}
		else {
			logger.warn("Got 'null' Status Plugin for pluginId = " + pluginId + ". Cannot start monitoring...");
		}

	}


	protected void instructPluginStopMonitoring(String pluginId, Collection<Integer> siteIds, boolean dissociatedFlag) {

		logger.info("Instructing plug-in pluginId=" + pluginId + " to stop monitoring siteIds=" + siteIds + " with dissociatedFlag=" + dissociatedFlag);

		IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
		if (statusPlugin != null) {

			Collection<String> externalIds = getExternalIds(pluginId, siteIds);

			String configId = getConfigId(pluginId);
			logger.info("Instructing plug-in pluginId=" + pluginId + ", configId=" + configId + " to stop monitoring externalIds=" + externalIds + " with dissociatedFlag=" + dissociatedFlag);

			// If taking in multiple config rows, call statusPlugin.stop(configId, externalIds)
			if (configId != null) {
				try {
					statusPlugin.stopMonitoring(configId, externalIds, dissociatedFlag);
				}
				catch (Exception e) {
					logger.warn("Exception occurred : " + e , e);
				}
			}
			// legacy approach - call statusPlugin(externalIds)
			else {
				try {
					statusPlugin.stopMonitoring(externalIds, dissociatedFlag);
				}
				catch (Exception e) {
					logger.warn("Exception occurred : " + e , e);
				}
			}

		}
		else {
			logger.warn("Got 'null' Status Plugin for pluginId = " + pluginId + ". Cannot stop monitoring...");
		}

	}


	protected IStatusPlugin getStatusPluginForSiteMonitoring(SiteMonitoring siteMonitoring) {

		IStatusPlugin statusPlugin = null;
		if (siteMonitoring != null) {

			String pluginId = siteMonitoring.getPluginId();
			String monitoringType = siteMonitoring.getMonitoringType();
			// valueOf throws IllegalArgumentException when the stored monitoring type is not a
			// StatusPluginType constant name, and a NullPointerException when it is null.
			StatusPluginType statusPluginType = StatusPluginType.valueOf(monitoringType);

			// get a instance of the plug-in
			statusPlugin = getStatusPlugin(pluginId);
			if (statusPlugin != null) {

				logger.debug("SiteMonitoring instance with pluginId : " + pluginId + ", and the corresponding plug-in found...");

				// for the purposes of this entity, set the id to be the pluginId (which may include a configId)
				statusPlugin.setId(pluginId);

				// set loaded flag to true, as the plug-in is loaded in the JVM
				statusPlugin.setLoaded(true);

				// plug-in may support multiple configurations - # is the separator between pluginId and configId
				Map multiConfiguration = statusPlugin.getMultiConfiguration();
				if (multiConfiguration != null && !multiConfiguration.isEmpty()) {

					String configId = getConfigId(pluginId);

					// get the individual configuration from the multi configuration
					Map configuration = (Map)multiConfiguration.get(configId);
					logger.debug("Setting statusPlugin configuration to : " + configuration + " for configId : " + configId);

					statusPlugin.setConfiguration(configuration);

				}

				logger.debug("Returning statusPlugin instance : " + statusPlugin);

			}
			else {

				// no plug-in found - not loaded in the JVM - return basic plug-in instance
				logger.warn("SiteMonitoring instance found with pluginId : " + pluginId + ", but the corresponding plug-in not found - may have been removed.");

				StatusPluginBase dummyStatusPlugin = new StatusPluginBase();
				dummyStatusPlugin.setId(pluginId);
				dummyStatusPlugin.setName(pluginId);
				dummyStatusPlugin.setLoaded(false);
				dummyStatusPlugin.setPluginType(statusPluginType);

				logger.warn("Returning dummy plug-in instance : " + dummyStatusPlugin);

				statusPlugin = dummyStatusPlugin;

			}

		}

		return statusPlugin;

	}

	/**
	 * A logical site fans out to every distribution child, and each of those fans out to its
	 * tracking children, so every level below gets updated.
	 */
	protected void updateStatusForAllPlugins(LogicalSite logicalSite) {
		if(logicalSite!=null) {
			Set distributionSites = logicalSite.getChildren();
			for(DistributionSite ds : (Set<DistributionSite>)distributionSites) {
				updateStatusForAllPlugins(ds);
			}
		}else {
			logger.warn("Got 'null' logicalSite...");
		}
	}
	
	/**
	 * Updates the status of the passed in distribution site.
	 *
	 * @param distributionSite - distribution site to update
	 */
	protected void updateStatusForAllPlugins(DistributionSite distributionSite) {

		if (distributionSite != null) {
			
			Integer distributionSiteId = distributionSite.getId();

			Collection siteIds = new ArrayList<Integer>();
			siteIds.add(distributionSiteId);
			
			// call all plug-ins that are associated with the distribution site id
			Collection<IStatusPlugin> statusPlugins = getAssociatedPluginsForSite(distributionSiteId);
			for (IStatusPlugin statusPlugin : statusPlugins) {

				// This id may include "#config", which keeps the per-configuration routing in
				// updateStatus.
				String pluginId = statusPlugin.getId();
				updateStatus(pluginId, siteIds);

			}

			// update all tracking sites for this distribution site
			Set trackingSites = distributionSite.getChildren();
			for (TrackingSite trackingSite : (Set<TrackingSite>)trackingSites) {

				updateStatusForAllPlugins(trackingSite);

			}

		}
		else {
			logger.warn("Got 'null' distributionSite...");
		}

	}

	protected void updateStatusForAllPlugins(TrackingSite trackingSite) {
		
		if (trackingSite != null) {
		
			Integer trackingSiteId = trackingSite.getId();

			Collection siteIds = new ArrayList<Integer>();
			siteIds.add(trackingSiteId);
			
			// call all plug-ins that are associated with the tracking site id
			Collection<IStatusPlugin> statusPlugins = getAssociatedPluginsForSite(trackingSiteId);
			for (IStatusPlugin statusPlugin : statusPlugins) {

				String pluginId = statusPlugin.getId();
				updateStatus(pluginId, siteIds);
			}
			
		}
		else {
			logger.warn("Got 'null' trackingSite...");
		}

	}


	/**
	 * In order to support multiple configurations per Plug-in (by id) the information in a pluginId column
	 * is pluginId # config id, separated by '#'.
	 * This method extracts the plug-in id portion from the passed in id.
	 *
	 * @param id - id containing pluginId and optional config id
	 *
	 * @return - plugin id
	 *
	 */
	protected String getPluginId(String id) {

		String pluginId = null;

		if (id != null) {
			pluginId = id;
			if (id.contains("#")) {

				// split("#") keeps only the first segment, so "p1#c1" yields "p1" and "p1#" yields
				// "p1"; a leading "#" such as "#c1" yields an empty plug-in id, which will not
				// match any registered plug-in.
				String[] idArray = id.split("#");
				pluginId = idArray[0];

			}
		}

		return pluginId;

	}


	/**
	 * In order to support multiple configurations per Plug-in (by id) the information in a pluginId column
	 * is pluginId # config id, separated by '#'.
	 * This method extracts the config id portion from the passed in id.
	 *
	 * @param id - id containing pluginId and optional config id, separated by '#'
	 *
	 * @return - config id
	 *
	 */
	protected String getConfigId(String id) {

		// Null means the id has no '#' at all, which sends callers down the single-configuration
		// plug-in calls; an empty string means '#' was present with nothing after it, and still
		// selects the config-id calls.
		String configId = null;

		if (id != null) {
			if (id.contains("#")) {

				// String.split drops trailing empty strings, so "p1#" splits to a one-element
				// array and falls to the empty-string branch below, while "p1#c1#x" returns "c1"
				// and ignores the rest.
				String[] idArray = id.split("#");
				if (idArray.length > 1) {
					configId = idArray[1];
				}
				else {
					configId = "";
				}

			}
		}

		return configId;

	}
	/**
	 * Like startMasterMonitoring and dissociateMaster, this hands the work to the distributed
	 * scheduler and returns without waiting for it.
	 */
	public void startMasterAssociate(String pluginId, StatusPluginType statusPluginType, int siteId, boolean startMonitoring){
		PluginAssociateCallable callable = new PluginAssociateCallable(pluginId, statusPluginType, siteId, startMonitoring);
		executor.schedule(callable);
	}
	
	@Override
	public void startMasterMonitoring(String pluginId, Collection<Integer> siteIds){
		PluginMonitorStartCallable callable = new PluginMonitorStartCallable(pluginId, siteIds);
		executor.schedule(callable);
	}
	@Override
	public void dissociateMaster(String associatedPluginId, StatusPluginType status, Collection<Integer> siteIds){
		PluginDisassociateCallable callable = new PluginDisassociateCallable(associatedPluginId, status, siteIds);
		executor.schedule(callable);
	}
}
