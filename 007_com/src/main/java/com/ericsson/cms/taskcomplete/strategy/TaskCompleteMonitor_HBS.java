/*
 * Runs as a heartbeat command that configures and starts the title-delete task-complete monitor
 * for one resource. The strategy hands itself to the heartbeat as its command, so each beat calls
 * run(). run() first drops resources whose resource groups are all internally acquired. Otherwise
 * it copies optional settings from the strategy configuration into the singleton monitoring
 * manager, sets the resource's connection string and name, and calls initMonitor. Any exception in
 * these steps is logged and not rethrown.
 */
package com.ericsson.cms.taskcomplete.strategy;

import com.ericsson.cms.taskcomplete.monitor.manager.TitleDeleteTaskCompleteMonitoringManager;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Heart beat strategy for title delete task completed monitoring
 * 
 */
public class TaskCompleteMonitor_HBS extends AbstractHeartBeatStrategy implements Runnable
{
    private static final Logger logger = Logger.getLogger(TaskCompleteMonitor_HBS.class);
    
    /**
     * Configuration keys for getConfiguration(). Each one is applied only when present, so a
     * missing key leaves the manager's current value unchanged.
     */
    private static final String TASK_COMPLETE_POLLING_FREQUENCY = "_taskCompletePollingFrequency";
    private static final String MONITOR_NAME                    = "_monitorName";
    private static final String NOTIFICATION_MSG_UID            = "_notificationMessageUID";
    
    @Override
    protected Runnable getHeartBeatCommand() {
        return this;
    }

    @Override
    public void run() {
    	
    	Resource resource = getResource();
    	
    	if(!isAsyncResource(resource)) {
    		logger.debug(String.format("Synced resource[%s] is coming, ignored it", resource.getConnectionString()));
    		return;
    	}
    	
    	try {
    	    
    	    TitleDeleteTaskCompleteMonitoringManager taskCompleteMonitorMgr = TitleDeleteTaskCompleteMonitoringManager.getInstance();
    	    
    	    String connectionString = resource.getConnectionString();
    	    
    	    Map<String, String> params = getConfiguration();
    	    
    	    // resetting polling frequency
    	    if(params.get(TASK_COMPLETE_POLLING_FREQUENCY) != null) {
    	    	// A non-numeric value makes Long.valueOf throw NumberFormatException. The catch
    	    	// below then logs it, and the later setters and initMonitor are skipped for this
    	    	// beat.
    	    	taskCompleteMonitorMgr.setPollinqFrequencySeconds(Long.valueOf(params.get(TASK_COMPLETE_POLLING_FREQUENCY)));
    	    }
    	    
    	    // initialzie monitor name
    	    if(params.get(MONITOR_NAME) != null) {
    	    	taskCompleteMonitorMgr.setMonitorName((params.get(MONITOR_NAME)));
    	    }
    	    
    	    // initialize notification message uid
    	    if(params.get(NOTIFICATION_MSG_UID) != null) {
    	    	taskCompleteMonitorMgr.setNotificationMessageUID(params.get(NOTIFICATION_MSG_UID));
    	    }
    	    
    	    // These values are set on every accepted beat, after the optional settings and before
    	    // initMonitor.
    	    taskCompleteMonitorMgr.setConnectionString(connectionString);
    	    
    	    taskCompleteMonitorMgr.setResourceName(resource.getName());
    	      	    
    	    logger.debug("TaskCompleteMonitor initialization started...");
    	    
    	    taskCompleteMonitorMgr.initMonitor();
    	    
    	    logger.debug("TaskCompleteMonitor initialization success");
    	    
    	}
    	catch(Exception e) {
    	    // The exception is swallowed here, so a failed initialization never propagates out of
    	    // run().
    	    logger.error("Failed to initailized TaskCompleteMonitor", e);
    	}
    	
    }
    
    /**
     * Returns true as soon as one group is not internally acquired, and false for an empty set.
     * For example, groups {internal, external} give true, and {internal} gives false.
     */
    private static boolean isAsyncResource(Resource resource) {
    	
        Set<ResourceGroup> grpSet = resource.getResourceGroups();
        for(ResourceGroup rg : grpSet) {
            if(!rg.isInternallyAcquired()) {
                return true;
            }
        }
        return false;
    }
}
