package com.sysavio.workflow.core;

import org.jbpm.graph.node.TaskNode;

/**
 * A task node done by a person of the node's resource group: the token waits at it until a task
 * complete message ends its task instance.
 */
public class ManualTaskNode extends TaskNode implements ResourceGroupAware {

	private static final long serialVersionUID = 1L;

	private Long resourceGroupID;

	public ManualTaskNode() {
	}

	public Long getResourceGroupID() {
		return resourceGroupID;
	}

	public void setResourceGroupID(Long resourceGroupID) {
		this.resourceGroupID = resourceGroupID;
	}
}
