/*
 * Reacts to Hazelcast cluster membership events. A member joining is only logged. When a member
 * leaves and Cluster.isMaster() holds, the departed member's distribution and tracking site titles
 * are rescheduled by its host address, and then the status plug-ins are reactivated.
 */
package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.sites.core.DistTimeoutManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginManager;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.workflow.core.service.Cluster;

import java.util.List;

import org.apache.log4j.Logger;
import org.java.plugin.PluginLifecycleException;

public class HazClusterNodeManager implements MembershipListener {

	StatusPluginManager statusPluginManager;
	
	private HazelcastInstance haz;
	
    private List<DistributionSiteTitle> dstSiteTitleListHaz;
    
    private static Logger logger = Logger.getLogger(HazClusterNodeManager.class.getName());
    
    /**
     * Stores the status plug-in manager that memberRemoved reactivates after each departure.
     */
    public HazClusterNodeManager(StatusPluginManager statusPluginManager) {
		this.statusPluginManager = statusPluginManager;
    }

    @Override
    public void memberAdded(MembershipEvent membersipEvent) {
        logger.debug("member added: " + membersipEvent.getMember());
    }

    @Override
    public void memberRemoved(MembershipEvent membersipEvent) {
        logger.debug("member removed: " + membersipEvent.getMember());
        
        // Both reschedule calls identify the departed member by the IP address string of its
        // socket address. Distribution titles are rescheduled before tracking titles. Nodes for
        // which isMaster() is false skip straight to plug-in reactivation.
        if (Cluster.isMaster()) {
        	DistTimeoutManager.getInstance().rescheduleDistSiteTitles(membersipEvent.getMember().getInetSocketAddress().getAddress().getHostAddress());
        	DistTimeoutManager.getInstance().rescheduleTrackingSiteTitles(membersipEvent.getMember().getInetSocketAddress().getAddress().getHostAddress());
        }       
        // Reactivation runs on every departure, whether or not this node is master. A lifecycle
        // failure is logged and swallowed, so the membership callback returns normally.
        try {
        	// Reactivate the status plug-ins after a member has left
			statusPluginManager.activate();
		} catch (PluginLifecycleException e) {
			logger.error("Exception occurred : " + e, e);
		}


    }
}
