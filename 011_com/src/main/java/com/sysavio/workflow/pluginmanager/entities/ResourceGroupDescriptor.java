package com.sysavio.workflow.pluginmanager.entities;

/**
 * A resource group as declared by the "resourcegroup" extension of a plug-in: its name, the
 * system id of its resource type, access level, functional type, whether the resource manager
 * allocates its resources itself, and an optional allocation strategy class.
 */
public class ResourceGroupDescriptor implements Cloneable
{
	private String pluginId;
	private String extensionId;
	private String name;
	private String systemId;
	private String accessLevel;
	private String functionalType;
	/** null when the plug-in does not say */
	private Boolean isInternallyAcquired;
	private String allocationStrategyClass;
	private transient ClassLoader classLoader;

	public String getPluginId()
	{
		return pluginId;
	}

	public void setPluginId( String pluginId )
	{
		this.pluginId = pluginId;
	}

	public String getExtensionId()
	{
		return extensionId;
	}

	public void setExtensionId( String extensionId )
	{
		this.extensionId = extensionId;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/** @return the system id of the group's resource type */
	public String getSystemId()
	{
		return systemId;
	}

	public void setSystemId( String systemId )
	{
		this.systemId = systemId;
	}

	/** @return the name of the protection key of the group */
	public String getAccessLevel()
	{
		return accessLevel;
	}

	public void setAccessLevel( String accessLevel )
	{
		this.accessLevel = accessLevel;
	}

	public String getFunctionalType()
	{
		return functionalType;
	}

	public void setFunctionalType( String functionalType )
	{
		this.functionalType = functionalType;
	}

	public Boolean getIsInternallyAcquired()
	{
		return isInternallyAcquired;
	}

	public void setIsInternallyAcquired( Boolean isInternallyAcquired )
	{
		this.isInternallyAcquired = isInternallyAcquired;
	}

	public String getAllocationStrategyClass()
	{
		return allocationStrategyClass;
	}

	public void setAllocationStrategyClass( String allocationStrategyClass )
	{
		this.allocationStrategyClass = allocationStrategyClass;
	}

	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	public void setClassLoader( ClassLoader classLoader )
	{
		this.classLoader = classLoader;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		return name + " [" + systemId + ", access " + accessLevel + ", functional type " + functionalType
			+ ", internally acquired " + isInternallyAcquired + "]";
	}
}
