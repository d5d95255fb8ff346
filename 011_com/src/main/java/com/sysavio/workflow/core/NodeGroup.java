package com.sysavio.workflow.core;

import org.jbpm.graph.def.SuperState;

/**
 * A super state whose nodes all run on one resource of the group's resource group: a node inside
 * it requests and allocates its resource through the group.
 */
public class NodeGroup extends SuperState implements ResourceGroupAware {

	private static final long serialVersionUID = 1L;

	private Long resourceGroupID;

	public NodeGroup() {
	}

	public Long getResourceGroupID() {
		return resourceGroupID;
	}

	public void setResourceGroupID(Long resourceGroupID) {
		this.resourceGroupID = resourceGroupID;
	}
}
