package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.monitoring.HazClusterNodeManager;
import com.ericsson.cms.sites.monitoring.IMonitoringServiceManagement;
import com.ericsson.cms.sites.monitoring.SiteMonitoring;
import com.ericsson.cms.sites.monitoring.SiteMonitoringAction;
import com.ericsson.cms.sites.monitoring.dao.SiteMonitoringDao;
import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;
import com.hazelcast.core.Cluster;
import com.hazelcast.core.Hazelcast;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.ISchedulerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.EJB;

import org.apache.log4j.Logger;
import org.java.plugin.Plugin;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName = "StatusPluginManager:service=com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager")
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class StatusPluginManager implements IStatusPluginManager,
    IMonitoringServiceManagement {
  private static Logger logger = Logger.getLogger(StatusPluginManager.class
      .getName());

  public static final String PROPERTY_NAME_PRODUCT_DIR = "com.sysavio.cms.product.dir";
  public static final String PLUGINS_FOLDER_RELATIVE_PATH = "plugins"
      + File.separator + "site" + File.separator + "monitoring";
  /**
   * Looked up once when the instance is created; the startMaster and dissociateMaster methods hand
   * their work to this scheduler and return without waiting for it.
   */
  ISchedulerService<Void> executor = (ISchedulerService<Void>) ServiceRegistry
      .getDefault().lookup("plugin-scheduler");

  public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

  private boolean becameMaster = false;
  private PluginManager pluginManager;
  private HazClusterNodeManager membershipListener;

  @EJB
  private ISiteManager siteManager;

  private Date appStartTime;

  public void create() throws Exception {
    logger.info("StatusPluginManager : Creating...");
  }

  public void destroy() {
    logger.info("StatusPluginManager : Destroying...");
  }

  public void start() throws Exception {
    logger.info("StatusPluginManager : Starting...");
    appStartTime = new Date();
    logger.info("appStartTime = " + appStartTime);

    try {
      Cluster clust = Hazelcast.getCluster();

      // The plugin manager must exist before activatePlugins and activate, since startMonitoring
      // reads this field.
      pluginManager = intializeMonitoringPlugins();

      logger.info("StatusPluginManager : Got pluginManager : " + pluginManager);
      logger
          .info("cluster master: "
              + com.sysavio.workflow.core.service.Cluster.localAddress());

      activatePlugins(pluginManager);

      // Monitoring is only started here if this node is the cluster master;
      // the membership listener handles later changes of master.
      activate();
      // The listener is added only after the first activate call, so membership events cannot
      // start monitoring on a partly initialized manager; any exception before this point leaves
      // no listener registered.
      membershipListener = new HazClusterNodeManager(this);
      clust.addMembershipListener(membershipListener);
    } catch (Exception e) {
      logger.error("Exception occurred : " + e, e);
      if (pluginManager == null) {
        throw e;
      }
    }
    logger.info("StatusPluginManager : Done starting...");
  }

  public void activate() throws PluginLifecycleException {
    // The becameMaster flag makes this run at most once per instance, so a node that is master at
    // start and is later told again by the membership listener does not instruct the plugins a
    // second time.
    if (com.sysavio.workflow.core.service.Cluster.isMaster() && !becameMaster) {
      becameMaster = true;
      logger.info("StatusPluginManager : starting monitoring all on master...");
      startMonitoring(pluginManager);
    }
  }

  public void stop() {
    logger.info("StatusPluginManager : Stopping...");
    if (membershipListener != null) {
      Hazelcast.getCluster().removeMembershipListener(membershipListener);
      membershipListener = null;
    }
    shutdown();
  }

  private IStatusPlugin getStatusPlugin(String id) {
    IStatusPlugin retPlugin = null;
    try {
      // To account for multiple configurations in a Status Plugin and a
      // SiteMonitoring entry, we will support naming the pluginId with the
      // format pluginId#configId, where by we will strip off the configId. The
      // statusPlugin should assume/find its default config otherwise.
      String pluginId = getPluginId(id);

      Plugin plugin = pluginManager.getPlugin(pluginId);
      // Returns null for an id naming a non-status plugin or when lookup throws, so callers must
      // check.
      if (plugin instanceof IStatusPlugin) {
        retPlugin = (IStatusPlugin) plugin;
      }
    } catch (Exception e) {
      logger.warn("Exception occurred getting Status Plugin for id : " + id
          + " : " + e, e);
    }
    return retPlugin;
  }

  private Collection<IDeploymentStatusPlugin> getDeploymentStatusPlugins() {
    Collection<IDeploymentStatusPlugin> deplStatusPlugins = new ArrayList<IDeploymentStatusPlugin>();
    Collection<IStatusPlugin> statusPlugins = getAllStatusPlugins();
    for (IStatusPlugin statusPlugin : statusPlugins) {
      if (StatusPluginType.DEPLOYMENT_STATUS.equals(statusPlugin
          .getPluginType())) {
        // The cast relies on plugins reporting DEPLOYMENT_STATUS also implementing
        // IDeploymentStatusPlugin; otherwise it throws ClassCastException.
        deplStatusPlugins.add((IDeploymentStatusPlugin) statusPlugin);
      }
    }
    return deplStatusPlugins;
  }

  private Collection<IDistributionStatusPlugin> getDistributionStatusPlugins() {
    Collection<IDistributionStatusPlugin> distStatusPlugins = new ArrayList<IDistributionStatusPlugin>();
    Collection<IStatusPlugin> statusPlugins = getAllStatusPlugins();
    for (IStatusPlugin statusPlugin : statusPlugins) {
      if (StatusPluginType.DISTRIBUTION_STATUS.equals(statusPlugin
          .getPluginType())) {
        distStatusPlugins.add((IDistributionStatusPlugin) statusPlugin);
      }
    }
    return distStatusPlugins;
  }

  public Collection<IStatusPlugin> getPlugins(
      StatusPluginType statusPluginType) {
    // Any type other than distribution or deployment returns an empty collection.
    Collection<IStatusPlugin> retStatusPlugins = new ArrayList<IStatusPlugin>();
    if (StatusPluginType.DISTRIBUTION_STATUS.equals(statusPluginType)) {
      retStatusPlugins.addAll(getDistributionStatusPlugins());
    } else if (StatusPluginType.DEPLOYMENT_STATUS.equals(statusPluginType)) {
      retStatusPlugins.addAll(getDeploymentStatusPlugins());
    }
    return retStatusPlugins;
  }

  private Collection<IStatusPlugin> getAssociatedPluginsForSite(
      Integer siteId) {
    Collection<IStatusPlugin> statusPlugins = new ArrayList<IStatusPlugin>();

    // 1. Get any SiteMonitoring instances associated with the
    // siteId,
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    Collection<SiteMonitoring> siteMonitoringList = siteMonitoringDao
        .findBySiteId(siteId);
    // A null result from the DAO is treated as no associations and yields an empty collection.
    if (siteMonitoringList != null) {
      for (SiteMonitoring siteMonitoring : siteMonitoringList) {
        IStatusPlugin statusPlugin = getStatusPluginForSiteMonitoring(siteMonitoring);
        if (statusPlugin != null) {
          // Add the statusPlugin to the Collection.
          statusPlugins.add(statusPlugin);
        }
      }
    }

    return statusPlugins;
  }

  @Override
  public IStatusPlugin getAssociatedPluginForSite(Integer siteId,
      StatusPluginType statusPluginType) {
    IStatusPlugin statusPlugin = null;

    // 1. Get any SiteMonitoring instances associated with the
    // siteId,
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    SiteMonitoring siteMonitoring = siteMonitoringDao
        .findBySiteIdAndMonitoringType(siteId, statusPluginType.toString());
    // Returns null when no record exists for that site and type; a record whose plugin is missing
    // yields the placeholder instead.
    if (siteMonitoring != null) {
      statusPlugin = getStatusPluginForSiteMonitoring(siteMonitoring);
    }
    return statusPlugin;
  }

  @Override
  public void dissociateAllPluginsForSite(Integer siteId) {
    logger.info("Dissociate all plugins called for siteId=" + siteId);
    // 0. Look for any plugins associated with the siteId.
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    List<SiteMonitoring> siteMonitoringList = siteMonitoringDao
        .findBySiteId(siteId);

    // Pass Collection<Integer> of single value, siteId.
    Collection<Integer> siteIds = new HashSet<Integer>();
    siteIds.add(siteId);

    // 1. For each and every plugin associated with the siteId via the
    // SiteMonitoring instance,
    // dissociate each plugin from the site.
    for (SiteMonitoring siteMonitoring : siteMonitoringList) {
      String pluginId = siteMonitoring.getPluginId();
      // valueOf throws IllegalArgumentException if a stored monitoring type has no matching
      // StatusPluginType, which ends the loop for the remaining records.
      dissociateMaster(pluginId, StatusPluginType.valueOf(siteMonitoring.getMonitoringType()),
          siteIds);
    }
  }

  @Override
  public void startMonitoringWithAllPluginsForSite(Integer siteId) {
    logger
        .info("Start monitoring with all plugins called for siteId=" + siteId);
    // 0. Look for any plugins associated with the siteId.
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    List<SiteMonitoring> siteMonitoringList = siteMonitoringDao
        .findBySiteId(siteId);

    // Pass Collection<Integer> of single value, siteId.
    Collection<Integer> siteIds = new HashSet<Integer>();
    siteIds.add(siteId);

    // 1. Instruct each plugin to start monitoring the site
    for (SiteMonitoring siteMonitoring : siteMonitoringList) {
      String pluginId = siteMonitoring.getPluginId();
      // Each plugin is started on the scheduler, so this returns before any plugin has been
      // instructed.
      startMasterMonitoring(pluginId, siteIds);
    }
  }

  @Override
  public void stopMonitoringWithAllPluginsForSite(Integer siteId) {
    logger.info("Stop monitoring with all plugins called for siteId=" + siteId);
    // 0. Look for any plugins associated with the siteId.
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    List<SiteMonitoring> siteMonitoringList = siteMonitoringDao
        .findBySiteId(siteId);

    // Pass Collection<Integer> of single value, siteId.
    Collection<Integer> siteIds = new HashSet<Integer>();
    siteIds.add(siteId);

    // 1. Instruct each plugin to stop monitoring the site
    for (SiteMonitoring siteMonitoring : siteMonitoringList) {
      String pluginId = siteMonitoring.getPluginId();
      // Passing false marks this as a plain stop, not a dissociation, so the association itself is
      // kept.
      stopMasterMonitoring(pluginId, siteIds, false);
    }
  }

  @Override
  public void associate(String pluginId, StatusPluginType statusPluginType,
      int siteId, boolean startMonitoring) {
    logger.info("Associate called for pluginId=" + pluginId + ", siteId="
        + siteId + ", startMonitoring=" + startMonitoring);
    // In the case of multiconfiguration plugins, the pluginId will be in the
    // form of pluginId#configId, which will be unique per config. However, per
    // site, we will only support ONE - so, we will query by siteId and
    // monitoring type. For historical/auditing purposes, keep all pluginIds for
    // association and dissociate.

    // 1. Get the currently associated plugin (if any) for the siteId and
    // statusPluginType.
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    List<Integer> siteIds = new ArrayList<Integer>();
    siteIds.add(siteId);

    // Check to see if there is an existing association for the
    // siteId/statusPluginType.
    SiteMonitoring currentSiteMonitoring = siteMonitoringDao
        .findBySiteIdAndMonitoringType(siteId, statusPluginType.toString());
    // An existing association of the same monitoring type is dissociated first, which also stops
    // its monitoring, so a site keeps at most one plugin per monitoring type.
    if (currentSiteMonitoring != null) {
      // Get the currentPluginId.
      String currentPluginId = currentSiteMonitoring.getPluginId();
      // Dissociate the pluginId from the siteId. NOTE : This will also
      // stop monitoring and save the DISSOCIATE SiteMonitoringAction.
      dissociate(currentPluginId, statusPluginType, siteIds);
    }

    // Now, associate the new pluginId to the siteId.
    // 1. Only if pluginId is not 'empty' or 'null' then perform the
    // association.
    if (pluginId != null && !"".equals(pluginId.trim())) {
      // 2. Add a new SiteMonitoringAction indicating the association.
      siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId,
          SiteMonitoringAction.ASSOCIATE, statusPluginType.toString());
      // 3. If specified, call startMonitoring(pluginId, siteIds) method.
      if (startMonitoring) {
        // Checks are made in startMonitoring to verify if the pluginId
        // exists etc.
        // NOTE : Main purpose of the startMonitoring is to instruct
        // the plugin
        // to start the polling/monitoring via the interface logic.
        startMonitoring(pluginId, siteIds);
      }
    }
  }

  @Override
  public void associate(String pluginId, Collection<Integer> siteIds,
      boolean startMonitoring) {
    logger.info("Associate called for pluginId=" + pluginId + ", siteIds="
        + siteIds);
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    // If the plugin is not loaded this is UNKNOWN, and that value is what gets saved with each
    // action.
    StatusPluginType statusPluginType = getStatusPluginType(pluginId);
    for (Integer siteId : siteIds) {
      // Save the association by adding a SiteMonitoringAction instance
      siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId,
          SiteMonitoringAction.ASSOCIATE, statusPluginType.toString());
    }
    if (startMonitoring) {
      startMasterMonitoring(pluginId, siteIds);
    }
  }

  @Override
  public void dissociate(String pluginId, StatusPluginType statusPluginType,
      Collection<Integer> siteIds) {
    logger.info("Dissociate called for pluginId=" + pluginId
        + ", statusPluginType=" + statusPluginType + ", siteIds=" + siteIds);
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    // Since dissociated, also stop monitoring
    stopMonitoring(pluginId, siteIds, true);
    for (Integer siteId : siteIds) {
      // Save the dissociation by adding a SiteMonitoringAction instance
      siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId,
          SiteMonitoringAction.DISSOCIATE, statusPluginType.toString());
    }
  }

  @Override
  public void startMonitoring(String pluginId, Collection<Integer> siteIds) {
    logger.info("Start monitoring called for pluginId=" + pluginId
        + ", siteIds=" + siteIds);
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    StatusPluginType statusPluginType = getStatusPluginType(pluginId);
    for (Integer siteId : siteIds) {
      // One START_MONITORING action is saved per site before the plugin is told, so the record
      // exists even if the plugin call then fails.
      siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId,
          SiteMonitoringAction.START_MONITORING, statusPluginType.toString());
    }
    instructPluginStartMonitoring(pluginId, siteIds);
  }

  @Override
  public void stopMasterMonitoring(String pluginId,
      Collection<Integer> siteIds, boolean dissociatedFlag) {
    // Unlike the other asynchronous methods, this one looks up the scheduler again on each call
    // rather than using the field.
    ISchedulerService executor = (ISchedulerService<Void>) ServiceRegistry
        .getDefault().lookup("plugin-scheduler");
    PluginMonitorStopCallable callable = new PluginMonitorStopCallable(
        pluginId, siteIds, dissociatedFlag);
    executor.schedule(callable);
  }

  @Override
  public void stopMonitoring(String pluginId, Collection<Integer> siteIds,
      boolean dissociatedFlag) {
    logger.info("Stop monitoring called for pluginId=" + pluginId
        + ", siteIds=" + siteIds + ", dissociatedFlag=" + dissociatedFlag);

    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    // Stop the same way as started, except with different action
    StatusPluginType statusPluginType = getStatusPluginType(pluginId);
    for (Integer siteId : siteIds) {
      // Actions are recorded even when the plugin cannot be found; instructPluginStopMonitoring
      // then only logs a warning.
      siteMonitoringDao.saveSiteMonitoringAction(siteId, pluginId,
          SiteMonitoringAction.STOP_MONITORING, statusPluginType.toString());
    }
    instructPluginStopMonitoring(pluginId, siteIds, dissociatedFlag);
  }

  public void updateStatusForAllPlugins(Integer siteId) {
    if (siteId != null) {
      Site site = siteManager.getSite(siteId);
      if (site != null) {
        SiteType siteType = site.getType();
        // Site types other than logical, distribution and tracking are ignored without a log
        // entry.
        if (SiteType.LOGICAL.equals(siteType)) {
          // Cast to LogicalSite, and walk its child DistributionSites.
          LogicalSite logicalSite = (LogicalSite) site;
          updateStatusForAllPlugins(logicalSite);
        } else if (SiteType.DISTRIBUTION.equals(siteType)) {
          // Cast to DistributionSite, and walk the tree for all
          // DistributionSites.
          DistributionSite distributionSite = (DistributionSite) site;
          updateStatusForAllPlugins(distributionSite);
        } else if (SiteType.TRACKING.equals(siteType)) {
          // Cast to TrackingSite, only handle the trackingSite, none of the
          // children/ancestors, if any.
          TrackingSite trackingSite = (TrackingSite) site;
          updateStatusForAllPlugins(trackingSite);
        }
      } else {
        logger.warn("Got 'null' Site for siteId : " + siteId);
      }
    } else {
      logger.warn("Got 'null' siteId...");
    }
  }

  public void updateStatus(String pluginId, Collection<Integer> siteIds) {
    logger.info("Update monitoring status called for pluginId=" + pluginId
        + ", siteIds=" + siteIds);
    IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
    if (statusPlugin != null) {
      Collection<String> externalIds = getExternalIds(pluginId, siteIds);
      String configId = getConfigId(pluginId);
      // As when starting and stopping, the presence of a configId decides which synchronize
      // overload is used.
      if (configId != null) {
        logger.info("Calling synchronize for statusPlugin : " + statusPlugin
            + ", configId : " + configId + ", externalIds=" + externalIds);
        try {
          statusPlugin.synchronize(configId, externalIds);
        } catch (Exception e) {
          logger.warn("Exception occurred : " + e, e);
        }
      } else {
        logger.info("Calling synchronize for statusPlugin : " + statusPlugin
            + ", externalIds=" + externalIds);
        try {
          statusPlugin.synchronize(externalIds);
        } catch (Exception e) {
          logger.warn("Exception occurred : " + e, e);
        }
      }
    } else {
      logger.warn("Got 'null' Status Plugin for pluginId = " + pluginId
          + ". Cannot update monitoring status...");
    }
  }

  public void shutdown() {
    logger.info("Shutting down StatusPluginManager...");
    pluginManager.shutdown();
  }

  public Collection<IStatusPlugin> getAllStatusPlugins() {
    Collection<IStatusPlugin> statusPlugins = new ArrayList<IStatusPlugin>();

    PluginRegistry pluginRegistry = pluginManager.getRegistry();
    logger.debug("StatusPluginManager : Got pluginRegistry : "
        + pluginRegistry);

    Collection<PluginDescriptor> pluginDescriptors = pluginRegistry
        .getPluginDescriptors();
    logger.debug("StatusPluginManager : Got pluginDescriptors : "
        + pluginDescriptors);

    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      logger.debug("Got pluginDescriptor = " + pluginDescriptor);
      String pluginId = pluginDescriptor.getId();
      logger.debug("Got plugin id = " + pluginId);

      try {
        Plugin plugin = pluginManager.getPlugin(pluginId);
        logger.debug("Got plugin : " + plugin);

        // Plugins that are not status plugins are skipped with a warning and never returned.
        if (plugin instanceof IStatusPlugin) {
          statusPlugins.add((IStatusPlugin) plugin);
        } else {
          logger.warn("Found plug-in which is not a status plug-in : " + plugin);
        }
      } catch (Exception e) {
        logger.warn("Exception occured getting Plugin for pluginId : "
            + pluginId + " : " + e, e);
      }
    }

    return statusPlugins;
  }

  protected PluginManager intializeMonitoringPlugins() {
    Properties properties = new Properties();
    String installFolder = System.getProperty(PROPERTY_NAME_PRODUCT_DIR);
    // If the product directory property is not set, the parent is null and the path resolves
    // against the current working directory.
    File pluginFolder = new File(installFolder, PLUGINS_FOLDER_RELATIVE_PATH);
    String pluginFolderAbsolutePath = pluginFolder.getAbsolutePath();
    logger.info("Setting Status Plugin Manager Plugins Folder to : "
        + pluginFolderAbsolutePath);
    properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY,
        pluginFolder.getAbsolutePath());

    JPFActivator jpfActivator = new JPFActivator();
    jpfActivator.start(properties);

    return jpfActivator.getPluginManager();
  }

  protected void activatePlugins(PluginManager pluginManager)
      throws PluginLifecycleException {
    PluginRegistry pluginRegistry = pluginManager.getRegistry();
    logger
        .info("StatusPluginManager : Got pluginRegistry : " + pluginRegistry);

    Collection<PluginDescriptor> pluginDescriptors = pluginRegistry
        .getPluginDescriptors();
    logger.info("StatusPluginManager : Got pluginDescriptors : "
        + pluginDescriptors);

    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      // Each plugin is activated in its own try block, so one failing plugin does not stop the
      // others from loading.
      try {
        logger.info("Got pluginDescriptor = " + pluginDescriptor);
        String pluginId = pluginDescriptor.getId();
        logger.info("Got plugin id = " + pluginId);

        logger.info("Starting plugin : " + pluginId);
        pluginManager.activatePlugin(pluginId);

        // Get the plugin and set the appStartTime.
        Plugin plugin = pluginManager.getPlugin(pluginId);
        logger.info("Got plugin : " + plugin);

        if (plugin instanceof IStatusPlugin) {
          IStatusPlugin statusPlugin = (IStatusPlugin) plugin;
          statusPlugin.setAppStartTime(appStartTime);
          // Set this flag true to indicate that it has been loaded properly.
          // If not (due to some reason, e.g. missing class, dependency etc.
          // and exception thrown), it will be false.
          statusPlugin.setLoaded(true);
        }
      } catch (Exception e) {
        logger.error(
            "Exception occurred activating plug-in : " + pluginDescriptor, e);
      }
    }
  }

  protected void startMonitoring(PluginManager pluginManager)
      throws PluginLifecycleException {
    logger
        .info("StatusPluginManager : startMonitoring invoked for pluginManager : "
            + pluginManager);

    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    boolean associated = true;
    boolean monitoringEnabled = true;
    List<SiteMonitoring> siteMonitoringList = siteMonitoringDao
        .findAllMonitorable(associated, monitoringEnabled);
    // Only records that are both associated and enabled are restarted; no actions are saved here,
    // unlike the public startMonitoring.
    for (SiteMonitoring siteMonitoring : siteMonitoringList) {
      int siteId = siteMonitoring.getSiteId();
      String pluginId = siteMonitoring.getPluginId();
      List<Integer> siteIds = new ArrayList<Integer>();
      siteIds.add(siteId);
      // Call instructPlugin method to start monitoring.
      instructPluginStartMonitoring(pluginId, siteIds);
    }
  }

  protected void stopMonitoring(PluginManager pluginManager)
      throws PluginLifecycleException {
    logger.info("StatusPluginManager : stopMonitoring invoked for pluginManager : "
        + pluginManager);
    SiteMonitoringDao siteMonitoringDao = new SiteMonitoringDao();
    boolean associated = true;
    boolean monitoringEnabled = true;
    List<SiteMonitoring> siteMonitoringList = siteMonitoringDao
        .findAllMonitorable(associated, monitoringEnabled);
    // Mirrors the startup pass with a plain stop that leaves associations in place.
    for (SiteMonitoring siteMonitoring : siteMonitoringList) {
      int siteId = siteMonitoring.getSiteId();
      String pluginId = siteMonitoring.getPluginId();
      List<Integer> siteIds = new ArrayList<Integer>();
      siteIds.add(siteId);
      // Call instructPlugin method to stop monitoring.
      instructPluginStopMonitoring(pluginId, siteIds, false);
    }
  }

  @Transactional
  protected Collection<String> getExternalIds(String pluginId,
      Collection<Integer> siteIds) {
    // A HashSet, so an externalId reached both directly and as a child of a distribution site is
    // sent only once.
    Collection<String> externalSiteIds = new HashSet<String>();
    StatusPluginType statusPluginType = getStatusPluginType(pluginId);

    for (Integer siteId : siteIds) {
      Site site = null;
      try {
        // A lookup failure leaves site null and the id is skipped rather than aborting the whole
        // batch.
        site = siteManager.getSite(siteId);
      } catch (Exception e) {
        logger.warn(
            "Exception occurred getting site for siteId : " + siteId + " : "
                + e, e);
      }

      // NOTE : For Distribution StatusPluginType, only add externalIds of the
      // following :
      // 1. DistributionSites
      // For Deployment StatusPluginType, only add externalIds of the following :
      // 1. DistributionSites
      // 2. TrackingSites that are children of those DistributionSites
      // 3. TrackingSites

      if (site != null) {
        // Handle the site per the StatusPluginType.
        if (StatusPluginType.DISTRIBUTION_STATUS.equals(statusPluginType)) {
          if (SiteType.DISTRIBUTION.equals(site.getType())) {
            String externalSiteId = site.getExternalId();
            if (externalSiteId != null) {
              externalSiteIds.add(externalSiteId);
            }
          }
        } else if (StatusPluginType.DEPLOYMENT_STATUS.equals(statusPluginType)) {
          // Add the site's externalId if its type is
          // DistributionSite|TrackingType.
          if (SiteType.DISTRIBUTION.equals(site.getType())) {
            String externalSiteId = site.getExternalId();
            if (externalSiteId != null) {
              externalSiteIds.add(externalSiteId);
            }
            // Now also add all the trackingSite externalIds if any.
            Set<Site> trackingSites = site.getSiteChildren();
            for (Site trackingSite : trackingSites) {
              if (SiteType.TRACKING.equals(trackingSite.getType())) {
                String trackingExternalSiteId = trackingSite.getExternalId();
                if (trackingExternalSiteId != null) {
                  externalSiteIds.add(trackingExternalSiteId);
                }
              }
            }
          } else if (SiteType.TRACKING.equals(site.getType())) {
            String externalSiteId = site.getExternalId();
            if (externalSiteId != null) {
              externalSiteIds.add(externalSiteId);
            }
          }
        }
      }
    }

    logger.debug("Returning with externalIds = " + externalSiteIds
        + " for siteIds = " + siteIds);

    return externalSiteIds;
  }

  protected StatusPluginType getStatusPluginType(String pluginId) {
    // UNKNOWN is returned when no status plugin exists for the id, so callers never receive null.
    StatusPluginType statusPluginType = StatusPluginType.UNKNOWN;
    IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
    if (statusPlugin != null) {
      statusPluginType = statusPlugin.getPluginType();
    }
    return statusPluginType;
  }

  protected void instructPluginStartMonitoring(String pluginId,
      Collection<Integer> siteIds) {
    logger.info("Instructing plug-in pluginId=" + pluginId
        + " to start monitoring siteIds=" + siteIds);
    IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
    if (statusPlugin != null) {
      Collection<String> externalIds = getExternalIds(pluginId, siteIds);
      String configId = getConfigId(pluginId);
      logger.info("Instructing plug-in pluginId=" + pluginId + ", configId="
          + configId + " to start monitoring externalIds=" + externalIds);
      // A non-null configId, even an empty one from an id like "HelloWorld#", selects the
      // per-configuration call.
      if (configId != null) {
        // Each call is wrapped so a plugin exception is logged and does not propagate to the
        // caller.
        try {
          statusPlugin.startMonitoring(configId, externalIds);
        } catch (Exception e) {
          logger.warn("Exception occurred : " + e, e);
        }
      } else {
        try {
          statusPlugin.startMonitoring(externalIds);
        } catch (Exception e) {
          logger.warn("Exception occurred : " + e, e);
        }
      }
    } else {
      logger.warn("Got 'null' Status Plugin for pluginId = " + pluginId
          + ". Cannot start monitoring...");
    }
  }

  protected void instructPluginStopMonitoring(String pluginId,
      Collection<Integer> siteIds, boolean dissociatedFlag) {
    logger.info("Instructing plug-in pluginId=" + pluginId
        + " to stop monitoring siteIds=" + siteIds + " with dissociatedFlag="
        + dissociatedFlag);
    IStatusPlugin statusPlugin = getStatusPlugin(pluginId);
    if (statusPlugin != null) {
      Collection<String> externalIds = getExternalIds(pluginId, siteIds);
      String configId = getConfigId(pluginId);
      logger.info("Instructing plug-in pluginId=" + pluginId + ", configId="
          + configId + " to stop monitoring externalIds=" + externalIds
          + " with dissociatedFlag=" + dissociatedFlag);
      // Same selection as for starting: an empty configId still takes the per-configuration path.
      if (configId != null) {
        try {
          statusPlugin.stopMonitoring(configId, externalIds, dissociatedFlag);
        } catch (Exception e) {
          logger.warn("Exception occurred : " + e, e);
        }
      } else {
        try {
          statusPlugin.stopMonitoring(externalIds, dissociatedFlag);
        } catch (Exception e) {
          logger.warn("Exception occurred : " + e, e);
        }
      }
    } else {
      logger.warn("Got 'null' Status Plugin for pluginId = " + pluginId
          + ". Cannot stop monitoring...");
    }
  }

  protected IStatusPlugin getStatusPluginForSiteMonitoring(
      SiteMonitoring siteMonitoring) {
    IStatusPlugin statusPlugin = null;
    if (siteMonitoring != null) {
      String pluginId = siteMonitoring.getPluginId();
      String monitoringType = siteMonitoring.getMonitoringType();
      // valueOf runs before the plugin lookup, so an unknown monitoring type throws even when the
      // plugin would have been found.
      StatusPluginType statusPluginType = StatusPluginType
          .valueOf(monitoringType);
      // 2. Get the statusPlugin, associated with the siteMonitoring instance.
      statusPlugin = getStatusPlugin(pluginId);
      if (statusPlugin != null) {
        logger.debug("SiteMonitoring instance with pluginId : " + pluginId
            + ", and the corresponding plug-in found...");
        // 2.1 Be sure to set the plugin id to the siteMonitoring pluginId for
        // clarity on the interface.
        // This ensures any configs are named pluginId#configId.
        statusPlugin.setId(pluginId);
        // 2.2 Set the loaded to true.
        statusPlugin.setLoaded(true);
        // 3. If the pluginId contains a '#' character, then it is intended for
        // a multiconfiguration where the pluginId is actually the unique
        // JPF pluginId and the configId, to distinguish among multiconfigs. In
        // this case, set the selected multiconfig instance in the statusPlugin.
        Map<String, Map<String, String>> multiConfiguration = statusPlugin
            .getMultiConfiguration();
        // Plugins without a multi-configuration keep whatever configuration they already have.
        if (multiConfiguration != null && !multiConfiguration.isEmpty()) {
          String configId = getConfigId(pluginId);
          Map<String, String> configuration = multiConfiguration.get(configId);
          logger.debug("Setting statusPlugin configuration to : "
              + configuration + " for configId : " + configId);
          statusPlugin.setConfiguration(configuration);
        }
        logger.debug("Returning statusPlugin instance : " + statusPlugin);
      } else {
        logger
            .warn("SiteMonitoring instance found with pluginId : "
                + pluginId
                + ", but the corresponding plug-in not found - may have been removed.");
        // 5. Here the plug-in for the site monitoring record was not found,
        // maybe removed? Let us create a dummy plug-in and set its name and id
        // to the pluginId (so that administrator has a clue)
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

  protected void updateStatusForAllPlugins(LogicalSite logicalSite) {
    if (logicalSite != null) {
      // Get the child DistributionSites and walk the tree.
      Set<DistributionSite> distributionSites = logicalSite.getChildren();
      // Logical sites have no monitoring of their own; only their distribution children and,
      // through them, tracking grandchildren are updated.
      for (DistributionSite distributionSite : distributionSites) {
        updateStatusForAllPlugins(distributionSite);
      }
    } else {
      logger.warn("Got 'null' logicalSite...");
    }
  }

  protected void updateStatusForAllPlugins(DistributionSite distributionSite) {
    if (distributionSite != null) {
      Integer distributionSiteId = distributionSite.getId();

      Collection<Integer> siteIds = new ArrayList<Integer>();
      siteIds.add(distributionSiteId);

      // 1. For the DistributionSites, only query any SiteMonitoring instances
      // associated with the siteId.
      Collection<IStatusPlugin> statusPlugins = getAssociatedPluginsForSite(distributionSiteId);
      // Each plugin gets the plugin id from its monitoring record, which may carry a "#configId"
      // suffix so updateStatus picks the matching configuration.
      for (IStatusPlugin statusPlugin : statusPlugins) {
        String pluginId = statusPlugin.getId();
        updateStatus(pluginId, siteIds);
      }

      // Repeat for each TrackingSite associated as a child to the
      // DistributionSite.
      Set<TrackingSite> trackingSites = distributionSite.getChildren();
      // Tracking children are updated separately after the distribution site, so each is
      // synchronized on its own siteId.
      for (TrackingSite trackingSite : trackingSites) {
        updateStatusForAllPlugins(trackingSite);
      }
    } else {
      logger.warn("Got 'null' distributionSite...");
    }
  }

  protected void updateStatusForAllPlugins(TrackingSite trackingSite) {
    if (trackingSite != null) {
      Integer trackingSiteId = trackingSite.getId();

      Collection<Integer> siteIds = new ArrayList<Integer>();
      siteIds.add(trackingSiteId);

      // 1. Only query any SiteMonitoring instances associated with the
      // trackingSite siteId.
      Collection<IStatusPlugin> statusPlugins = getAssociatedPluginsForSite(trackingSiteId);
      for (IStatusPlugin statusPlugin : statusPlugins) {
        String pluginId = statusPlugin.getId();
        updateStatus(pluginId, siteIds);
      }
    } else {
      logger.warn("Got 'null' trackingSite...");
    }
  }

  /**
   * Strips off any configId if it exists, and returns the pluginId munged from
   * the supplied Id. In the case of multiconfiguration plugins, the pluginId
   * will be in the form of pluginId#configId, which will be unique per config.
   * We have to strip this to find the JPF pluginId.
   * 
   * @param id
   *          The id which includes the pluginId#configId format if any, e.g.
   *          HelloWorld#TRACKU_02 which will return HelloWorld
   * @return The munged pluginId
   */
  protected String getPluginId(String id) {
    String pluginId = null;
    if (id != null) {
      pluginId = id;
      // Only the text before the first '#' is kept, e.g. "HelloWorld#TRACKU_02" gives
      // "HelloWorld"; an id starting with '#' gives an empty pluginId.
      if(id.contains("#")) {
        String[] idArray = id.split("#");
        pluginId = idArray[0];
      }
    }
    return pluginId;
  }

  /**
   * Strips/Splits off any configId if it exists, and returns the munged
   * configId from the supplied Id. In the case of multiconfiguration plugins,
   * the pluginId will be in the form of pluginId#configId, which will be unique
   * per config. This method returns the configId for the matching pluginId
   * 
   * @param id
   *          The id which includes the pluginId#configId format if any, e.g.
   *          HelloWorld#TRACKU_02 which will return TRACKU_02
   * @return The munged configId, which is null if no configId is appended to
   *         the supplied id. If the supplied id looks like 'HelloWorld#' then
   *         the returned configId will be '' rather than null.
   */
  protected String getConfigId(String id) {
    String configId = null;
    if (id != null && id.contains("#")) {
      String[] idArray = id.split("#");
      // Return the second value if any
      if (idArray.length > 1) {
        configId = idArray[1];
      }
      else {
        configId = "";
      }
    }
    return configId;
  }
  
  public void startMasterAssociate(String pluginId,
      StatusPluginType statusPluginType, int siteId, boolean startMonitoring) {
    PluginAssociateCallable callable = new PluginAssociateCallable(pluginId, statusPluginType,
            siteId , startMonitoring);
    executor.schedule(callable);
  }

  @Override
  public void startMasterMonitoring(String pluginId,
      Collection<Integer> siteIds) {
    PluginMonitorStartCallable callable = new PluginMonitorStartCallable(pluginId, siteIds);
    executor.schedule(callable);
  }

  @Override
  public void dissociateMaster(String associatedPluginId,
      StatusPluginType status, Collection<Integer> siteIds) {
    PluginDisassociateCallable callable = new PluginDisassociateCallable(
            associatedPluginId, status , siteIds);
    executor.schedule(callable);
  }
}
