package com.ericsson.cms.util;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.config.ConfigBuilder;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.IMap;
import com.hazelcast.core.ISet;

/**
 * The work-order sync listeners' view of the workflow cluster (the workflow servers' Hazelcast
 * cluster): the map of pending work-order events by create id, and per node the set of the create
 * ids it saved, so that the events a node leaves behind can be found.
 */
public class WorkOrderSyncClusterClient {

	private static final String EVENT_MAP = "workorder-sync-events";

	private static final String NODE_EVENT_IDS = "workorder-sync-node-";

	private static WorkOrderSyncClusterClient instance;

	private final IClusterService cluster;

	private WorkOrderSyncClusterClient(IClusterService cluster) {
		this.cluster = cluster;
	}

	public static synchronized WorkOrderSyncClusterClient getInstance() {
		if (instance == null) {
			// the workflow cluster's settings of this installation (<product dir>/conf/workflow/cluster.properties)
			String productDir = System.getProperty("com.sysavio.cms.product.dir");
			instance = new WorkOrderSyncClusterClient(Cluster.getService(productDir == null ? ConfigBuilder.CLUSTER_WORKFLOW
				: productDir + "/conf/workflow/cluster.properties"));
		}
		return instance;
	}

	/** The id of this workflow server in the cluster. */
	public String getNodeId() {
		return cluster.getInstance().getCluster().getLocalMember().getUuid();
	}

	/** Pending work-order events (their JSON form) by create id. */
	public IMap<String, String> getEventMap() {
		return cluster.getInstance().getMap(EVENT_MAP);
	}

	/** The create ids of the events the node saved. */
	public ISet<String> getNodeEventIds(String nodeId) {
		return cluster.getInstance().getSet(NODE_EVENT_IDS + nodeId);
	}

	/** The id of the member owning the partition of the key. */
	public String getOwnerId(String key) {
		return cluster.getPartition(key).getOwner().getUuid();
	}
}
