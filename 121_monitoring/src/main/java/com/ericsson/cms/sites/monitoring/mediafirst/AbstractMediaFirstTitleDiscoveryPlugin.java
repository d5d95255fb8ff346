package com.ericsson.cms.sites.monitoring.mediafirst;

import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Base for MediaFirst title discovery plugins; start reloads configuration, publishes it to a
 * shared Hazelcast map and starts the polling timers.
 */
public abstract class AbstractMediaFirstTitleDiscoveryPlugin<S> extends MediaFirstTitleDiscoveryPluginBase<S> {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMediaFirstTitleDiscoveryPlugin.class));
    @Override
    protected synchronized void _start() {
    	try
        {
	        logger.info(getName() + "._start()...");
	        // The method is synchronized, so the flag check and the full reload cannot interleave
	        // with another start call.
	        if (started) {
	            logger.warn(getName() + " Already started");
	            return;
	        }
	
			// delete all old config and timers
			multiConfiguration.clear();
			this.timerMap.clear();
	
			// get the class loader associated with this plugin
			ClassLoader loader = this.getClass().getClassLoader();
	
			// Get the plugin descriptor, this is the plugin metadata
			PluginDescriptor desc = this.getDescriptor();
	
			// get the location of the configuration directories
			locateHomeDirectories(loader, desc);
	
			// check for existence of the temp dir and create it
			if (!tempDirectory.exists()) {
				tempDirectory.mkdir();
			}
	
			// instantiate a configuration manager to get a reference to the configuration mappings
			configurationManager = new ConfigurationManager<>();
			configParser = new MediaFirstConfigurationParser<>();
	
			// importing new configuration from the configuration directory
			configMap = configurationManager.configure(configDirectory, configParser);
	
			multiConfiguration = translateConfig(configMap);
	
			HazelcastInstance hazelcastInstance = hzcs.getInstance();
			// Cleared before putAll so entries from configurations removed since the last start do
			// not stay visible to other cluster members.
			Map<String, Map<String, String>> hazelMap = hazelcastInstance.getMap("mediafirstStatusPluginConfigMap");
			hazelMap.clear();
			hazelMap.putAll(multiConfiguration);
	
			// using instances of the timer task begin query activities
			initializeTimers(configDirectory, configMap);
        } catch (Exception ex) {
			logger.error("Error Starting new configuration threads", ex);
			// Any failure leaves the plugin stopped with no timers running, and a later start call
			// can retry the whole sequence.
			stopAllTimers();
			started = false;
			return;
		}    
        
        // Only set once every step succeeded, because the catch block returns early.
        started = true;
    }
}
