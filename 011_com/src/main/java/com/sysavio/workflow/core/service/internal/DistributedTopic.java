package com.sysavio.workflow.core.service.internal;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.sysavio.workflow.core.service.Cluster;
import com.sysavio.workflow.core.service.Service;

/**
 * A named cluster topic registered as a workflow {@link Service}. Unless a cluster service was set
 * before {@link #start()}, the topic is opened on the server's own cluster ({@link Cluster}).
 */
public class DistributedTopic<M> extends com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic<M>
		implements Service {

	private boolean clusterServiceSet;

	public DistributedTopic(String name) {
		super(name);
	}

	@Override
	public void setClusterService(IClusterService clusterService) {
		super.setClusterService(clusterService);
		clusterServiceSet = clusterService != null;
	}

	@Override
	public void start() {
		if (!clusterServiceSet) {
			setClusterService(Cluster.getService());
		}
		super.start();
	}
}
