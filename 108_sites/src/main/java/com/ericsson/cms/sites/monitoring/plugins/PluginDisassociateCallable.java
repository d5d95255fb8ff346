/*
 * Packages a dissociate request as a callable returning null: one plugin id, a status plugin type
 * and a collection of site ids. call() obtains the status plugin manager and passes the three
 * stored values straight to its dissociate method. Nothing is checked here, and exceptions from
 * the manager propagate to the caller.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;

/**
 * This class disassociates a plugin to site associations
 * 
 */
public class PluginDisassociateCallable implements DistributedMasterCallable<Void> {
    String associatedPluginId;
    
    StatusPluginType status;
    
    Collection<Integer> siteIds;
    
    private IStatusPluginManager statusPluginManager;
    
    public PluginDisassociateCallable(String associatedPluginId, StatusPluginType status, Collection<Integer> siteIds) {
        this.associatedPluginId = associatedPluginId;
        this.status = status;
        this.siteIds = siteIds;
    }
    
    @Override
    public Void call() throws Exception {
        statusPluginManager = getStatusPluginManager();
        statusPluginManager.dissociate(associatedPluginId, status, siteIds);
        return null;
    }
    
    /**
     * Injects the manager lazily by name and keeps it for later calls on this instance.
     */
    private IStatusPluginManager getStatusPluginManager() {
        if (statusPluginManager == null) {
            statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        }
        return statusPluginManager;
    }
    
}
