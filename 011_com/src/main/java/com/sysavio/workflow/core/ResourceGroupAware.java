package com.sysavio.workflow.core;

/**
 * A template node bound to a resource group; the template reader sets the group's id from the
 * node's <code>resource-group</code> element.
 */
public interface ResourceGroupAware {

	Long getResourceGroupID();

	void setResourceGroupID(Long resourceGroupID);
}
