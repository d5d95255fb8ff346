/*
 * Carries one request to associate a status plugin with one site so that it can run as a
 * distributed master task. The constructor stores the plugin id, the plugin type, the site id and
 * the start-monitoring flag, and call() passes them unchanged to the status plugin manager's
 * associate method. The manager is found through InjectionUtil the first time it is needed and is
 * then kept in the instance. call() returns null, so the caller learns only whether it completed
 * or threw.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.Cluster;
import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;

import java.util.Collection;

import org.apache.log4j.Logger;


public class PluginAssociateCallable implements DistributedMasterCallable
{
    String pluginId;
    Collection<Integer> siteIds;
    private IStatusPluginManager statusPluginManager;
    private boolean startMonitoring;
    private int siteId;
    private StatusPluginType statusPluginType;
    private static Logger logger = Logger.getLogger(PluginAssociateCallable.class.getName());

    public PluginAssociateCallable(String pluginId, StatusPluginType statusPluginType, int siteId, boolean startMonitoring) {
        this.pluginId = pluginId;
        this.statusPluginType = statusPluginType;
        this.siteId = siteId;
        this.startMonitoring = startMonitoring;

    }

    @Override
    public Object call() throws Exception
    {
        // Cluster.isMaster() is logged before and after the work, so the log shows which role the
        // executing node had.
        logger.info("Start Associate - Monitoring started, hopefully on a master!!: " + Cluster.isMaster());
        statusPluginManager = getStatusPluginManager();
        statusPluginManager.associate(pluginId, statusPluginType, siteId, startMonitoring);

        logger.info("Start Associate - Monitoring ended, hopefully on a master!!: " + Cluster.isMaster());
        return null;
    }

    private IStatusPluginManager getStatusPluginManager()
    {
        if (statusPluginManager == null)
            statusPluginManager = (IStatusPluginManager)InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        return statusPluginManager;
    }
}
