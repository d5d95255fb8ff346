/*
 * A module permission whose display name falls back to the name when null. equals, hashCode and
 * toString use only the name, so Module.addPermission treats two permissions of the same name as
 * one.
 */
package com.sysavio.workflow.auth;

/**
 * A permission of a workflow module, as auth.xml declares it.
 */
public class Permission
{
	private final String name;
	private final String displayName;

	public Permission( String name, String displayName )
	{
		this.name = name;
		this.displayName = ( displayName != null ) ? displayName : name;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public boolean equals( Object obj )
	{
		return ( obj instanceof Permission ) && name.equals( ( ( Permission ) obj ).name );
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
