/*
 * Starts the test deployment status plugin. It clears its configuration and timer maps, locates
 * its home directories, parses the configurations in the configuration directory and starts one
 * polling timer per configuration. Each timer drives a FileBasedStatusThread whose query service
 * reads a CSV file resolved against the configuration directory, with the plugin registered as the
 * listener. Both methods are synchronized, so a start and timer creation cannot interleave on one
 * plugin.
 */
package com.ericsson.cms.sites.monitoring.deployment.testplugin;

import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.deployment.DeploymentStatusPluginBase;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

public class TestDeploymentStatusPlugin extends DeploymentStatusPluginBase {

	private static final Logger logger = Logger.getLogger(TestDeploymentStatusPlugin.class.getName());

	@Override
	protected synchronized void _start() {
		try {
			logger.info("In TestDeploymentStatusPlugin._start()...");
			// started is set only at the end of a start that fully succeeds, so later calls after
			// success return here.
			if (started) {
				logger.warn("TestDeploymentStatusPlugin Already started");
				return;
			}
			// initialize the timer config/timer map
			multiConfiguration.clear();
			timerMap.clear();
			ClassLoader loader = this.getClass().getClassLoader();
			PluginDescriptor desc = this.getDescriptor();
			locateHomeDirectories(loader, desc); // Find the home directory
			if (!tempDirectory.exists()) {
				tempDirectory.mkdir();
			}
			configurationManager = new ConfigurationManager<IStatusPluginConfiguration>();
			configParser = new TestPluginConfigurationParser<IStatusPluginConfiguration>();
			configMap = configurationManager.configure(configDirectory,
					configParser);
			multiConfiguration = translateConfig(configMap);
			startTimers(configMap);
		} catch (Exception ex) {
			// Timers that startTimers already began are stopped and started stays false, so a
			// later call can try again.
			logger.error("Error Starting new configuration threads", ex);
			this.stopAllTimers();
			started = false;
			return;
		}
		started = true;
	}

	@Override
	protected synchronized void  startTimers(Map <String, IStatusPluginConfiguration> selectedConfigMap ){
	   for( String key : selectedConfigMap.keySet() ){
	      IStatusPluginConfiguration config = selectedConfigMap.get(key);
		   IStatusQueryThread       thread   = new FileBasedStatusThread();
		   thread.setId(key);
		   // The endpoint URL is taken as a file path relative to the configuration directory,
		   // e.g. "status.csv" becomes configDirectory/status.csv.
		   File csvDataFile = new File(this.configDirectory, config.getEndpointUrl());
          IStatusQueryServiceFacade queryService = new FileBasedQueryServiceFacade(csvDataFile);
         thread.setListener(this);
         thread.setQueryService(queryService);
         SingleTaskTimer<IStatusQueryThread> timer = new SingleTaskTimer<IStatusQueryThread>(config.getPollInterval(),thread);
         timer.start();
         // The timer is stored under the same key as its configuration and thread id.
         timerMap.put(key, timer);
         logger.info(String.format("Started Thread: %s for configuration ID: %s%n",thread.getId(),key));
	   }
	   return;
	}
}
