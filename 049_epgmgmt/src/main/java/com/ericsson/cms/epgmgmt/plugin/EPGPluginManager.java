/*
 * Discovers, installs and tracks EPG plugin jars: jars under the provider and publisher folders
 * are loaded through PluginFactory, checked by PluginVersionValidator, and recorded as EpgFormat
 * rows with their properties through the metadata and property managers. start() runs a fixed
 * startup sequence. First it installs jars found on disk while holding a cluster-wide Hazelcast
 * token. Next it reconciles database rows: it purges deleted ones, deactivates active ones whose
 * jar no longer loads or passes the version check, and disables every publisher row when no active
 * "etv" publisher remains. Last it disables enabled tasks whose format row is inactive. At runtime
 * the public methods install from a jar or zip, fetch active plugins by format name, merge a
 * task's stored property values into plugin properties for validation, and uninstall plugins.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.camel.processor.PluginAttributeUtils;
import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.ericsson.cms.epgmgmt.util.FileUtil;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.cms.epgmgmt.utility.misc.ZipUtils;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerEnhancer;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IExportMultipleFilesAware;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hazelcast.core.IMap;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class EPGPluginManager implements IEPGPluginManager, LifeCycle {

  private static Logger logger = LoggerFactory.getLogger(EPGPluginManager.class);

  /**
   * The default folder is computed once, when the class loads, from the product directory system
   * property, so that property has to be set before this class is first used for the default to
   * name a real directory.
   */
  private static final String FILE_SEPARATOR = System.getProperty("file.separator");
  private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
  private static final String DEFAULT_INSTALLATION_FOLDER =
      System.getProperty(PRODUCT_DIR) + FILE_SEPARATOR + "plugins" + FILE_SEPARATOR + "epgmgmt";

  /**
   * Root for the provider and publisher subfolders. setInstallationFolder may replace it, and zip
   * installs write into it.
   */
  private String installationFolder = DEFAULT_INSTALLATION_FOLDER;

  private HazelcastManager hazelcastManager;
  private IPluginPropertyManager pluginPropertyManager;
  private IEPGMetadataManager epgMetadataManager;
  private IActivityLogger activityLogger;
  private ITaskManager taskManager;

  private PluginVersionValidator pluginVersionValidator;

  /**
   * All jar loading goes through this factory. loadPluginsOnFileSystem gives it this node's id
   * before any jar is loaded, and unInstallPlugin drops its cached copy of a jar before deleting
   * the file.
   */
  private PluginFactory pluginFactory;

  @Override
  public void start() {
    logger.info("Start to Scan and load all of EPG plugins .");
    // The order matters. Installing first makes the database rows reflect the jars on disk before
    // they are checked. Cleaning before disabling tasks lets the task check see deactivations made
    // earlier in this same start.
    loadPluginsOnFileSystem();
    cleanInvalidInstalledPlugins();
    disableInvalidTasks();
    logger.info("EPG PluginManager is started.");
  }

  @Override
  public void stop() throws Exception {
    // NOP
  }

  /**
   * Ingest tasks are checked against Provider rows and export tasks against Publisher rows; the
   * same pairing appears in updatePluginPropertiesForTasks.
   */
  private void disableInvalidTasks() {
    List<Task> tasks = taskManager.getIngestTasks();
    disableTasks(EPGPluginTypeEnum.Provider, tasks);
    tasks = taskManager.getExportTasks();
    disableTasks(EPGPluginTypeEnum.Publisher, tasks);

  }

  /**
   * A null or empty list is a no-op. Only tasks that are still enabled are touched, so running
   * this again does not rewrite tasks that are already disabled.
   */
  private void disableTasks(EPGPluginTypeEnum type, List<Task> tasks) {
    if (CollectionUtils.isEmpty(tasks)) {
      return;
    }
    for (Task task : tasks) {
      if (task.isEnabled() && isPluginDisable(type, task.getFormatName())) {
        logger.warn("Disable the Task {} due to no activated Plugin available.",
            task.getTaskIdPhase());
        taskManager.activateTask(task.getId(), false);
      }
    }
  }

  /**
   * Returns true only when a row is found and that row is inactive. When no row is found the
   * result is false, so a task whose format has no row at all stays enabled.
   */
  private boolean isPluginDisable(EPGPluginTypeEnum type, String formatName) {
    EpgFormat epgFormat = epgMetadataManager.getActivatedEpgFormatDetailbyName(formatName, type);
    return epgFormat != null && !epgFormat.isActive();
  }

  private void cleanInvalidInstalledPlugins() {
    List<EpgFormat> formats = epgMetadataManager.getAllEpgFormatDetails();
    if (CollectionUtils.isEmpty(formats)) {
      return;
    }
    logger.info(
        "Found {} installed Plugins in " + "Database, checking the related "
            + "files and version.",
        formats.size());

    // An explicit iterator lets rows be removed from the list while looping. Removed rows (deleted
    // or invalid) are then ignored by the etv check and by disableReceiverPlugins below.
    for (Iterator<EpgFormat> iterator = formats.iterator(); iterator.hasNext(); ) {
      EpgFormat epgFormat = iterator.next();
      if (epgFormat.isDeleted()) {
        logger.info("Plugin[{}] is mark to deleted status, clean it", epgFormat.getId());
        iterator.remove();
        unInstallPlugin(epgFormat);
        continue;
      }
      // Only active rows are re-validated; inactive rows are kept as they are. The jar name holds
      // the absolute path stored by loadPlugin, so it can be opened directly.
      if (epgFormat.isActive()) {
        File file = new File(epgFormat.getJarName());
        IEPGManagerPlugin plugin = findPluginInFile(file);
        if (plugin == null || !isSupportVerion(plugin)) {
          logger.info(
              "The installed " + "Plugin[{}] is invalid ,remove it",
              epgFormat.getId());
          iterator.remove();
          deactivateEpgFormat(epgFormat);
        }
      }
    }

    // At least a valid ETV Receiver Plug-in should be
    // installed, otherwise all Receiver Plug-ins are disabled.
    if (noActivatedETVReceiverPlugin(formats)) {
      String msg = "Disable all of Receiver " + "Plugins since no workable ETV "
          + "Receiver Plugin is installed";
      logger.warn(msg);
      appLog(msg);
      disableReceiverPlugins(formats);
    }
  }

  /**
   * Scans both plugin folders and installs each jar found. The files are collected before the
   * token is requested, and the finally block calls releaseToken on every exit path, including the
   * early return.
   */
  private void loadPluginsOnFileSystem() {
    String key = getClass().getName();
    try {
      List<File> files = Lists.newArrayList();
      files.addAll(findAllPluginFiles(getPublisherFolder()));
      files.addAll(findAllPluginFiles(getProviderFolder()));

      // The node id must be set before any jar is loaded through the factory below.
      pluginFactory.setNodeId(getNodeId());

      // The token keeps other cluster nodes from scanning and writing plugin rows at the same
      // time. The 7200 value is passed to HazelcastManager as is.
      boolean can = hazelcastManager.acquireToken(key, 7200L);
      if (!can) {
        logger.error("Failed to get the hazelcast key '{}', can't scan EPG plugin on file system.", key);
        return;
      }

      // File ordering compares path names, so publisher and provider jars are merged into one
      // lexicographic order. The order decides which version stays active. For example, if v1.jar
      // and v2.jar of the same format are both new, v1.jar is stored active first, and v2.jar then
      // finds another active version in loadPlugin and is stored inactive.
      Collections.sort(files);
      logger.info("Found {} Plugins on File System, validate and load them now.\n {}", files.size(), FileUtil.getFileNameSet(files.toArray(new File[files.size()])));
      for (File file : files) {
        // Each jar has its own try block, so one failing jar does not stop the rest from
        // installing.
        try {
          installPlugin(file);
        } catch (Exception e) {
          logger.error("Errors occur during the installation of plugin " + file.getAbsolutePath(), e);
        }
      }

    } catch (Exception e) {
      logger.error("Errors occur during the plugin installation.", e);
    } finally {
      hazelcastManager.releaseToken(key);
    }
  }


  /**
   * Installs one jar found on disk. It loads the plugin once to get its format and version, checks
   * the version against the file, and passes the same plugin instance to loadPlugin, which stores
   * the row.
   */
  private void installPlugin(File file) {
    // load plugin to check the compatibility

    IEPGManagerPlugin plugin = findPluginInFile(file);
    if (plugin == null) {
      logger.warn("Failed to load plugin from {}", Paths.get(file.toURI()));
      return;
    }
    String pluginInfo = plugin.getFormat() + "-" + plugin.getVersion();
    logger.info("Checking the " + " Plugin [{}] on File System ",
        file.getAbsolutePath());

    // check version
    boolean validate = pluginVersionValidator
        .isSupportVersion(plugin, file);
    if (!pluginVersionValidator.isSupportVersion(plugin, file)) {
      validate = false;
      logger.warn(
          "Plugin [{}] version is not supported by current " + "framework.",
          pluginInfo);
    }
    // This check only logs. A jar whose row is inactive is still passed to loadPlugin, which keeps
    // the existing inactive flag because the generated id matches.
    if (isDisabledPlugin(file)) {
      logger.warn("Plugin [{}] has been disabled, you need to" + " enable it .",
          pluginInfo);
    }

    // loadPlugin applies its own plugin-only version check on top of the file-aware check above,
    // so both have to pass for a row to be written.
    if (validate) {
      loadPlugin(file, plugin);
      logger.info("Plugin [{}] on file [{}] has been installed.",
          pluginInfo, file.getAbsolutePath());
    } else {
      logger.warn("Failed to validate the Plugin file [{}], "
          + "abort the installation", file.getAbsolutePath());
    }

  }

  private String getPublisherFolder() {
    return installationFolder + File.separator + "publisher";
  }

  private String getProviderFolder() {
    return installationFolder + File.separator + "provider";
  }

  /**
   * Maps this host's name to a stable node id in the cluster-wide "NodeIdSet" map. A new host gets
   * "Node" followed by the next value of the shared "NodeId" counter: the first host gets Node1
   * and the second Node2. A restarted host finds its old entry and reuses it. If any exception is
   * thrown, the id stays null and null is returned.
   */
  private String getNodeId() {
    String nodeId = null;
    try {
      String hostname = InetAddress.getLocalHost().getHostName();
      IMap<Object, Object> idSet = hazelcastManager.getHazelcastInstance().getMap("NodeIdSet");
      if (idSet.containsKey(hostname)) {
        nodeId = (String) idSet.get(hostname);
      } else {
        nodeId = "Node" + hazelcastManager.getHazelcastInstance().getAtomicLong("NodeId").addAndGet(1);
        idSet.put(hostname, nodeId);
      }
    } catch (UnknownHostException e) {
      logger.error("Cannot find hostname for current App node: {}", e.getMessage());
    } catch (Exception e) {
      logger.error("Cannot create node id from hazelcast instance: {}", e.getMessage());
    }

    logger.info("Get assigned node id : {}", nodeId);
    return nodeId;
  }

  /**
   * The lookup uses the absolute path, which is the same form loadPlugin stores as the jar name,
   * so the strings match.
   */
  private boolean isDisabledPlugin(File file) {
    EpgFormat pluginFormat = epgMetadataManager.getEpgFormatByPluginFileName(file.getAbsolutePath());
    return pluginFormat != null && !pluginFormat.isActive();
  }

  /**
   * Lists .jar files recursively, because TrueFileFilter descends into every subdirectory. A
   * missing path, or a path that is a plain file, gives an empty list.
   */
  private List<File> findAllPluginFiles(String baseFolder) {
    File directory = new File(baseFolder);
    if (directory.exists() && directory.isDirectory()) {
      return Lists.newArrayList(FileUtils.listFiles(directory, FileFilterUtils.suffixFileFilter(".jar"), TrueFileFilter.INSTANCE));
    }
    return Collections.emptyList();
  }

  /**
   * Returns true for an empty list. A row counts only if its type string equals Publisher, its
   * format name equals "etv" ignoring case, and it is active.
   */
  private boolean noActivatedETVReceiverPlugin(List<EpgFormat> formats) {
    boolean isEtvRecUnavailable = true;
    for (EpgFormat format : formats) {
      boolean isReceiverPlugin = EPGPluginTypeEnum.Publisher.toString()
          .equals(format.getType());
      if (isReceiverPlugin
          && "etv".equalsIgnoreCase(format.getFormatName())
          && format.isActive()) {
        isEtvRecUnavailable = false;
        break;
      }
    }
    return isEtvRecUnavailable;
  }

  /**
   * Deactivates every Publisher row in the list, including rows that are already inactive, whose
   * update date and updater are stamped again.
   */
  private void disableReceiverPlugins(List<EpgFormat> formats) {
    for (EpgFormat format : formats) {
      boolean isReceiverPlugin = EPGPluginTypeEnum.Publisher.toString()
          .equals(format.getType());
      if (isReceiverPlugin) {
        deactivateEpgFormat(format);

      }
    }
  }

  /**
   * Stamps the current date and "System" as the updater, then persists the row by id. The log line
   * calls it a Receiver plugin whatever its type.
   */
  private void deactivateEpgFormat(EpgFormat format) {
    format.setUpdateDate(new Date());
    format.setActive(false);
    format.setUpdatedBy("System");
    epgMetadataManager.updateEpgFormatById(format);
    logger.warn("Disable the Receiver Plugin[{}].", format.getFormatName());

  }

  /**
   * Tries the provider loader first and the publisher loader only if that yields null. Both
   * loaders catch their exceptions and return null, so a null result means the file is missing or
   * neither loader produced a plugin.
   */
  private IEPGManagerPlugin findPluginInFile(File file) {
    logger.debug("Looking in {} for plugin", file.getAbsolutePath());

    if (!file.exists()) {
      String msg = String.format(
          "The jar file [%s] for plugin  does not exists",
          file.getAbsoluteFile());
      logger.error(msg);
      return null;
    }
    IEPGManagerPlugin plugin = loadProviderPlugin(file);
    if (plugin == null) {
      plugin = fetchPublisherPlugin(file);
    }
    if (plugin != null) {
      logger.debug("Find a EPG plugin in {}", file.getAbsolutePath());
    }
    return plugin;

  }

  private IEPGManagerPlugin fetchPublisherPlugin(File file) {
    IEPGManagerPlugin plugin = null;
    try {
      plugin = pluginFactory.getPublisherPlugin(file);
    } catch (Exception ex) {
      logger.warn("Cannot load Publisher plugin  on : "
          + file.getAbsolutePath(), ex);
    }
    return plugin;
  }

  private IEPGManagerPlugin loadProviderPlugin(File file) {
    try {
      return pluginFactory.getProviderPlugin(file);
    } catch (Exception ex) {
      logger.warn("Cannot load the Provider plugin  on: "
          + file.getAbsolutePath(), ex);
      return null;
    }
  }

  /**
   * If no plugin is found in the jar, loadPlugin receives null and returns null, so callers must
   * handle a null EpgFormat.
   */
  public EpgFormat installPluginFromJar(File file) {
    IEPGManagerPlugin plugin = findPluginInFile(file);
    return loadPlugin(file, plugin);
  }

  /**
   * Extracts the zip into the provider or publisher subfolder, creating it if needed.
   * targetJarName must be the jar's path inside the archive, relative to that subfolder. An unzip
   * failure is rethrown as IllegalArgumentException carrying the root cause message. A missing jar
   * fails the Assert, which also throws IllegalArgumentException.
   */
  public void installPluginFromPackage(File zipFile,
      String targetJarName, boolean isProviderPlugin) {
    File destDirectory = new File(getInstallationFolder(),
        isProviderPlugin ? "provider" : "publisher");
    if (!destDirectory.exists()) {
      destDirectory.mkdirs();
    }

    try {
      ZipUtils.unzip(zipFile, destDirectory);
    } catch (IOException e) {
      String message = "Failed to extract the zip package "
          + zipFile.getName() + " due to "
          + ExceptionUtility.getRootExceptionSimpleMsg(e);
      throw new IllegalArgumentException(message);
    }
    File jarFile = new File(destDirectory, targetJarName);
    Assert.isTrue(jarFile.exists(), "Fail to install the file on  "
        + jarFile.getAbsoluteFile());
    logger.debug("Unzip plugin zip file to {} finished.", destDirectory);

    // Keep the new plugin inactive while no activated ETV publisher plugin exists.
    EpgFormat format = installPluginFromJar(jarFile);
    // This check runs after installPluginFromJar has already stored the new row, so that row is
    // included in what the metadata manager sees.
    boolean noValidETVPlugin = epgMetadataManager.getActivatedETVPublisherEpgFormat() == null;
    if (format != null && noValidETVPlugin) {
      format.setActive(false);
      epgMetadataManager.updateEpgFormatById(format);
    }
  }


  /**
   * True when a different version of the same format name and type is active. The row's own
   * version is excluded. For example, while 1.0 is active, storing 2.0 gets true and 2.0 is kept
   * inactive.
   */
  private boolean isSameTypePluginExistsAndActive(EpgFormat format) {
    return epgMetadataManager.getEpgFormatDetailsbyNameType(format.getFormatName(), format.getType()).stream().anyMatch(f -> !f.getVersion().equals(format.getVersion()) && f.isActive());
  }

  public IEPGManagerPublisher getEpgPublisherPlugin(String formatName) {
    // The cast relies on the Publisher type having been passed to getEpgPlugin, which loads
    // through the publisher loader.
    return (IEPGManagerPublisher) getEpgPlugin(formatName, EPGPluginTypeEnum.Publisher);
  }

  /**
   * Loads a fresh instance through the factory on each call. Returns null when there is no row,
   * when the jar file is gone, or when loading fails.
   */
  public IEPGManagerPlugin getEpgPlugin(String formatName, EPGPluginTypeEnum type) {
    EpgFormat epgFormat = epgMetadataManager.getActivatedEpgFormatDetailbyName(formatName, type);
    if (epgFormat == null) {
      return null;
    }
    File pluginFile = new File(epgFormat.getJarName());
    if (!pluginFile.exists()) {
      logger.error("Can't find the specified Plugin jar file on {}", epgFormat.getJarName());
      return null;
    }
    logger.debug("Looking in {} for publisher plugin", pluginFile.getAbsolutePath());

    return loadPlugin(type.isPublisher(), pluginFile);

  }

  @Override
  public boolean isSupportVerion(IEPGManagerPlugin plugin) {
    return pluginVersionValidator.isSupportVersion(plugin);
  }

  /**
   * Enhancer is tested before Provider, so a plugin implementing both interfaces is classified as
   * Enhancer. Anything that is neither becomes Publisher.
   */
  private EPGPluginTypeEnum getPluginType(IEPGManagerPlugin plugin) {
    EPGPluginTypeEnum result;
    if (plugin instanceof IEPGManagerEnhancer) {
      result = EPGPluginTypeEnum.Enhancer;
    } else if (plugin instanceof IEPGManagerProvider) {
      result = EPGPluginTypeEnum.Provider;
    } else {
      result = EPGPluginTypeEnum.Publisher;
    }
    return result;
  }

  /**
   * Builds and stores the EpgFormat row for a loaded plugin. Returns null if the plugin is null,
   * its version is unsupported, or any step throws.
   */
  private EpgFormat loadPlugin(File file, IEPGManagerPlugin plugin) {
    EpgFormat epgFormat = null;

    if (plugin == null) {
      logger.debug("Cannot load EPG plugin one file {}", file.getAbsolutePath());
      return epgFormat;
    }
    if (!pluginVersionValidator.isSupportVersion(plugin)) {
      String warningMsg = String.format("The version of the plug-in (%s) is not " + "supported by framework.",
          getPluginInfo(file, plugin));
      logger.warn(warningMsg);
      appLog(warningMsg);
      return epgFormat;
    }

    EPGPluginTypeEnum pluginType = getPluginType(plugin);

    try {
      logger.debug("EPG {} plugin found in {}", pluginType, file.getAbsolutePath());

      String pluginFormat = plugin.getFormat();
      String pluginVersion = plugin.getVersion();
      // The id joins type, format and version. A Provider with format XMLTV and version 1.2 gets
      // "Provider_XMLTV_1.2", so each version of a format has its own row.
      String epgId = String.format("%s_%s_%s", pluginType, pluginFormat, pluginVersion);

      epgFormat = new EpgFormat();
      epgFormat.setId(epgId);
      epgFormat.setJarName(file.getAbsolutePath());
      epgFormat.setFormatName(pluginFormat);
      epgFormat.setType(pluginType.toString());
      epgFormat.setVersion(pluginVersion);
      epgFormat.setInfo(PluginAttributeUtils.getPluginInfo(plugin));
      epgFormat.setDeleted(false);
      // New plugins start active. The checks below may then turn this off, in this order: the
      // stored flag, another active version, and the enhancer rule.
      epgFormat.setActive(true);
      EpgFormat existingFormat = epgMetadataManager.getEpgFormatDetailbyId(epgId);
      // A stored row that is not deleted keeps its active flag and created date. Its update date
      // is carried over only when the jar path is unchanged.
      if (existingFormat != null && !existingFormat.isDeleted()) {
        epgFormat.setActive(existingFormat.isActive());
        epgFormat.setCreatedDate(existingFormat.getCreatedDate());
        if (epgFormat.getJarName().equals(existingFormat.getJarName())) {
          epgFormat.setUpdateDate(existingFormat.getUpdateDate());
        }
      }

      // Keeps at most one active version per format and type. The version already active stays
      // active, and the one being stored yields.
      if (epgFormat.isActive() && isSameTypePluginExistsAndActive(epgFormat)) {
        epgFormat.setActive(false);
      }

      // disable enhancer plugin unless an ETV-LITE provider is active
      if (pluginType == EPGPluginTypeEnum.Enhancer) {
        EpgFormat etvLite = epgMetadataManager.getActivatedEpgFormatDetailbyName(
            "ETV-LITE", EPGPluginTypeEnum.Provider);
        if (etvLite == null || !etvLite.isActive()) {
          epgFormat.setActive(false);
        }
      }

      List<PluginProperty> pluginProperties = plugin.getProperties();
      // A plugin that reports null properties is treated as having none, so bulkCreate and the
      // task sync still run.
      if (pluginProperties == null) {
        pluginProperties = new ArrayList<>();
      }
      Set<PluginPropertyEntity> pluginProps = bulkCreate(epgFormat, pluginProperties);
      // add any new properties discovered on the plug-in to the database
      pluginPropertyManager.addPluginPropertyIfNotExists(pluginProps);

      // Existing tasks for this format get values for any new properties before the format row
      // itself is written.
      updatePluginPropertiesForTasks(pluginType.isProvider(), epgFormat, pluginProps);

      logger.debug("Install plugin {} with active status: {}", epgId, epgFormat.isActive());
      // finally store the plugin in db

      epgMetadataManager.createOrUpdate(epgFormat);
    } catch (Exception ex) {
      activityLogger.log(PluginLogSeverity.ERROR,
          PluginLogComponent.PLUGIN_FRAMEWORK,
          String.format("Error while installing EPG %s plug-in from %s",
              pluginType, file.getAbsolutePath()));
      logger.error("exception found while initializing plugin ", ex);
      epgFormat = null;
    }
    return epgFormat;
  }


  private void appLog(String warningMsg) {
    activityLogger.log(PluginLogSeverity.WARNING,
        PluginLogComponent.PLUGIN_FRAMEWORK, warningMsg);
  }

  private String getPluginInfo(File file, IEPGManagerPlugin plugin) {
    return "[" + plugin.getFormat() + ":" + plugin.getVersion() + "] " + file.getAbsolutePath();
  }


  /**
   * Adds a value for each property a matching task lacks, matched by property id and using the
   * property's default value. For example, if a task has values for a and b and the plugin now
   * declares a, b and c, one value for c is added and the task is saved once. A task is saved only
   * if something was added.
   */
  private void updatePluginPropertiesForTasks(boolean isProvider, EpgFormat epgFormat, Set<PluginPropertyEntity> ppes) {
    List<Task> tasks = isProvider ? taskManager.getIngestTasks() : taskManager.getExportTasks();
    for (Task task : tasks) {
      if (!task.getFormatName().equals(epgFormat.getFormatName())) {
        continue;
      }
      boolean changed = false;
      List<PluginPropertyValue> ppvs = task.getPluginPropertyValues();
      for (PluginPropertyEntity ppe : ppes) {
        if (!hasProperty(ppvs, ppe.getId())) {
          PluginPropertyValue ppv = new PluginPropertyValue();
          ppv.setTask(task);
          ppv.setPluginProperty(ppe);
          ppv.setValue(ppe.getPropertyDefaultValue());
          ppvs.add(ppv);
          changed = true;
        }
      }
      if (changed) {
        task.setPluginPropertyValues(ppvs);
        taskManager.updateTask(task);
      }
    }
  }

  /**
   * Linear scan by property id. The id, rather than the display name, is what identifies a
   * property here.
   */
  private boolean hasProperty(List<PluginPropertyValue> ppvs, String property) {
    for (PluginPropertyValue ppv : ppvs) {
      if (ppv.getPluginProperty().getId().equals(property)) {
        return true;
      }
    }
    return false;
  }

  /**
   * LinkedHashSet keeps the plugin's declared order and drops entries that PluginPropertyEntity
   * equality treats as duplicates.
   */
  private Set<PluginPropertyEntity> bulkCreate(EpgFormat epgFormat,
      List<PluginProperty> pluginProperties) {
    Set<PluginPropertyEntity> pluginPropertyEntities = new LinkedHashSet<>(
        pluginProperties.size());
    for (PluginProperty pluginProperty : pluginProperties) {
      pluginPropertyEntities.add(new PluginPropertyEntity(epgFormat,
          pluginProperty));
    }
    return pluginPropertyEntities;
  }

  /**
   * Returns null when the lookup throws, while the two sibling getters below return an empty list
   * in that case.
   */
  public List<EpgFormat> getAllConfiguredEpgFormats() {
    logger.debug("getAllConfiguredEpgFormats() - start");
    List<EpgFormat> result = null;
    try {
      result = epgMetadataManager.getAllEpgFormatDetails();
    } catch (Exception ex) {
      logger.error("getAllConfiguredEpgFormats()", ex);
      activityLogger.log(PluginLogSeverity.ERROR,
          PluginLogComponent.PLUGIN_FRAMEWORK,
          "Error found while retrieving EPGFormat "
              + "details, error message, " + ex.getMessage());
    }
    logger.debug("getAllConfiguredEpgFormats() - end");
    return result;
  }

  public List<EpgFormat> getAllProvidersEpgFormats() {
    List<EpgFormat> result = Lists.newArrayList();
    try {
      result.addAll(epgMetadataManager.getAllProvidersEpgFormats());
    } catch (Exception ex) {
      logger.error("getAllProvidersEpgFormats()", ex);
      activityLogger.log(PluginLogSeverity.ERROR,
          PluginLogComponent.PLUGIN_FRAMEWORK,
          "Error found while retrieving EPGFormat details of Providers,"
              + " error message, " + ex.getMessage());
    }

    return result;

  }

  public List<EpgFormat> getAllPublishersEpgFormats() {
    List<EpgFormat> result = Lists.newArrayList();
    try {
      result.addAll(epgMetadataManager.getAllPublishersEpgFormats());
    } catch (Exception ex) {
      logger.error("getAllPublishersEpgFormats()", ex);
      activityLogger
          .log(PluginLogSeverity.ERROR,
              PluginLogComponent.PLUGIN_FRAMEWORK,
              "Error found while retrieving EPGFormat "
                  + "details of Receivers due to[" + ex.getMessage()
                  + "]");
    }
    return result;
  }

  /**
   * Loads the plugin from its stored jar and returns the plugin's own property list. If the plugin
   * fails to load, an empty list is returned. An unknown id fails the Assert, and that failure,
   * like any other here, is logged and rethrown as EPGPluginException.
   */
  public List<PluginProperty> getProperties(String formatId) {
    EpgFormat epgFormat = null;
    List<PluginProperty> pluginProperty = new ArrayList<>();
    try {
      epgFormat = epgMetadataManager.getEpgFormatDetailbyId(formatId);
      Assert.notNull(epgFormat, "no plug-in is registered for the given "
          + "format Id:" + formatId);
      File jarFile = new File(epgFormat.getJarName());
      // Rows that are not of provider type are loaded through the publisher loader.
      IEPGManagerPlugin loadedPlugin = loadPlugin(!epgFormat.isProviderType(), jarFile);
      if (loadedPlugin != null) {
        pluginProperty = loadedPlugin.getProperties();
      }
    } catch (Exception epgEx) {
      logger.error("getProperties(long)", epgEx);
      String formatDtls = epgFormat == null ? formatId : epgFormat.toString();
      String errorMessage = "Error found while retrieving plug-in properties for "
          + "EPG Format ID " + formatDtls + ", error "
          + "message, " + epgEx.getMessage();

      activityLogger.log(PluginLogSeverity.ERROR,
          PluginLogComponent.PLUGIN_FRAMEWORK, errorMessage);
      throw new EPGPluginException(errorMessage, epgEx);
    }
    return pluginProperty;
  }

  /**
   * Returns an empty map when no matching provider row exists. Otherwise it returns whatever the
   * provider's fileNameAttribute gives, and load errors from the factory propagate.
   */
  public Map<String, Object> getProviderFileNameAttributes(String formatName) {
    Map<String, Object> attributes = Maps.newHashMap();
    EpgFormat epgFormat = epgMetadataManager.getActivatedEpgFormatDetailbyName(formatName, EPGPluginTypeEnum.Provider);
    if (epgFormat == null) {
      return attributes;
    }
    IEPGManagerProvider provider = pluginFactory.getProviderPlugin(new File(epgFormat.getJarName()));
    if (provider != null) {
      attributes = provider.fileNameAttribute();
    }
    return attributes;
  }

  /**
   * True for plugins that implement the custom endpoint processing interface.
   */
  public static boolean noEndpointModeForPlugin(IEPGManagerPlugin plugin) {
    return plugin instanceof ICustomizeEndpointProcessProviderPlugin;
  }

  /**
   * Merges the task's stored values into the provider's properties, then lets the provider
   * validate them; validation errors propagate. The format lookup and the plugin load are not
   * null-checked here.
   */
  public List<PluginProperty> validateTaskProperties(Task task) {
    IEPGManagerProvider epgProviderManager = getProviderPlugin(task);
    List<PluginProperty> ppList = convertTaskPluginProperties(
        epgProviderManager.getProperties(), task);
    epgProviderManager.validateProperties(ppList);
    logger.debug("validateProviderProperties(List<PluginProperty>) - end");

    return ppList;

  }

  /**
   * Resolves the task's format row and loads its jar through the provider loader.
   */
  public IEPGManagerProvider getProviderPlugin(Task task) {
    EpgFormat format = epgMetadataManager.getEpgFormat(task);
    return pluginFactory.getProviderPlugin(new File(format.getJarName()));
  }

  @Autowired
  public void setApplicationLogger(IActivityLogger applicationLogger) {
    this.activityLogger = applicationLogger;
  }

  @Autowired
  public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
    this.epgMetadataManager = epgMetadataManager;
  }


  @Autowired
  public void setPluginPropertyManger(
      IPluginPropertyManager pluginPropertyManager) {
    this.pluginPropertyManager = pluginPropertyManager;
  }

  @Autowired
  public void setPluginVersionValidator(PluginVersionValidator pluginVersionValidator) {
    this.pluginVersionValidator = pluginVersionValidator;
  }

  /**
   * Enhancer tasks resolve the enhancer format and all others the regular one. An export task with
   * no format yields an empty list, while any other task type with no format throws
   * EPGPluginException.
   */
  public List<PluginProperty> validateTaskPluginProperties(Task task) {
    TaskTypeEnum taskType = task.getType();
    EpgFormat format = task.isEnhancer() ? epgMetadataManager.getEnhancerFormat(task) : epgMetadataManager.getEpgFormat(task);
    if (taskType == TaskTypeEnum.EXPORT && format == null) {
      return Collections.emptyList();
    }
    if (format == null) {
      throw new EPGPluginException("no plug-in is registered for the given task " + task);
    }

    File pluginJarFile = new File(format.getJarName());
    // Export tasks load through the publisher loader and all others through the provider loader,
    // enhancer tasks included.
    IEPGManagerPlugin plugin = loadPlugin(TaskTypeEnum.isExport(taskType), pluginJarFile);
    if (plugin == null) {
      logger.warn("Load plugin {} failed, can't validate task properties ", format.getJarName());
      return Collections.emptyList();
    }

    List<PluginProperty> ppList = convertTaskPluginProperties(plugin.getProperties(), task);
    if (ppList != null) {
      plugin.validateProperties(ppList);
    }
    return ppList;
  }

  /**
   * Loads through one factory method chosen by the flag. Any exception is logged and turned into
   * null.
   */
  private IEPGManagerPlugin loadPlugin(Boolean isPublisher, File pluginJarFile) {
    IEPGManagerPlugin plugin = null;
    try {
      plugin = isPublisher ? pluginFactory.getPublisherPlugin(pluginJarFile) : pluginFactory.getProviderPlugin(pluginJarFile);
    } catch (Exception ex) {
      String msg = "Cannot load this Plugin{" + pluginJarFile.getAbsolutePath() + " }, it might unsupported version, skip the installation. ";
      logger.warn(msg, ex);
    }
    return plugin;
  }

  /**
   * Returns null when the task passes and an error message otherwise. Ingest tasks always pass. An
   * export task fails only when its publisher implements IExportMultipleFilesAware, reports
   * multiple output files for these properties, and the endpoint is a REST API receiver.
   */
  public String validateNoMultipleFilesToRestApi(Task task, List<PluginProperty> ppList) {
    String errorMsg = null;

    if (TaskTypeEnum.isIngest(task.getType())) {
      return errorMsg;
    }

    IEPGManagerPublisher plugin = getEpgPublisherPlugin(task.getFormatName());
    if (plugin instanceof IExportMultipleFilesAware) {
      boolean isToMultipleFiles = ((IExportMultipleFilesAware) plugin)
          .isExportedToMultipleFiles(ppList);
      boolean isRestApiReceiver = EndpointSchemaEnum
          .isApiReceiver(task.getEndpoint().getEndpointType());
      if (isRestApiReceiver && isToMultipleFiles) {
        errorMsg = "Can not deliver the export data in multiple files to"
            + " Rest API. Please change the plugin property or choose another"
            + " deliver way.";
      }
    }

    return errorMsg;
  }

  /**
   * Updates the plugin's PluginProperty objects in place and returns the same list. Properties are
   * matched by name, and the first matching value wins. A property still lacking a value gets its
   * default: for example, a property timeout with default 30 and no stored value ends up
   * configured as 30.
   */
  private List<PluginProperty> convertTaskPluginProperties(List<PluginProperty> ppList, Task task) {

    Iterable<PluginPropertyValue> props = filterPluginProperties(task, task.getPluginPropertyValues());

    for (PluginProperty pluginProperty : ppList) {
      for (PluginPropertyValue ppv : props) {
        if (pluginProperty.getName().equals(ppv.getPluginProperty()
            .getPropertyName())) {
          pluginProperty.setConfiguredValue(ppv.getValue());
          break;
        }
      }
      if (pluginProperty.getConfiguredValue() == null) {
        logger.info(
            " EPG Task {} has a no value for property {}. "
                + "use the default value :{}",
            task,
            pluginProperty.getName(),
            pluginProperty.getDefaultValue());
        pluginProperty.setConfiguredValue(pluginProperty.getDefaultValue());
      }
    }
    return ppList;
  }


  /**
   * Enhancer tasks keep all their values. Other tasks keep only values whose property id gives the
   * same EpgFormatUtil.getFrameworkFormat result as the task's format id.
   */
  private List<PluginPropertyValue> filterPluginProperties(Task task, List<PluginPropertyValue> props) {
    if (task.isEnhancer()) {
      return props;
    }
    EpgFormat format = epgMetadataManager.getEpgFormat(task);
    String currentFrameworkFormat = EpgFormatUtil.getFrameworkFormat(format.getId());

    List<PluginPropertyValue> result = new ArrayList<>();
    for (PluginPropertyValue prop : props) {
      String id = prop.getPluginProperty().getId();
      String frameworkFormat = EpgFormatUtil.getFrameworkFormat(id);
      if (frameworkFormat.equals(currentFrameworkFormat)) {
        result.add(prop);
      }
    }
    return result;
  }

  public String getInstallationFolder() {
    return installationFolder;
  }

  /**
   * Removes the row first, then the factory's cached jar, then deletes the file. Deletion is
   * quiet, so a file that cannot be deleted does not raise an error.
   */
  public void unInstallPlugin(EpgFormat format) {
    epgMetadataManager.removeById(format.getId());
    File jarFile = new File(format.getJarName());
    pluginFactory.removeCachedPluginJar(jarFile);

    if (jarFile.exists()) {
      FileUtils.deleteQuietly(jarFile);
    }
  }

  @Autowired
  public void setHazelcastManager(
      HazelcastManager hazelcastManager) {
    this.hazelcastManager = hazelcastManager;
  }

  /**
   * A blank value falls back to the default folder. A missing or unwritable folder is only logged,
   * to the log and to activityLogger; the value is kept and nothing is thrown, so activityLogger
   * must already be set when that happens.
   */
  public void setInstallationFolder(String installationFolder) {
    this.installationFolder = StringUtils.isBlank(installationFolder) ? DEFAULT_INSTALLATION_FOLDER : installationFolder;

    File folder = new File(this.installationFolder);
    String errMsg = null;
    if (!folder.exists()) {
      errMsg = "EPG Plugin Installation folder "
          + this.installationFolder + " does not exist.";
    } else if (!folder.canWrite()) {
      errMsg = "EPG Plugin Installation folder "
          + this.installationFolder + " is not writable.";
    }

    if (errMsg != null) {
      logger.error(errMsg);
      activityLogger.log(PluginLogSeverity.ERROR,
          PluginLogComponent.PLUGIN_FRAMEWORK, errMsg);
    }

  }

  @Autowired
  public void setPluginFactory(PluginFactory pluginFactory) {
    this.pluginFactory = pluginFactory;
  }

  @Autowired
  public void setTaskManager(ITaskManager taskManager) {
    this.taskManager = taskManager;
  }

}
