package com.sysavio.workflow.resourcemanager;

public interface IAllocationKeyService
{
}
