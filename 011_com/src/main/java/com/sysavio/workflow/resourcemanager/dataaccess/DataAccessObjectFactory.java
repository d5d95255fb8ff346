package com.sysavio.workflow.resourcemanager.dataaccess;

public abstract class DataAccessObjectFactory
{
}
