/*
 * Runs a periodic heartbeat for a resource. On each tick it first checks whether the resource
 * belongs to any group that is not internally acquired. If so, it configures the shared
 * ingest-status monitor singleton from the resource and properties and initializes it. It then
 * calls the REST heartbeat and fires a success or failure event. A static cache keeps the last
 * polling frequency applied, so a changed frequency terminates the running monitor before it is
 * re-initialized. Stopping the heartbeat also terminates that monitor for such resources.
 */
package com.ericsson.cms.mediafirst;

import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.ericsson.cms.mediafirst.notification.MediaFirstIngestStatusMonitorManager;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MediaFirstHeartBeatStrategy extends AbstractHeartBeatStrategy implements Runnable
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaFirstHeartBeatStrategy.class));
	
	private static final String MONITOR_NAME = "_monitorName";
	private static final String NOTIFICATION_MSG_UID = "_notificationMessageUID";
    
	protected Runnable getHeartBeatCommand() 
    {
        // The base class runs the returned command, and returning this makes each heartbeat tick
        // call run().
        return this;
    }
	
    private static final String KEY_FREQUENCY = "frequency";
    /**
     * Static, so every instance shares it, and it holds only the last polling frequency applied,
     * under KEY_FREQUENCY.
     */
    private static ConcurrentMap<String, String> localCache = new ConcurrentHashMap<>();
    
	@Override
	public void run()
	{
		Resource hbResource = getResource();
		String hbString = hbResource.getHeartbeatConnectionString();
		String name = hbResource.getName();
		
		// Monitor setup comes before the heartbeat check on every tick, and any exception inside
		// it is logged, so a failed setup never stops the heartbeat itself.
		startMonitor();
		
		checkHeartBeat(hbString, name);
	}
	
	@Override
	public synchronized void stopHeartBeatMonitor()
	{
		super.stopHeartBeatMonitor();
		
		Resource resource = getResource();
		if (isAsyncResource(resource)) {
		    logger.info(String.format("Terminate monitor thread for %s", resource.getName()));
		    MediaFirstIngestStatusMonitorManager.getInstance().terminateMonitor();
		}
	}
	
	private void startMonitor()
	{
		Resource resource = this.getResource();
		// Monitor is needed only for async resources
		if (isAsyncResource(resource)) {
			try 
			{
                MediaFirstIngestStatusMonitorManager monitorMgr = MediaFirstIngestStatusMonitorManager.getInstance();
				String connectionString = resource.getConnectionString();
				
				Map<String, String> params = getConfiguration();
				Long pollingFrequency = MediaFirstProperties.getLongProperty("", "mediafirst.query.title.status.frequency.seconds");
				// A zero value leaves the manager's own polling frequency as it is.
				if (pollingFrequency != 0) {
				    monitorMgr.setPollinqFrequencySeconds(pollingFrequency);
				}
                                    
                if (params.get(MONITOR_NAME) != null) {
                    monitorMgr.setMonitorName(params.get(MONITOR_NAME));
                }
                
                if (params.get(NOTIFICATION_MSG_UID) != null) {
                    monitorMgr.setNotificationMessageUID(params.get(NOTIFICATION_MSG_UID));
                }
				
                monitorMgr.setConnectionString(connectionString);
				monitorMgr.setResourceName(resource.getName());

				String frequencyInCache = localCache.get(KEY_FREQUENCY);
				// Terminate monitor thread if polling freqency reconfigured.
				if (StringUtils.isNotEmpty(frequencyInCache) && !pollingFrequency.equals(Long.valueOf(frequencyInCache))) {
					monitorMgr.terminateMonitor();
					localCache.remove(KEY_FREQUENCY);
					logger.info("MediaFirstIngestStatusMonitor is terminated.");
				}
				monitorMgr.initMonitor();
                // Stored after initMonitor so the next tick compares against the frequency just
                // applied.
                localCache.put(KEY_FREQUENCY, String.valueOf(pollingFrequency));
				logger.debug("MediaFirstIngestStatusMonitor initialization is completed.");
			} 
			catch (Exception e) 
			{
				logger.error("Failed to initailized MediaFirstIngestStatusMonitor", e);
			}
		} else {
			logger.debug(String.format("Synced resource[%s] is coming, ignored it", resource.getConnectionString()));
		}
	}
	

	/**
	 * Check if a resource is asynchronous, i.e. belongs to at least one
	 * resource group that is not internally acquired.
	 */
    	private static boolean isAsyncResource(Resource resource) {
		Set<ResourceGroup> grpSet = resource.getResourceGroups();
		// One group that is not internally acquired is enough, and a resource with no groups
		// counts as synchronous.
		for(ResourceGroup rg : grpSet){
			if(!rg.isInternallyAcquired()){
				return true;
			}
		}
		return false;
    	}
	
    	private void checkHeartBeat(String hbString, String name)
    	{
    		MediaFirstRestClient client = null;
			
			String hbMsg = "HeartBeat for " + name;
			
			try {
				// A new client is built on each tick from the heartbeat connection string, and any
				// exception from construction or heartbeat() becomes a failure event.
				client = new MediaFirstRestClient(hbString, name);
				client.heartbeat();
				fireHeartBeatSuccessEvent(newHBEvent(hbMsg + " is Successful"));
			} catch (Exception e) {
				String hbFailedMsg = hbMsg + " failed";
				logger.error(hbFailedMsg, e);
				fireHeartBeatFailureEvent(newHBEvent(hbFailedMsg));
			}
    	}
	
    	private ResourceHeartBeatEvent newHBEvent(String msg){
		// The event carries this strategy as source together with the current resource.
		return new ResourceHeartBeatEvent(this, getResource(), msg);
	}
}
