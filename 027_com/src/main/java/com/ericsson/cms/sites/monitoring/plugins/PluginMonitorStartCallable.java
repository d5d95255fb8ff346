/*
 * Asks the status plugin manager, as a distributed master task, to start monitoring one plugin for
 * a collection of sites. The constructor stores the plugin id and the site ids. call() resolves
 * the manager through InjectionUtil on first use, caches it, forwards both values to
 * startMonitoring and returns null.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.Cluster;
import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;

import java.util.Collection;

import org.apache.log4j.Logger;

public class PluginMonitorStartCallable implements DistributedMasterCallable
{
    String pluginId;
    Collection<Integer> siteIds;
    private IStatusPluginManager statusPluginManager;
    private static Logger logger = Logger.getLogger(PluginAssociateCallable.class.getName());

    public PluginMonitorStartCallable(String pluginId, Collection<Integer> siteIds) {
        this.pluginId = pluginId;
        this.siteIds = siteIds;

    }

    @Override
    public Object call() throws Exception
    {
        logger.info("Start Monitoring started, hopefully on a master!!: " + Cluster.isMaster());
        statusPluginManager = getStatusPluginManager();
        // An exception from startMonitoring propagates to whoever runs call(), and the end log
        // line is skipped.
        statusPluginManager.startMonitoring(pluginId, siteIds);

        logger.info("Start Monitoring ended, hopefully on a master!!: " + Cluster.isMaster());
        return null;
    }

    private IStatusPluginManager getStatusPluginManager()
    {
        if (statusPluginManager == null)
            statusPluginManager = (IStatusPluginManager)InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        return statusPluginManager;
    }
}
