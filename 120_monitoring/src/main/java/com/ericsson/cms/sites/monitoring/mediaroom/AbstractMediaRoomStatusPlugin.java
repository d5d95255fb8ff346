/*
 * Starts a status plugin by rebuilding its configuration and its timers from the files in the
 * configuration directory. The method is synchronized, so concurrent start calls run one after
 * another. It first clears the old configurations and timers, then locates the home directories,
 * makes sure the temp directory exists, parses the configuration directory, translates the result
 * and starts one set of timers from it. The started flag becomes true only after every step
 * succeeds.
 */
package com.ericsson.cms.sites.monitoring.mediaroom;

import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

public abstract class AbstractMediaRoomStatusPlugin<S>
    extends
        MediaRoomStatusPluginBase<S>
{
    private static final Logger logger = Logger.getLogger( AbstractMediaRoomStatusPlugin.class.getName() );

    @Override
    protected synchronized void _start()
    {

        try
        {
            logger.info( getName() + "._start()..." );
            // A second start while running returns early and leaves the existing timers and
            // configuration untouched.
            if ( started )
            {
                logger.warn( getName() + " Already started" );
                return;
            }
            // Both maps are cleared before the rebuild so that entries from an earlier run do not
            // survive into the new one.
            multiConfiguration.clear();
            timerMap.clear();
            ClassLoader loader = this.getClass().getClassLoader();
            PluginDescriptor desc = getDescriptor();
            locateHomeDirectories( loader, desc );
            if ( ! tempDirectory.exists() )
            {
                tempDirectory.mkdir();
            }
            configurationManager = new ConfigurationManager<>();
            configParser = new MediaRoomConfigurationParser<>();
            configMap = configurationManager.configure( configDirectory, configParser );
            multiConfiguration = translateConfig( configMap );
            startTimers( configMap );
        }
        catch ( Exception ex )
        {
            logger.error( "Error Starting new configuration threads", ex );
            // On any failure, timers already started by startTimers are stopped and the plugin is
            // marked not started, so a later _start call can retry from scratch.
            stopAllTimers();
            started = false;
            return;
        }
        started = true;

    }

}
