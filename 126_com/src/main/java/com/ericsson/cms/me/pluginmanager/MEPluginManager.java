/*
 * Discovers metadata enhancement plugins through the Java Plugin Framework and hands out
 * configured instances of them. The constructor runs start(), which points JPF at a plugin
 * repository under the product directory and walks every extension connected to one extension
 * point. For each one it activates the declaring plugin, loads the named class through that
 * plugin's class loader, and records it with its parameters in the shared plugins set. getMEPlugin
 * then creates a new instance of the matching class on each call and injects the recorded values,
 * and getECMFFieldMappings uses it to initialize a plugin and read its field mappings.
 */
package com.ericsson.cms.me.pluginmanager;

import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManager;
import com.ericsson.cms.me.service.IMEPluginManagerLocal;
import com.ericsson.cms.me.service.IMEPluginManagerRemote;
import com.ericsson.cms.me.util.JPFActivator;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Implementation handles plugins management and instantiations.
 */
@Remote(IMEPluginManagerRemote.class)
@Local(IMEPluginManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEPluginManager implements IMEPluginManager {

    /**
     * System property key whose value is the install folder; the plugin repository path is
     * resolved beneath it.
     */
    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    public static final String ME_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator
            + "metadataenhancement";

    public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";
    private static final String EXTENSION_POINT_ID = "metadataenhancement";

    private static final String PLUGIN_ID = "com.ericsson.cms.metadataenhancement.plugins";

    private static final String PROFILE_PARAMETER = "profileParameter";
    private static final String NAME = "name";
    private static final String CLASS = "class";
    private static final String ECMF_MAPPING_FILE = "ECMFMappingFile";

    /**
     * Set of loaded plugins.
     */
    private Set<JPFPlugin> plugins = new HashSet<JPFPlugin>();

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(MEPluginManager.class);

    /**
     * No-arg constructor.
     * 
     * @throws MetadataEnhancementException
     *             the exception
     */
    public MEPluginManager() throws MetadataEnhancementException {
        // Loading runs in the constructor, so a plugin that cannot be found, activated or loaded
        // makes creating the bean itself fail with the thrown exception.
        start();
    }

    /**
     * Starts up Plugin Manager.
     * 
     * @throws MetadataEnhancementException
     *             the exception
     */
    public void start() throws MetadataEnhancementException {
        LOGGER.debug("Entering MEPluginManager start()");
        Properties properties = new Properties();
        // If the property is unset this is null, and the File constructor then treats the relative
        // path alone, so getAbsolutePath resolves it against the working directory.
        String installFolder = System.getProperty(PRODUCT_DIR);
        File pluginFolder = new File(installFolder, ME_PLUGIN_FOLDER_RELATIVE_PATH);
        properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

        JPFActivator jpfActivator = new JPFActivator();
        jpfActivator.start(properties);

        PluginManager pluginManager = jpfActivator.getPluginManager();
        // Without a plugin manager no extension can be looked up, so startup stops here.
        if (pluginManager == null) {
            throw new MetadataEnhancementException(
                    "Cannot get Plugin Manager for Metadata Enhancement Plugins");
        }

        ExtensionPoint extensionPoint = pluginManager.getRegistry().getExtensionPoint(
                PLUGIN_ID, EXTENSION_POINT_ID);

        Collection<Extension> extensions = extensionPoint.getConnectedExtensions();
        // With no connected extensions the set stays empty and every getMEPlugin lookup returns
        // null.
        if (!extensions.isEmpty()) {
            Map<String, String> pluginParams = new HashMap<String, String>();
            Set<String> profileParams = new HashSet<String>();
            for (Extension extension : extensions) {
                String invokeName = extension.getParameter(NAME).valueAsString();
                String meClassName = extension.getParameter(CLASS).valueAsString();
                String ecmfMappingFile = extension.getParameter(ECMF_MAPPING_FILE).valueAsString();
                String resourcePath = null;

                // A new map and set per extension, so no two JPFPlugin records are handed the same
                // collections.
                pluginParams = new HashMap<String, String>();
                profileParams = new HashSet<String>();

                // Every parameter except profileParameter, including name, class and
                // ECMFMappingFile, goes into pluginParams keyed by id. profileParameter may repeat
                // and is gathered into the set, where duplicate values collapse.
                for (Extension.Parameter parameter : extension.getParameters()) {
                    if (PROFILE_PARAMETER.equals(parameter.getId())) {
                        profileParams.add(parameter.valueAsString());
                    } else {
                        pluginParams.put(parameter.getId(), parameter.valueAsString());
                    }
                }

                PluginDescriptor pluginDescriptor = extension.getDeclaringPluginDescriptor();
                Class<?> meClass;
                try {
                    // An activation failure is rethrown with the declaring plugin's id, aborting
                    // the whole startup.
                    pluginManager.activatePlugin(pluginDescriptor.getId());
                    meClass = null;
                } catch (PluginLifecycleException e) {
                    throw new MetadataEnhancementException("Unable to activate the plugin: "
                            + pluginDescriptor.getId(), e);
                }
                try {
                    ClassLoader classLoader = pluginManager.getPluginClassLoader(pluginDescriptor);
                    // The class is resolved by the plugin's own class loader, so it may live only
                    // inside that plugin.
                    meClass = classLoader.loadClass(meClassName);
                    //get resource path:
                    if(ecmfMappingFile != null && !ecmfMappingFile.isEmpty()) {
                        // The directory holding the mapping file is kept by cutting the file name
                        // plus one separator. Example: "/opt/x/plugin/mapping.xml" (25 chars) with
                        // "mapping.xml" (11) keeps 25-11-1=13 chars, "/opt/x/plugin". If the
                        // resource is absent, getResource yields null and the resulting exception
                        // is wrapped below.
                        resourcePath = classLoader.getResource(ecmfMappingFile).getPath();
                        //exclude ecmfMappingFile filename
                       resourcePath = resourcePath.substring(0, resourcePath.length() -
                                        ecmfMappingFile.length() - 1);
                    }                    
                   
                } catch (Exception e) {
                    throw new MetadataEnhancementException(
                            "Unable to load the metadata enhancement class: " + meClassName
                                    + " for plugin: " + pluginDescriptor.getId(), e);
                }

                // resourcePath stays null when the extension declares no mapping file.
                JPFPlugin jpfPlugin = new JPFPlugin(invokeName, (Class) meClass, pluginParams,
                        profileParams, resourcePath);
                plugins.add(jpfPlugin);
            }
        }
        LOGGER.debug("Exiting MEPluginManager start()");
    }

    /**
     * {@inheritDoc}
     */
    public Set<JPFPlugin> getJPFPlugins() {
        // Returns the live set rather than a copy.
        return plugins;
    }

    /**
     * {@inheritDoc}
     */
    public IMEPlugin getMEPlugin(String pluginName) throws MetadataEnhancementException {
        Set<JPFPlugin> jpfPlugins = getJPFPlugins();
        for (JPFPlugin jpfPlugin : jpfPlugins) {
            // Matching is by exact, case-sensitive name; if two records share a name, which one
            // wins depends on HashSet iteration order.
            if (jpfPlugin.getName().equals(pluginName)) {
                try {
                    // newInstance needs an accessible no-arg constructor. A failing constructor, a
                    // class that is not an IMEPlugin or a throwing setter all surface as the
                    // wrapped exception.
                    IMEPlugin mePlugin = (IMEPlugin) jpfPlugin.getMePluginClass().newInstance();
                    mePlugin.setPluginParams(jpfPlugin.getPluginParams());
                    mePlugin.setSupportedProfileParams(jpfPlugin.getProfileParams());
                    mePlugin.setResourcePath(jpfPlugin.getResourcePath());
                    return mePlugin;
                } catch (Exception e) {
                    throw new MetadataEnhancementException(
                            "Unable to instantiate the me plugin class: "
                                    + jpfPlugin.getMePluginClass() + " of plugin: "
                                    + jpfPlugin.getName(), e);
                }
            }
        }
        // Null means no recorded plugin has this name; callers must check for it.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public HashMap<String, Set<Fields>> getECMFFieldMappings(String pluginName)
            throws MetadataEnhancementException {
        // Each call gets a new instance, so initialize runs every time before the mappings are
        // read.
        IMEPlugin pluginRef = getMEPlugin(pluginName);
        pluginRef.initialize();
        return pluginRef.getECMFFieldMappings();
    }
}
