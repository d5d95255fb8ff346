package com.sysavio.workflow.resourcemanager.dataaccess;

public interface ResourceGroupDAI
{
}
