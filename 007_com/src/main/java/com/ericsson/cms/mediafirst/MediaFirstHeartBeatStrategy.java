/*
 * Heartbeat task that the resource manager schedules for a MediaFirst resource.
 * getHeartBeatCommand hands back this object, so each scheduled execution calls run. Each run
 * first configures and initializes the shared ingest-status monitor singleton, but only for a
 * resource with at least one group that is not internally acquired. It then calls the REST
 * client's heartbeat and reports success or failure as a heartbeat event on the same resource.
 * Errors during monitor setup are logged and swallowed, so they never stop the heartbeat check
 * that follows.
 */
package com.ericsson.cms.mediafirst;

import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusCacheManager;
import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusMonitorManager;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * MediaFirst heartbeat check against resource manager
 */
public class MediaFirstHeartBeatStrategy extends AbstractHeartBeatStrategy implements Runnable
{
    private static final Logger logger = Logger.getLogger(MediaFirstHeartBeatStrategy.class);

    /**
     * Configuration keys read in startMonitor; when a key is absent, the monitor keeps its current
     * setting for that value.
     */
    private static final String TITLE_STATUS_POLLING_FREQUENCY = "_titleStatusPollingFrequency";

    private static final String MONITOR_NAME = "_monitorName";

    private static final String NOTIFICATION_MSG_UID = "_notificationMessageUID";

    @Override
    protected Runnable getHeartBeatCommand()
    {
        // The strategy is itself the scheduled command, so run is what each heartbeat tick
        // executes.
        return this;
    }

    @Override
    public void run()
    {
        Resource hbResource = getResource();
        String connectionString = hbResource.getHeartbeatConnectionString();
        String name = hbResource.getName();

        startMonitor();

        checkHeartBeat(connectionString, name);
    }

    private void startMonitor()
    {
        Resource resource = getResource();

        // Only check MediaFirstIngestStatusMonitor for async resource
        if (!isAsyncResource(resource))
        {
            logger.debug(String.format("Synced resource[%s] is coming, ignored it", resource.getConnectionString()));
            return;
        }

        try
        {
            MediaFirstIngestStatusMonitorManager monitorMgr = MediaFirstIngestStatusMonitorManager.getInstance();
            String connectionString = resource.getConnectionString();

            // A fresh cache manager is installed as the monitor's task registry on every run,
            // before the other settings are applied.
            monitorMgr.setTaskRegistry(new MediaFirstIngestStatusCacheManager());

            Map<String, String> configrations = getConfiguration();

            if (configrations.get(TITLE_STATUS_POLLING_FREQUENCY) != null)
            {
                // A value that is not a whole number makes Long.valueOf throw
                // NumberFormatException; the catch below logs it, and initMonitor is skipped for
                // this run.
                monitorMgr.setPollinqFrequencySeconds(Long.valueOf(configrations.get(TITLE_STATUS_POLLING_FREQUENCY)));
            }

            if (configrations.get(MONITOR_NAME) != null)
            {
                monitorMgr.setMonitorName(configrations.get(MONITOR_NAME));
            }

            if (configrations.get(NOTIFICATION_MSG_UID) != null)
            {
                monitorMgr.setNotificationMessageUID(configrations.get(NOTIFICATION_MSG_UID));
            }

            monitorMgr.setConnectionString(connectionString);

            logger.debug("MediaFirstIngestStatusMonitor initialization started...");
            // Called on every heartbeat run of an async resource, after all of the settings above
            // have been applied.
            monitorMgr.initMonitor();
            logger.debug("MediaFirstIngestStatusMonitor initialization success");
        }
        catch (Exception e)
        {
            logger.error("Failed to initailized MediaFirstIngestStatusMonitor", e);
        }
    }

    // A resource is async if any of its groups is not internally acquired
    private static boolean isAsyncResource(Resource resource)
    {
        // A resource with no groups keeps this false and is handled as synced, so no monitor is
        // started for it.
        boolean isAsync = false;
        Set<ResourceGroup> grpSet = resource.getResourceGroups();
        for (ResourceGroup rg : grpSet)
        {
            if (!rg.isInternallyAcquired())
            {
                isAsync = true;
                break;
            }
        }

        return isAsync;
    }

    //check if the resource is available via the MediaFirst REST client
    private void checkHeartBeat(String connectionString, String name)
    {
        MediaFirstRestClient client = null;
        String hbMsg = "HeartBeat for " + name;
        try
        {
            // A new client is built for each check from the heartbeat connection string and the
            // resource name; an exception from construction or from heartbeat counts as a failed
            // heartbeat.
            client = new MediaFirstRestClient(connectionString, name);
            client.heartbeat();
            fireHeartBeatSuccessEvent(newHBEvent(hbMsg + " is Successful"));
        }
        catch (Exception e)
        {
            String hbFailedMsg = hbMsg + " failed";
            logger.error(hbFailedMsg, e);
            fireHeartBeatFailureEvent(newHBEvent(hbFailedMsg));
        }
    }
    
    private ResourceHeartBeatEvent newHBEvent(String msg)
    {
        // Each event carries this strategy as its source, along with the current resource.
        return new ResourceHeartBeatEvent(this, getResource(), msg);
    }
}
