/*
 * Extends the distribution plugin base with file-backed polling. On start it clears earlier state,
 * locates its home directories and parses the configuration directory with
 * TestPluginConfigurationParser. It then builds display maps for the configurations and starts one
 * timer per configuration. Each timer drives a FileBasedStatusThread whose query service reads a
 * data file named by the endpoint URL. The plugin acts as every thread's listener, and the started
 * flag stops a second start from running.
 */
package com.ericsson.cms.sites.monitoring.distribution.testplugin;

import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.distribution.DistributionStatusPluginBase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

/**
 * The TestDistributionStatusPlugin demonstrates the extension of the DistributionStatusPluginBase class.  
 * 
 *
 */
public class TestDistributionStatusPlugin extends DistributionStatusPluginBase{

	private static final Logger logger =  Logger.getLogger (TestDistributionStatusPlugin.class.getName());

	/**
	 * Outer keys are each configuration's own ID rather than the source map key, so two
	 * configurations sharing an ID leave only the later one; a poll interval of 60000 is shown as
	 * the text "60000".
	 */
	@Override
	protected Map<String, Map<String, String>> translateConfig(	Map<String, IStatusPluginConfiguration> sourceMap) {
		
		 Map<String,Map<String, String>> translatedMap = new HashMap<String, Map<String, String>>();
		 
		 //for any property that you would like to display. using a map of String key and string value properties
		 for(String key : sourceMap.keySet()){
			 IStatusPluginConfiguration config = sourceMap.get(key);
			 Map<String, String> configProperties = new HashMap<String, String>();
			 configProperties.put("Display Name", config.getConfigurationDisplayName());
			 configProperties.put("Configuration ID", config.getConfigurationId());
			 configProperties.put("Asset Status Data File", config.getEndpointUrl());
			 configProperties.put("Polling Interval", Long.toString(config.getPollInterval()));
			 translatedMap.put(config.getConfigurationId(), configProperties);
		 }
		 
		return translatedMap;
	}

	@Override
	protected synchronized void _start(){
		try { 
			logger.info("In TestDistributionStatusPlugin._start()...");
			if (started) {
				logger.warn("In TestDistributionStatusPlugin Already started");
				return;
			}

			multiConfiguration.clear();
			timerMap.clear();
			ClassLoader loader = getClass().getClassLoader();
			PluginDescriptor desc = getDescriptor();
			//locate the config, temp and other home directories of the plugin
			locateHomeDirectories(loader, desc);
			// Runs after locateHomeDirectories, which sets the directories this step and the
			// configuration step read.
			if (!tempDirectory.exists())
				tempDirectory.mkdir();
			configurationManager = new ConfigurationManager<>();
			configParser = new TestPluginConfigurationParser<>();
			// configMap must be filled before translateConfig and startTimers, because both of
			// them read it.
			configMap = configurationManager.configure(configDirectory, configParser);
			multiConfiguration =translateConfig(configMap);
			
			startTimers(configMap);

		} catch (Exception ex) {
			// A setup failure stops any timers already started and leaves started false, so a
			// later call to _start begins again from cleared maps.
			logger.error("Error Starting new configuration threads", ex);
			stopAllTimers();
			started = false;
			return;
		}
		started = true;		
	}

	@Override
	protected synchronized void startTimers(Map<String, IStatusPluginConfiguration> selectedConfigMap) {
		for (String key : selectedConfigMap.keySet()){
			IStatusPluginConfiguration config = selectedConfigMap.get(key);
			//FileBasedStatusThread is specific for this demo plugin
			IStatusQueryThread thread = new FileBasedStatusThread();
			thread.setId(key); //unique id per config ID
			// The endpoint URL is taken as a file name under configDirectory, so "assets.csv"
			// becomes configDirectory/assets.csv.
			File csvDataFile = new File(configDirectory, config.getEndpointUrl());
			IStatusQueryServiceFacade queryService = new FileBasedQueryServiceFacade(csvDataFile);
			thread.setListener(this);
			thread.setQueryService(queryService);
			//start up the timer(thread) based on the configured poll interval
			SingleTaskTimer<IStatusQueryThread> timer = new SingleTaskTimer<IStatusQueryThread>(config.getPollInterval(), thread);
			timer.start();
			timerMap.put(key, timer);
			logger.info(String.format("Started Thread: %s for configuration ID: %s%n", thread.getId(),key));
		}
	}
	
	

}
