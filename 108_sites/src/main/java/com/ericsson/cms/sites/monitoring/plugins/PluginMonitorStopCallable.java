/*
 * Packages a stop-monitoring request for one plugin id across a collection of site ids as a
 * callable returning null, together with a flag. call() resolves the status plugin manager and
 * forwards all three stored values to stopMonitoring, letting its exceptions propagate.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;

/**
 * This class stops monitoring a plugin for the given sites
 * 
 */
public class PluginMonitorStopCallable implements DistributedMasterCallable<Void> {
    String pluginId;
    
    Collection<Integer> siteIds;
    
    /**
     * This class does not interpret the flag; it only hands it to the manager's stopMonitoring.
     */
    boolean dissociatedFlag;
    
    private IStatusPluginManager statusPluginManager;
    
    public PluginMonitorStopCallable(String pluginId, Collection<Integer> siteIds, boolean dissociatedFlag) {
        this.pluginId = pluginId;
        this.siteIds = siteIds;
        this.dissociatedFlag = dissociatedFlag;
    }
    
    @Override
    public Void call() throws Exception {
        statusPluginManager = getStatusPluginManager();
        statusPluginManager.stopMonitoring(pluginId, siteIds, dissociatedFlag);
        return null;
    }
    
    private IStatusPluginManager getStatusPluginManager() {
        if (statusPluginManager == null) {
            statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        }
        return statusPluginManager;
    }
    
}
