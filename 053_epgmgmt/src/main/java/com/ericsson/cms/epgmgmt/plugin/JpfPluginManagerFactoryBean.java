/*
 * Builds the Java Plugin Framework plugin manager that Spring hands out, with the plugin
 * repository pointed at the image store plugin folder under the product directory system property.
 * getObject creates the manager, collects plugin locations from that folder, publishes them and
 * runs an integrity check. Any failure shuts the new manager down and rethrows. On success the
 * manager is kept so that destroy can shut it down when the container closes.
 */
package com.ericsson.cms.epgmgmt.plugin;

import java.io.File;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.DefaultPluginsCollector;
import org.java.plugin.boot.PluginsCollector;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.util.ExtendedProperties;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;

/**
 * Factory for the JPF Plugin Manager, based on the plugin
 * configuration file 
 */
public class JpfPluginManagerFactoryBean implements FactoryBean<PluginManager>, DisposableBean {
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    public static final String PLUGINS_DIR = "plugins/epgmgmt/imagestore/";
	public static final String JPF_PLUGIN_REPOSITORY_PROPERTY="org.java.plugin.boot.pluginsRepositories";

    private static final Logger LOGGER = Logger.getLogger(JpfPluginManagerFactoryBean.class);
	private PluginManager pluginManager;

    @SuppressWarnings( "squid:S1192") // duplicate of string literal
    public static String getImageStorePluginDir() {
        // If the product directory property is unset, dir is null and string concatenation yields
        // a path starting with "null"; with "/opt/p" on Unix the result is
        // "/opt/p/plugins/epgmgmt/imagestore/".
        String dir = System.getProperty(PRODUCT_DIR);
        return dir + File.separator +  PLUGINS_DIR;
    }

    public static String getImageStorePluginDescFile() {
        // No separator is added because the plugin folder constant already ends with a slash.
        return getImageStorePluginDir() + "plugin.xml";
    }

	public JpfPluginManagerFactoryBean() {
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.beans.factory.DisposableBean#destroy()
     */
    @Override
    public void destroy() throws Exception {
        // After the first call the field is null, so a second destroy does nothing.
        if (pluginManager != null) {
            pluginManager.shutdown();
        }
        pluginManager = null;
    }

	public PluginManager getObject() throws Exception {
 		LOGGER.debug("Initializing the Java Plugin Framework...");

		// Starting from the system properties lets other framework settings passed as -D options
		// reach the framework; only the repository location is overridden here.
		ExtendedProperties properties = new ExtendedProperties(System.getProperties());
		properties.setProperty(JPF_PLUGIN_REPOSITORY_PROPERTY, getImageStorePluginDir());
		PluginManager pluginmanager = ObjectFactory.newInstance(properties)
			.createManager();

		PluginsCollector collector = new DefaultPluginsCollector();

		try {
		     // The collector reads the repository property set above to know which folder to scan.
		     collector.configure(properties);
		     Collection<PluginManager.PluginLocation> pluginLocations = collector.collectPluginLocations();
		     
		     
		     pluginmanager.publishPlugins(
		    		 pluginLocations.toArray(new PluginManager.PluginLocation[pluginLocations.size()]));
		     
		     // ERROR items are only logged at debug level, so a failed integrity check does not
		     // stop initialization or reach the catch block.
		     IntegrityCheckReport report = pluginmanager.getRegistry()
 		              .checkIntegrity(pluginmanager.getPathResolver(), true);
		     
		     for(IntegrityCheckReport.ReportItem item : report.getItems()){
		        if(item.getSeverity() == IntegrityCheckReport.Severity.ERROR){
		           LOGGER.debug(item.getMessage());
		        }
		     }
			
		} catch (Exception ex) {
			LOGGER.error("failed to initialize plugins", ex);
			// The partly built manager is shut down before rethrowing; the field stays unset, so
			// destroy will not touch it.
			pluginmanager.shutdown();
			throw ex;
		}
	
		LOGGER.info("Successfully initialized plugins");

        pluginManager = pluginmanager;
		
		return pluginmanager;
	}

	public Class<?> getObjectType() {
		return PluginManager.class;
	}

	/**
	 * Spring caches the manager returned by getObject because this is a singleton.
	 */
	public boolean isSingleton() {
		return true;
	}

}
