/*
 * Holds a module's name, its display name, which falls back to the name when null, and its
 * permissions. Equality and hash code use only the name, which is how the readers' sets drop
 * repeated modules.
 */
package com.sysavio.workflow.auth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A workflow module and its permissions, as auth.xml declares them.
 */
public class Module
{
	private final String name;
	private final String displayName;
	private final List<Permission> permissions = new ArrayList<Permission>();

	public Module( String name, String displayName )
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

	public Collection<Permission> getPermissions()
	{
		return permissions;
	}

	void addPermission( Permission permission )
	{
		// Permission equality is by name only, so a second permission with the same name is
		// ignored, and the first one's display name is kept.
		if( !permissions.contains( permission ) )
		{
			permissions.add( permission );
		}
	}

	@Override
	public boolean equals( Object obj )
	{
		return ( obj instanceof Module ) && name.equals( ( ( Module ) obj ).name );
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name + permissions;
	}
}
