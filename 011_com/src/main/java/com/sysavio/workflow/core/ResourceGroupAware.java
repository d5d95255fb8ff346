package com.sysavio.workflow.core;

/**
 * A template node bound to a resource group.
 */
public interface ResourceGroupAware {

	Long getResourceGroupID();
}
