package com.sysavio.workflow.resourcemanager.mgmt.allocation;

public interface ResourceAllocationStrategy
{
}
