package com.sysavio.workflow.resourcemanager.mgmt.allocation;

public class DefaultResourceAllocationStrategy implements ResourceAllocationStrategy
{
}
