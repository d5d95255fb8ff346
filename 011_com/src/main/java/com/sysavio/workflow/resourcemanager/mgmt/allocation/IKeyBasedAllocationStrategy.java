package com.sysavio.workflow.resourcemanager.mgmt.allocation;

public interface IKeyBasedAllocationStrategy extends ResourceAllocationStrategy
{
}
