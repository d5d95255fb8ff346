package com.sysavio.workflow.core.service;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

import java.net.InetSocketAddress;

/**
 * The workflow side's view of the Hazelcast cluster this server is a member of: the cluster
 * service that {@link com.ericsson.cms.neptune.cluster.Cluster} keeps for the product's cluster
 * configuration file ({@link ClusterConstant#CLUSTER_CONFIG_PATH}), created and started on first
 * use.
 */
public final class Cluster {

	private Cluster() {
	}

	/**
	 * @return the started cluster service of the product's cluster configuration
	 */
	public static IClusterService getService() {
		return com.ericsson.cms.neptune.cluster.Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	}

	/**
	 * @return true if this member is the cluster's master (its oldest member)
	 */
	public static boolean isMaster() {
		return getService().isMaster();
	}

	/**
	 * @return the socket address of this member
	 */
	public static InetSocketAddress localAddress() {
		return getService().getLocalMember().getSocketAddress();
	}

	/**
	 * @return true if the address is this member's own address
	 */
	public static boolean isLocalMemberAddress(InetSocketAddress address) {
		return getService().isLocalMember(address);
	}
}
