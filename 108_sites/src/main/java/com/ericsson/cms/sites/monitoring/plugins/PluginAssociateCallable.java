/*
 * Packages a single associate request (plugin id, plugin type, one site id and whether to start
 * monitoring) as a callable that returns null. The constructor only stores the arguments. call()
 * obtains the status plugin manager and forwards them unchanged, so any exception from the manager
 * propagates to whoever runs the callable.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;

/**
 * This class associates a plugin to a site
 * 
 */
public class PluginAssociateCallable implements DistributedMasterCallable<Void> {
    String pluginId;
    
    Collection<Integer> siteIds;
    
    private IStatusPluginManager statusPluginManager;
    
    private boolean startMonitoring;
    
    private int siteId;
    
    private StatusPluginType statusPluginType;
    
    public PluginAssociateCallable(String pluginId, StatusPluginType statusPluginType, int siteId, boolean startMonitoring) {
        this.pluginId = pluginId;
        this.statusPluginType = statusPluginType;
        this.siteId = siteId;
        this.startMonitoring = startMonitoring;
    }
    
    @Override
    public Void call() throws Exception {
        statusPluginManager = getStatusPluginManager();
        statusPluginManager.associate(pluginId, statusPluginType, siteId, startMonitoring);
        return null;
    }
    
    /**
     * Resolves the manager through injection on first use and keeps it in the field, so later
     * call() runs on the same instance reuse it.
     */
    private IStatusPluginManager getStatusPluginManager() {
        if (statusPluginManager == null) {
            statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        }
        return statusPluginManager;
    }
    
}
