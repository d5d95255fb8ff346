/*
 * Hooks this node into Hazelcast cluster membership events at container startup, after the named
 * content management service is active. The constructor fetches the shared Hazelcast instance from
 * the cluster service, and the post-construct step registers a HazClusterNodeManager as its
 * membership listener.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.sites.monitoring.HazClusterNodeManager;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * @desc Registers a Hazelcast cluster membership listener on startup
 */

@Singleton (name = HazelcastMemberListernerInitService.OBJECT_NAME)
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Startup
public class HazelcastMemberListernerInitService {

	// Package-visible so the @Singleton annotation above can use it as the bean name.
	static final String OBJECT_NAME = "Sites:service=com.ericsson.cms.sites.core.HazelcastMemberListernerInitService";
	private static final Logger logger = Logger.getLogger(HazelcastMemberListernerInitService.class);
	private HazelcastInstance haz;

	public HazelcastMemberListernerInitService() {
		haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();		
	}

	@PostConstruct
	public void start() {
		logger.info("start up Hazelcast membership listener.");
		haz.getCluster().addMembershipListener(new HazClusterNodeManager());
	}

}
