/*
 * Packages a start-monitoring request for one plugin id across a collection of site ids as a
 * callable returning null. call() looks up the status plugin manager and forwards both stored
 * values to its startMonitoring method.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;

/**
 * This class starts monitoring a plugin for the given sites
 * 
 */
public class PluginMonitorStartCallable implements DistributedMasterCallable<Void> {
    String pluginId;
    
    Collection<Integer> siteIds;
    
    private IStatusPluginManager statusPluginManager;
    
    public PluginMonitorStartCallable(String pluginId, Collection<Integer> siteIds) {
        this.pluginId = pluginId;
        this.siteIds = siteIds;
    }
    
    @Override
    public Void call() throws Exception {
        statusPluginManager = getStatusPluginManager();
        statusPluginManager.startMonitoring(pluginId, siteIds);
        return null;
    }
    
    /**
     * The first call injects the local manager by name; later calls return the cached field.
     */
    private IStatusPluginManager getStatusPluginManager() {
        if (statusPluginManager == null) {
            statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        }
        return statusPluginManager;
    }
    
}
