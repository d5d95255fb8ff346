/*
 * Asks the status plugin manager, as a distributed master task, to stop monitoring one plugin for
 * a collection of sites. The constructor stores the plugin id, the site ids and a dissociated
 * flag. call() resolves the manager through InjectionUtil on first use, caches it, forwards all
 * three values to stopMonitoring and returns null.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.Cluster;
import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;

import java.util.Collection;

import org.apache.log4j.Logger;

public class PluginMonitorStopCallable implements DistributedMasterCallable
{
    String pluginId;
    Collection<Integer> siteIds;
    boolean dissociatedFlag;
    private IStatusPluginManager statusPluginManager;
    private static Logger logger = Logger.getLogger(PluginAssociateCallable.class.getName());

    public PluginMonitorStopCallable(String pluginId, Collection<Integer> siteIds, boolean dissociatedFlag) {
        this.pluginId = pluginId;
        this.siteIds = siteIds;
        this.dissociatedFlag = dissociatedFlag;

    }

    @Override
    public Object call() throws Exception
    {
        logger.info("Stop Monitoring started, hopefully on a master!!: " + Cluster.isMaster());
        statusPluginManager = getStatusPluginManager();
        // dissociatedFlag is passed through untouched, so what it changes is decided inside the
        // manager's stopMonitoring.
        statusPluginManager.stopMonitoring(pluginId, siteIds, dissociatedFlag);

        logger.info("Stop Monitoring ended, hopefully on a master!!: " + Cluster.isMaster());
        return null;
    }

    private IStatusPluginManager getStatusPluginManager()
    {
        if (statusPluginManager == null)
            statusPluginManager = (IStatusPluginManager)InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        return statusPluginManager;
    }
}
