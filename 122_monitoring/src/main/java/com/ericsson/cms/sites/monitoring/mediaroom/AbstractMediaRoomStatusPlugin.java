package com.ericsson.cms.sites.monitoring.mediaroom;

import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

/**
 * This base plugin class reads from a configuration file that contains
 * multiple external status query urls.  It reads and if the title ids 
 * of interest show up in the response, a message is sent onto the
 * JMS queue.
 *
 * @param <S> the kind of Status object used by this Plugin implementation.
 */
public abstract class AbstractMediaRoomStatusPlugin<S> extends MediaRoomStatusPluginBase<S> {

    private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(AbstractMediaRoomStatusPlugin.class));


	/**
	 * Must stay synchronized with _stop so that start and stop cannot interleave on started or
	 * timerMap.
	 */
	@Override
	protected synchronized void _start() {
	    try {
	    	logger.info(getName() + "._start()...");
	    	
	    	// Calling start twice is a no-op; without this check, timers would be started a second
	    	// time.
	    	if (started) {
	    		logger.warn(getName() + " Already started");
	    		return;
	    	}
	    	
	    	// Old configuration and timer entries are cleared so that a restart after _stop does
	    	// not keep stale timers.
	    	this.multiConfiguration.clear();
	    	this.timerMap.clear();
	    	
			ClassLoader loader = getClass().getClassLoader();
			PluginDescriptor desc = getDescriptor();
			
			locateHomeDirectories(loader,desc);
			
			// mkdir makes only the last level and its result is not checked; persistLastUpdateTime
			// later fails quietly if the directory is absent.
			if (!tempDirectory.exists()) {
				tempDirectory.mkdir();
			}
	
			this.configurationManager = new ConfigurationManager<>();
			this.configParser = new MediaRoomConfigurationParser<>();
			this.configMap = this.configurationManager.configure(this.configDirectory, this.configParser);
			this.multiConfiguration = translateConfig(this.configMap);
			startTimers(this.configMap);
		} catch (Exception ex) {
			logger.error("Error Starting new configuration threads", ex);
			stopAllTimers();
			started = false;
			return;
		}
		
		started = true; 
	}
	
}
