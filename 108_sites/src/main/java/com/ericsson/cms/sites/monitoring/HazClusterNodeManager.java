/*
 * Reacts to Hazelcast cluster membership events by logging joins and ignoring attribute changes.
 * When a member leaves, only the node whose cluster service reports it as master reschedules the
 * departed host's distribution and tracking site titles through the DistTimeoutManager singleton.
 * After that, every node reactivates the status plug-in manager, which is looked up lazily and
 * cached in a field.
 */
package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.DistTimeoutManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.neptune.util.InjectionUtil;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.java.plugin.PluginLifecycleException;

/**
 * Listens for members leaving the cluster. When this node is the master, the site titles
 * of the removed member are rescheduled; the status plug-ins are then reactivated.
 */
public class HazClusterNodeManager implements MembershipListener {
    
    private IStatusPluginManager statusPluginManager;

    private static Logger logger = Logger.getLogger(HazClusterNodeManager.class.getName());
    
    /**
     * Resolved once per listener instance, when the field is initialized, so every later removal
     * event asks the same service whether this node is master.
     */
    private IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

    @Override
    public void memberAdded(MembershipEvent membersipEvent) {
	logger.debug("member added: " + membersipEvent.getMember());
    }

    @Override
    public void memberRemoved(MembershipEvent membersipEvent) {
	logger.debug("member removed: " + membersipEvent.getMember());
	// Non-master nodes skip rescheduling and go straight to plug-in reactivation, so the
	// reschedule runs on just one node.
	if (hzcs.isMaster()) {
	    InetSocketAddress address = membersipEvent.getMember().getSocketAddress();
	    // Rescheduling is keyed by the textual IP address of the departed member, not by its port
	    // or member identity.
	    String hostAddress = address.getAddress().getHostAddress();
	    DistTimeoutManager.getInstance().rescheduleDistributionSiteTitles(hostAddress);
	    DistTimeoutManager.getInstance().rescheduleTrackingSiteTitles(hostAddress);
	}
	// Runs on every node, master or not, whenever any member leaves.
	try {
	    IStatusPluginManager manager = this.getStatusPluginManager();
	    if (manager != null) {
		manager.activate();
	    } else {
		logger.warn("Status plug-in manager not available; plug-ins not reactivated");
	    }
	} catch (PluginLifecycleException e) {
	    logger.error("Exception occurred : " + e, e);
	}
    }

    @Override
    public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
    }
    
    /**
     * The lookup is cached only once it succeeds; a null result leaves the field null, so the next
     * call tries the injection again.
     */
    private IStatusPluginManager getStatusPluginManager() {
        if (this.statusPluginManager == null) {
            this.statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
        }
        return this.statusPluginManager;
    }

}
