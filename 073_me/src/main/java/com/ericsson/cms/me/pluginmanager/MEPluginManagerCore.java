package com.ericsson.cms.me.pluginmanager;

import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManager;
import com.ericsson.cms.me.util.JPFActivator;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Core utility class to load the metadata enhancement plugins.
 *
 *
 */
public class MEPluginManagerCore implements IMEPluginManager {

  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MEPluginManagerCore.class));

  public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

  /**
   * The relative path of the plugins directory
   */
  public final static String ME_PLUGIN_FOLDER_RELATIVE_PATH =
      ("plugins" + File.separator + "metadataenhancement");

  /**
   * The property key for java plugin framework (JPF) plugins repository
   */
  public static final String JPF_PLUGIN_REPOSITORY_PROPERTY =
      "org.java.plugin.boot.pluginsRepositories";

  /**
   * The extension point id
   */
  private static final String EXTENSION_POINT_ID = "metadataenhancement";

  /**
   * The plugin id
   */
  private static final String PLUGIN_ID = "com.ericsson.cms.metadataenhancement.plugins";

  /**
   * The JPF parameter name for profile parameter
   */
  private static final String PROFILE_PARAMETER = "profileParameter";

  /**
   * The JPF parameter name for name
   */
  private static final String NAME = "name";

  /**
   * The JPF parameter name for class
   */
  private static final String CLASS = "class";

  /**
   * The JPF parameter name for ecmf mapping file
   */
  private static final String ECMF_MAPPING_FILE = "ECMFMappingFile";

  /**
   * The <code>HashSet</code> of all the discovered jpf plugins
   */
  private final Set<JPFPlugin> plugins = new HashSet<JPFPlugin>();

  /**
   * Default Constructor
   *
   * @throws MetadataEnhancementException
   */
  public MEPluginManagerCore() throws MetadataEnhancementException {

  }

  /**
   * Start plugin manager, It uses java plugin framework to load the discovered plugins.
   *
   * @throws MetadataEnhancementException
   */
  public void start() throws MetadataEnhancementException {

    logger.debug("Entering MEPluginManagerCore start()");
    Properties properties = new Properties();

    // If the product dir property is unset, the parent is null and the plugin folder resolves
    // against the working directory.
    String installFolder = System.getProperty(PRODUCT_DIR);

    final File pluginFolder = new File(installFolder, ME_PLUGIN_FOLDER_RELATIVE_PATH);

    // JPF is given the absolute path, so it does not depend on how JPF resolves relative paths.
    properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

    JPFActivator jpfActivator = new JPFActivator();
    jpfActivator.start(properties);
    PluginManager pluginManager = jpfActivator.getPluginManager();

    // fail if pluginManager is null
    if (pluginManager == null) {
      final MetadataEnhancementException mee =
          fail("Cannot get Plugin Manager for Metadata Enhancement Plugins");
      logger.error(mee,mee);
      throw mee;
    }

    // find the extension point of interest
    final ExtensionPoint point =
        pluginManager.getRegistry().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);

    // Get the extensions connected to the extension points
    final Collection<Extension> extensions = point.getConnectedExtensions();

    // process the connected extensions, if any
    if (!extensions.isEmpty()) {
      for (Extension extension : extensions) {

        String pluginName = extension.getParameter(NAME).valueAsString();
        String classStr = extension.getParameter(CLASS).valueAsString();
        String ecmfMappingFile = extension.getParameter(ECMF_MAPPING_FILE).valueAsString();
        String resourcePath = null;

        // Insertion order is kept. Every parameter except profileParameter lands here, including
        // name, class and ECMFMappingFile. A repeated id keeps its last value.
        Map<String, String> pluginParams = new LinkedHashMap<String, String> ();

        // profileParameter may repeat; values keep their declared order and duplicates collapse.
        Set<String> profileParams = new LinkedHashSet<String>();

        // iterate through extension parameters
        for (Extension.Parameter parameter : extension.getParameters()) {
          if (PROFILE_PARAMETER.equals(parameter.getId())) {
            profileParams.add(parameter.valueAsString());
          } else {
            pluginParams.put(parameter.getId(), parameter.valueAsString());
          }
        }

        PluginDescriptor declaringPluginDescriptor = extension.getDeclaringPluginDescriptor();

        Class<?> mePluginClass=null;

        // activate the plugin
        try {
          // The declaring plugin is activated before its class loader is asked for the plugin
          // class or the mapping resource.
          pluginManager.activatePlugin(declaringPluginDescriptor.getId());
        } catch (MetadataEnhancementException e) {
          // Rethrown as is so it is not wrapped by the catch below.
          throw e;
        } catch (PluginLifecycleException e) {
          final MetadataEnhancementException mee =
              fail("Unable to activate the plugin: " + declaringPluginDescriptor.getId(), e);
          logger.error(mee,mee);
          throw mee;
        }

        // loads a class specified for the active plugin
        try {
          ClassLoader classLoader = pluginManager.getPluginClassLoader(declaringPluginDescriptor);
          mePluginClass = classLoader.loadClass(classStr);
          if( ecmfMappingFile != null && !ecmfMappingFile.isEmpty()) {
              // A mapping file that the plugin class loader cannot find makes getResource return
              // null; the resulting exception is reported as a class load failure.
              resourcePath = classLoader.getResource(ecmfMappingFile).getPath();
              // truncate the file from the path
              resourcePath = resourcePath.substring(0, resourcePath.length() -ecmfMappingFile.length()-1);
          }
        } catch (MetadataEnhancementException e) {
          throw e;
        } catch (Exception e) {
          final MetadataEnhancementException mee =
              fail("Unable to load the metadata enhancement class: " + classStr + " for plugin: "
                  + declaringPluginDescriptor.getId(), e);
          logger.error(mee,mee);
          throw mee;
        }

        // add plugin to the plugins Set
        JPFPlugin plugin =
                new JPFPlugin(pluginName, mePluginClass, pluginParams, profileParams, resourcePath);
        plugins.add(plugin);
      }
    }
    logger.debug("Exiting MEPluginManagerCore start()");
  }

  public Set<JPFPlugin> getJPFPlugins() {
    // This returns the live set, not a copy.
    return plugins;
  }

  public IMEPlugin getMEPlugin(String pluginName) throws MetadataEnhancementException {

    Set<JPFPlugin> jpfPlugins = getJPFPlugins();

    // iterate through jpf plugins to find the plugin with given name
    for (JPFPlugin plugin : jpfPlugins) {
      // The first name match wins. HashSet order is unspecified, so with duplicate names the
      // chosen plugin is not fixed.
      if (plugin.getName().equals(pluginName)) {
        IMEPlugin mePlugin = null;
        try {
          // Each call builds a new instance and sets its params, profile params and resource path
          // before returning it.
          mePlugin = (IMEPlugin) plugin.getMePluginClass().newInstance();
          mePlugin.setPluginParams(plugin.getPluginParams());
          mePlugin.setSupportedProfileParams(plugin.getProfileParams());
          mePlugin.setResourcePath(plugin.getResourcePath());
        } catch (MetadataEnhancementException e) {
          throw e;
        } catch (Exception e) {
          final MetadataEnhancementException mee =
              fail("Unable to instantiate the me plugin class: " + plugin.getMePluginClass()
                  + " of plugin: " + plugin.getName(), e);
          logger.error(mee,mee);
          throw mee;
        }
        return mePlugin;
      }
    }

    // Returns null when no loaded plugin has this name.
    return null;
  }
  
  @Override
  public HashMap<String,Set<Fields>> getECMFFieldMappings(String pluginName) throws MetadataEnhancementException {
    IMEPlugin plugin = getMEPlugin(pluginName);
    if (plugin != null) {
        // The fresh instance is initialised before its mappings are read; an unknown plugin name
        // yields null.
        plugin.initialize();
        return plugin.getECMFFieldMappings();
    }
    return null;
  }  

  /**
   * Return a <code>MetadataEnhancementException</code> with the desired error message.
   *
   * @param message Metadata enhancement exception message.
   *
   * @return <code>MetadataEnhancementException</code> with the desired error message.
   */
  private MetadataEnhancementException fail(String message) {
    return new MetadataEnhancementException(message);
  }

  /**
   * Return a <code>MetadataEnhancementException</code> with the desired error message and the cause
   * <code>Exception</code>.
   *
   * @param message Metadata enhancement exception message.
   * @param e <code>Exception</code> cause.
   *
   * @return <code>MetadataEnhancementException</code> with the desired error message and the cause
   *         <code>Exception</code>.
   */
  private MetadataEnhancementException fail(String message, Exception e) {
    // An existing MetadataEnhancementException is returned unchanged to avoid double wrapping.
    // Other causes are wrapped, with their toString appended to the message.
    if (e instanceof MetadataEnhancementException) {
      return (MetadataEnhancementException) e;
    } else {
      return new MetadataEnhancementException(message + " " + e, e);
    }
  }
}
