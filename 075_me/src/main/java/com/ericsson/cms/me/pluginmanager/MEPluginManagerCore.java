/*
 * Finds metadata enhancement plugins under the product install folder with JPF, loads each
 * plugin's class and parameters into JPFPlugin records, and creates plugin objects from them on
 * request. start must run first: it boots JPFActivator on the plugin folder, walks the extensions
 * connected to the metadata enhancement extension point, activates each declaring plugin and loads
 * its class through that plugin's class loader. getMEPlugin then builds a fresh instance from the
 * stored records, and getECMFFieldMappings initializes that instance before reading its mappings.
 * Failures become MetadataEnhancementException through the fail helpers and are logged before
 * being thrown.
 */
package com.ericsson.cms.me.pluginmanager;

import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManager;
import com.ericsson.cms.me.util.JPFActivator;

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

public class MEPluginManagerCore implements IMEPluginManager {

    // our product install locations and plugin directory
    public static String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    public static String ME_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "metadataenhancement";

    // links plugin location to directory on filesystem
    public static String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

    // 'spec' ids that appear in metadata enhancement plugin definitions
    private static String EXTENSION_POINT_ID = "metadataenhancement";
    private static String PLUGIN_ID = "com.ericsson.cms.metadataenhancement.plugins";

    // Constants of element/attribute names/values that are used in the metadata plugin descriptor definition files
    private static String PROFILE_PARAMETER = "profileParameter";

    private static String NAME = "name";
    private static String CLASS = "class";   
    private static String ECMF_MAPPING_FILE = "ECMFMappingFile" ;

    /**
     * Filled only by start, which adds to it without clearing it first; iteration order is not
     * defined.
     */
    private final Set<JPFPlugin> plugins =  new HashSet<JPFPlugin>();

    private static final Logger logger = Logger.getLogger(MEPluginManagerCore.class);

    public MEPluginManagerCore() throws MetadataEnhancementException {
    }

    @Override
    public void start() throws MetadataEnhancementException {

        logger.debug("Entering MEPluginManagerCore start()");

        final Properties properties = new Properties();

        // If the system property is unset, installFolder is null and File resolves the relative
        // plugin path against the working directory.
        final String installFolder = System.getProperty(PRODUCT_DIR);
        final File pluginFolder = new File(installFolder, ME_PLUGIN_FOLDER_RELATIVE_PATH);

        // JPFActivator passes these properties to its plugin collector, which takes the repository
        // location from this key.
        properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

        final JPFActivator jpfActivator = new JPFActivator();
        jpfActivator.start(properties);

        final PluginManager pluginManager = jpfActivator.getPluginManager();

        // did we get back a plugin manager?
        if (pluginManager == null) {
            final MetadataEnhancementException mee = fail("Cannot get Plugin Manager for Metadata Enhancement Plugins");

            logger.error(mee, mee);

            throw mee;
        }

        // look for any implementations for our ExtensionPoint (as defined by spec)
        final ExtensionPoint point = pluginManager.getRegistry().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
        // When no extensions are connected, start finishes with an empty plugin set.
        final Collection<Extension> extensions = point.getConnectedExtensions();

        if (!extensions.isEmpty()) {

            Map<String, String> pluginParams = new LinkedHashMap<String, String>();
            Set<String> profileParams = new LinkedHashSet<String>();

            for (final Extension extension : extensions) {
                final String pluginName = extension.getParameter(NAME).valueAsString();
                final String classStr = extension.getParameter(CLASS).valueAsString();
                final String ecmfMappingFile = extension.getParameter(ECMF_MAPPING_FILE).valueAsString() ;
                String resourcePath = null ;

                // Fresh containers for each extension, so every JPFPlugin gets its own parameters
                // and nothing carries over from the previous extension.
                pluginParams = new LinkedHashMap<String, String>();
                profileParams = new LinkedHashSet<String>();

                // Each profileParameter value goes into the ordered set, where repeats collapse;
                // all other ids, including name, class and ECMFMappingFile, go into the map, where
                // a repeated id keeps the last value.
                for (final Extension.Parameter p : extension.getParameters()) {

                    if (PROFILE_PARAMETER.equals(p.getId())) {
                        profileParams.add(p.valueAsString());
                    } else {
                        pluginParams.put(p.getId(), p.valueAsString());
                    }
                }

                final PluginDescriptor declaringPluginDescriptor = extension.getDeclaringPluginDescriptor();

                Class<?> mePluginClass;

                try {
                    // The declaring plugin is activated before its class loader is asked for the
                    // class; an activation failure is wrapped with the plugin id, logged and
                    // thrown, ending start.
                    pluginManager.activatePlugin(declaringPluginDescriptor.getId());
                    mePluginClass = null;
                } catch (MetadataEnhancementException e){
                    throw e;
                } catch (PluginLifecycleException e) {
                    final MetadataEnhancementException mee = fail(
                            "Unable to activate the plugin: " + declaringPluginDescriptor.getId(), e
                    );

                    logger.error(mee, mee);

                    throw mee;
                }

                try {
                    final ClassLoader classLoader = pluginManager.getPluginClassLoader(
                            declaringPluginDescriptor
                    );

                    mePluginClass = classLoader.loadClass(classStr);

                    // A null or empty mapping file name leaves resourcePath null.
                    if (ecmfMappingFile != null && !ecmfMappingFile.isEmpty()) {
                        resourcePath = classLoader.getResource(ecmfMappingFile).getPath() ;
                        // Strips the file name and the separator before it to leave the folder:
                        // for /opt/p/conf/map.xml (19 characters) and map.xml (7), 19 - 7 - 1 = 11
                        // characters remain, giving /opt/p/conf.
                        resourcePath = resourcePath.substring(0, resourcePath.length() - ecmfMappingFile.length()  - 1) ;
                    }
                    
                } catch (MetadataEnhancementException e){
                    throw e;                    
                } catch (Exception e) {
                    final MetadataEnhancementException mee = fail(
                            "Unable to load the metadata enhancement class: " + classStr +
                                    " for plugin: " + declaringPluginDescriptor.getId(),
                                    e
                    );

                    logger.error(mee, mee);

                    throw mee;
                } 

                final JPFPlugin plugin = new JPFPlugin(
                        pluginName,
                        (Class) mePluginClass,
                        pluginParams,
                        profileParams, 
                        resourcePath
                );

                plugins.add(plugin);
            }
        }
        logger.debug("Exiting MEPluginManagerCore start()");
    }

    /**
     * Returns the field itself, so callers see and can change the live set.
     */
    public Set<JPFPlugin> getJPFPlugins() {
        return plugins;
    }

    @Override
    public IMEPlugin getMEPlugin(String pluginName) throws MetadataEnhancementException {

        Set<JPFPlugin> jpfPlugins = getJPFPlugins();
        IMEPlugin result = null;

        // Returns a new instance for the first record whose name equals pluginName, configured
        // from that record; if two records share a name, whichever the set yields first wins.
        // Returns null when no name matches, including before start has run.
        for (JPFPlugin plugin : jpfPlugins) {

            if (plugin.getName().equals(pluginName)) {
                try {
                    // Needs an accessible no-argument constructor; its failures, and a class that
                    // does not implement IMEPlugin, are wrapped below.
                    result = (IMEPlugin) plugin.getMePluginClass().newInstance();
                    result.setPluginParams(plugin.getPluginParams());
                    result.setSupportedProfileParams(plugin.getProfileParams());
                    result.setResourcePath(plugin.getResourcePath());
                    return result;
                } catch (MetadataEnhancementException e){
                    throw e;                    
                } catch (Exception e) {
                    final MetadataEnhancementException mee = fail(
                            "Unable to instantiate the me plugin class: " + plugin.getMePluginClass()  +
                            " of plugin: " + plugin.getName(), e
                    );

                    logger.error(mee, mee);

                    throw mee; 

                }   

            }
        }
        return result;

    }
    
    @Override
    public HashMap<String, Set<Fields>> getECMFFieldMappings(String pluginName) throws MetadataEnhancementException {
        
        // The instance is new on each call, so initialize runs before the mappings are read; null
        // comes back when no plugin has this name.
        IMEPlugin plugin = getMEPlugin(pluginName) ;
        if (plugin != null) {
            plugin.initialize() ;
            return plugin.getECMFFieldMappings() ;
        }
        
        return null ;
    }    

    private MetadataEnhancementException fail(String string) {
        return new MetadataEnhancementException(string);
    }

    private MetadataEnhancementException fail(Exception e) {
        return fail("Unexpected exception: " + e, e);
    }

    /**
     * An existing MetadataEnhancementException is returned as is so it is not wrapped twice; any
     * other exception has its text appended to the message and becomes the cause.
     */
    private MetadataEnhancementException fail(String string, Exception e) {
        if (e instanceof MetadataEnhancementException) {
            return (MetadataEnhancementException) e;

        }

        return new MetadataEnhancementException(string + " " + e, e);
    }

}
