package com.sysavio.workflow.resourcemanager.dataaccess;

/**
 * Gives the data access objects of the resource manager.
 */
public abstract class DataAccessObjectFactory
{
	public abstract ResourceDAI getResourceDAO();

	public abstract ResourceGroupDAI getResourceGroupDAO();

	public abstract ResourceTypeDAI getResourceTypeDAO();
}
