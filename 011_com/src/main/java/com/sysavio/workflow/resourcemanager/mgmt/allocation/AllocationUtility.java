package com.sysavio.workflow.resourcemanager.mgmt.allocation;

public class AllocationUtility
{
}
