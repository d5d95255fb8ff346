/*
 * Loads an ImageStore implementation from a JPF plugin extension point and keeps it in a volatile
 * field. Callers get a dynamic proxy that forwards each call to whatever instance is current at
 * call time, so a reload swaps the implementation without callers fetching it again. start() loads
 * the plugin if none is set, then polls the plugin directory every 30 seconds. A change or
 * creation of the descriptor file triggers a reload only when the manifest version is higher than
 * the registered one. The storage folder is read from the configuration service; if that service
 * is not set, loading fails and leaves no store.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.config.ConfigruationKeyEnum;
import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.graphic.crawler.CrawlerProcessesLauncher;
import com.ericsson.cms.epgmgmt.service.LifeCycle;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang.StringUtils;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.DefaultPluginsCollector;
import org.java.plugin.boot.PluginsCollector;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.registry.ManifestInfo;
import org.java.plugin.registry.ManifestProcessingException;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.java.plugin.registry.Version;
import org.java.plugin.util.ExtendedProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * ImageStore Plugin loader .
 * <p/>
 * Admin user can deploy customized ImageStore plugin through file system, application can use Spring dependency
 * injection get currently using ImageStore plugin.
 * <p/>
 * If the plugin definition file has changed, ImageStore Manager will reload the latest ImageStore implementation
 * for it. If the plugin version is not larger than the current one, the ImageStore object has no impact.
 */

public class ImageStoreManagerJpfImpl implements ImageStoreManager, LifeCycle, InvocationHandler {

  private static final Logger logger = LoggerFactory.getLogger(ImageStoreManagerJpfImpl.class);

  /**
   * Extension point id looked up inside the PLUGIN plugin; its extensions supply the ImageStore
   * class name.
   */
  private static final String PROVIDER_EXTENSION_POINT = "imagestoreProvider";

  /**
   * Plugin id used both to find the extension point and, in pluginHaveChange, to pick the one
   * manifest whose version is compared.
   */
  private static final String PLUGIN = "com.ericsson.cms.epgmgmt.imagestore";

  /**
   * Current ImageStore instance implementation.
   **/
  private volatile ImageStore imageStoreTarget;

  /**
   * Plugin Manager dependency injection.
   **/
  private PluginManager pluginManager;

  private IConfigurationService configurationService;

  /**
   * Created and started in start(); stop() halts it only if start() has created it.
   */
  private FileAlterationMonitor pluginFileMonitor;

  /**
   * Injected by Spring; createImageStorePlugin asserts it is set and the reload listener uses its
   * registry.
   */
  @Autowired
  public void setPluginManager(PluginManager pluginManager) {
    this.pluginManager = pluginManager;
  }

  /**
   * Takes the first available extension of the provider point and loads its "class" parameter
   * through the declaring plugin's class loader. It instantiates that class and initializes it
   * with params. Returns null when the point is missing, has no extensions, or the class cannot be
   * loaded, instantiated or cast. An initialize failure is only logged, so the uninitialized
   * instance is still returned.
   */
  public ImageStore createImageStorePlugin(Properties params) {
    // Throws IllegalArgumentException when the plugin manager has not been injected.
    Assert.notNull(pluginManager, "JPF PluginManager not be initialized.");

    ExtensionPoint point = loadPoint(pluginManager);
    if (point == null || point.getAvailableExtensions().isEmpty()) {
      // no plugins available at this moment
      return null;
    }

    ImageStore provider = null;
    // Only the first extension is used; with several, the winner follows the collection's
    // iteration order.
    Extension extension = point.getAvailableExtensions().iterator().next();
    String className = extension.getParameter("class").valueAsString();
    PluginDescriptor desc = extension.getDeclaringPluginDescriptor();

    try {
      Class<?> clazz = pluginManager.getPluginClassLoader(desc).loadClass(className);
      // Needs an accessible no-arg constructor; a ClassCastException from a class that is not an
      // ImageStore is caught below like any other load error.
      provider = (ImageStore) clazz.newInstance();
      logger.info("Loaded ImageStore provider from plugin definition for {}", className);
    } catch (Exception e) {
      logger.error("Failed to load ImageStore Provider for : " + className, e);
    }

    try {
      // Skips initialize when loading produced no provider.
      Optional.ofNullable(provider).ifPresent((imageStore) -> imageStore.initialize(params));
    } catch (Exception e) {
      logger.error("Failed to initialize ImageStore Provider for {} with parameters {}", className, params, e);
    }

    return provider;
  }

  /**
   * Any registry lookup failure is logged and turned into null, which createImageStorePlugin
   * treats the same as having no extensions.
   */
  private ExtensionPoint loadPoint(PluginManager pm) {
    ExtensionPoint point = null;
    try {
      point = pm.getRegistry().getExtensionPoint(PLUGIN, PROVIDER_EXTENSION_POINT);
    } catch (Exception e) {
      logger.error("Failed to find customized ImageStore Plugin definiton: on " + PLUGIN + ",error:" + e.getMessage());
      return point;
    }
    return point;
  }

  @Override
  public void start() throws Exception {
    // A repeated start keeps an already loaded store instead of loading a second one.
    if (this.imageStoreTarget == null) {
      this.imageStoreTarget = loadImageStorePlugin();
    }
    pluginFileMonitor = new FileAlterationMonitor(TimeUnit.SECONDS.toMillis(30));
    // Watches the ImageStore plugin directory; PluginFileObserver narrows the events to the
    // descriptor file.
    pluginFileMonitor.addObserver(new PluginFileObserver(JpfPluginManagerFactoryBean.getImageStorePluginDir()));
    pluginFileMonitor.start();
  }

  @Override
  public void stop() throws Exception {
    if (pluginFileMonitor != null) {
      pluginFileMonitor.stop();
    }
  }

  /**
   * Reads the storage folder, passes it as "storageFolder" and returns the created store. Any
   * exception, including a missing configuration service, results in null.
   */
  private ImageStore loadImageStorePlugin() {
    ImageStore plugin = null;
    try {
      String storageFolder = configurationService.get(ConfigruationKeyEnum.IMAGE_STORE_LOCATION.getValue());
      Properties params = new Properties();
      // Properties rejects null values, so a null configured folder throws here and the catch
      // turns it into a null plugin.
      params.setProperty("storageFolder", storageFolder);
      plugin = createImageStorePlugin(params);
    } catch (Exception e) {
      logger.info("Failed to load customized ImageStore Plugin from plugin folder:", e);
    }
    // the image crawler runs only while an image store is there to take the files
    CrawlerProcessesLauncher.setImageFolderExists(plugin != null);
    return plugin;
  }

  /**
   * Check if the ImageStore plugin has a higher version than the registered one.
   *
   * @param registry
   * @param pluginLocations ,the new plugin locations
   * @return true if a newer version of the ImageStore plugin was found
   */
  boolean pluginHaveChange(PluginRegistry registry, Collection<PluginManager.PluginLocation> pluginLocations)
      throws ManifestProcessingException {

    boolean isPluginHavingChange = false;

    // Manifests of other plugins are skipped. The loop stops at the first ImageStore manifest with
    // a higher version; a lower or equal version only logs a warning.
    for (final PluginManager.PluginLocation pluginLocation : pluginLocations) {
      URL manifestLocation = pluginLocation.getManifestLocation();
      // A ManifestProcessingException propagates to reloadImageStorePlugin, which logs it and
      // leaves the current store in place.
      ManifestInfo manifest = registry.readManifestInfo(manifestLocation);
      String pluginInfo = pluginInfo(JpfPluginManagerFactoryBean.getImageStorePluginDir(), manifest);

      String pluginId = manifest.getId();
      if (!PLUGIN.equals(pluginId)) {
        continue;
      } else {
        boolean pluginDescriptorAvailable = registry.isPluginDescriptorAvailable(PLUGIN);
        // With no ImageStore plugin registered yet, 0.0.0 is the baseline, so a manifest of 1.0.0
        // counts as a change.
        Version oldVersion =
            pluginDescriptorAvailable ? registry.getPluginDescriptor(pluginId).getVersion() : Version.parse("0.0.0");
        Version version = manifest.getVersion();
        // Strictly greater: redeploying 1.2.0 over a registered 1.2.0 is ignored and does not
        // reload.
        if (version.compareTo(oldVersion) > 0) {
          isPluginHavingChange = true;
          break;
        } else {
          String versionString = version.toString();
          String oldVersionString = oldVersion.toString();
          String msg =
              "Received update for " + pluginInfo + ", but new plugin version[" + versionString
                  + "] is not larger than old version[" + oldVersionString + "], ignoring plugin.";
          logger.warn(msg);
        }
      }
    }
    return isPluginHavingChange;
  }

  /**
   * for logging info
   *
   * @param pluginFolder
   * @param manifest
   * @return pluginInfo
   */
  private String pluginInfo(String pluginFolder, ManifestInfo manifest) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("plugin[").append(pluginFolder).append(", id: ");
    // For id X the text reads "plugin[<folder>, id: X"; a null manifest gives "plugin[<folder>,
    // id: UNKNOWN]".
    stringBuilder.append(manifest != null ? manifest.getId() : "UNKNOWN]");
    return stringBuilder.toString();
  }

  @Autowired
  public void setConfigurationService(IConfigurationService configurationService) {
    this.configurationService = configurationService;
    // The listener ignores the value it receives and re-reads the location, then re-initializes
    // the current store in place. When no store is loaded it does nothing; the next load reads the
    // folder anyway.
    configurationService.registerChangeNotify(ConfigruationKeyEnum.IMAGE_STORE_LOCATION, (value) -> {
      if (imageStoreTarget != null) {
        String storageFolder = configurationService.get(ConfigruationKeyEnum.IMAGE_STORE_LOCATION.getValue());
        Properties params = new Properties();
        params.setProperty("storageFolder", storageFolder);
        imageStoreTarget.initialize(params);
      }
    });
  }

  /**
   * A reload that yields null sets this back to false, because the reload assigns its result
   * unconditionally.
   */
  @Override
  public boolean isServiceReady() {
    return this.imageStoreTarget != null;
  }

  @Override
  public ImageStore getImageStore() {
    // Each call builds a new proxy with this object as handler. The proxy holds no store, so it
    // stays valid across reloads and reads the current field on every call.
    return (ImageStore) Proxy.newProxyInstance(ImageStoreManager.class.getClassLoader(),
        new Class<?>[] {ImageStore.class}, this);
  }

  /**
   * Every proxied call lands here, including toString, equals and hashCode, which are forwarded to
   * the target too.
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // fail fast when no ImageStore plugin is loaded
    if (imageStoreTarget == null) {
      // Even toString on the proxy throws while no store is loaded, so callers check
      // isServiceReady first.
      throw new NullPointerException("Service not available.");
    }

    try {
      return method.invoke(this.imageStoreTarget, args);
    } catch (InvocationTargetException ex) {
      // Unwraps the reflection wrapper so callers see the exception thrown by the store itself.
      throw ex.getTargetException();
    }
  }

  /**
   * Sub class to enable dynamic changes of the ImageStore Plugin.
   */
  private class PluginFileListener extends FileAlterationListenerAdaptor {
    /**
     * Deletion is left to the adaptor's empty default, so removing the descriptor keeps the
     * current store.
     */
    @Override
    public void onFileChange(File file) {

      logger.info("ImageStore JPF plugin file {} has changed, ImagesStoreManager will reload the new implementation of ImageStore.",
          file);
      reloadImageStorePlugin();
    }

    @Override
    public void onFileCreate(File file) {

      logger.info("ImageStore JPF plugin file {} has created, ImagesStoreManager will reload the implementation of ImageStore.",
          file);
      reloadImageStorePlugin();
    }

    /**
     * Runs on the monitor thread. It collects plugin locations from the ImageStore directory and
     * checks versions. On a newer version it unregisters the old plugin, publishes all collected
     * locations, checks integrity and swaps in a freshly loaded store.
     */
    private void reloadImageStorePlugin() {
      logger.info("Change the ImageStore Plugin...");
      PluginRegistry registry = pluginManager.getRegistry();
      // Copies the system properties and points the repository setting at the ImageStore plugin
      // directory, so the collector scans only that folder.
      ExtendedProperties properties = new ExtendedProperties(System.getProperties());
      properties.setProperty("org.java.plugin.boot.pluginsRepositories",
          JpfPluginManagerFactoryBean.getImageStorePluginDir());
      try {
        PluginsCollector collector = new DefaultPluginsCollector();
        collector.configure(properties);
        Collection<PluginManager.PluginLocation> pluginLocations = collector.collectPluginLocations();
        boolean pluginHaveChange = pluginHaveChange(registry, pluginLocations);
        if (pluginHaveChange) {
          // Unregister only the ImageStore plugin that has been replaced with a newer version
          registry.unregister(new String[] {PLUGIN});
          // publish all collected plugins
          pluginManager.publishPlugins(pluginLocations.toArray(new PluginManager.PluginLocation[pluginLocations.size()]));
          // Integrity errors are logged at debug level only and do not stop the reload.
          IntegrityCheckReport report =
              pluginManager.getRegistry().checkIntegrity(pluginManager.getPathResolver(), true);
          for (IntegrityCheckReport.ReportItem item : report.getItems()) {
            if (item.getSeverity() == IntegrityCheckReport.Severity.ERROR) {
              logger.debug(item.getMessage());
            }
          }
          // reload ImageStore Object
          ImageStoreManagerJpfImpl.this.imageStoreTarget = loadImageStorePlugin();
        }
      } catch (Exception e) {
        // Any failure is only logged. If it happens after unregister, the previous store object
        // stays in use.
        logger.error("Failed to handle the change for ImageStore Plugin", e);
      }
    }
  }

  /**
   * FileAlterationObserver to watch plugin file changes.
   */
  private class PluginFileObserver extends FileAlterationObserver {
    private PluginFileObserver(String pluginDir) {
      // Only the exact absolute path of the descriptor file passes the filter, so other files in
      // the folder trigger nothing.
      super(new File(pluginDir), pathname -> {
        // Only interested in the file changes of plugin define file..
        return StringUtils.equals(pathname.getAbsolutePath(), JpfPluginManagerFactoryBean.getImageStorePluginDescFile());
      });
      // Each observer gets its own listener, which reloads through the enclosing manager's fields.
      addListener(new PluginFileListener());

    }
  }
}
