/*
 * Carries one request to dissociate a status plugin from a set of sites as a distributed master
 * task. The constructor stores the plugin id, the status plugin type and the site ids, and call()
 * forwards them to the status plugin manager's dissociate method. The manager is injected by name
 * on first use and cached in the instance, and call() returns null.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.Cluster;
import com.ericsson.cms.neptune.cluster.task.DistributedMasterCallable;

import java.util.Collection;

import org.apache.log4j.Logger;

public class PluginDisassociateCallable implements DistributedMasterCallable
{
    String associatedPluginId;
    StatusPluginType status;
    Collection<Integer> siteIds;
    private IStatusPluginManager statusPluginManager;
    private static Logger logger = Logger.getLogger(PluginDisassociateCallable.class.getName());

    public PluginDisassociateCallable(String associatedPluginId, StatusPluginType status, Collection<Integer> siteIds) {
        this.associatedPluginId = associatedPluginId;
        this.status = status;
        this.siteIds = siteIds;

    }

    @Override
    public Object call() throws Exception
    {
        logger.info("Disassociate started, hopefully on a master!!: " + Cluster.isMaster());
        statusPluginManager = getStatusPluginManager();
        // Any exception from dissociate propagates out of call(), and the closing log line is then
        // not written.
        statusPluginManager.dissociate(associatedPluginId, status, siteIds);

        logger.info("Disassociate ended, hopefully on a master!!: " + Cluster.isMaster());
        return null;
    }

    private IStatusPluginManager getStatusPluginManager()
    {
        if (statusPluginManager == null)
            statusPluginManager = (IStatusPluginManager)InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        return statusPluginManager;
    }
}
