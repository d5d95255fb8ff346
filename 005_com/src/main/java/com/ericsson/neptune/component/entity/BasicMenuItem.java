package com.ericsson.neptune.component.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A menu entry of a component: a group (no URL, holding children) or a leaf item that opens a URL or a
 * named location. Roles are never null: setRoles swaps a null for an empty set.
 */
public class BasicMenuItem implements IMenuItem
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String url;
	private String urlLocationName;
	private boolean mergeRequired;
	private HashSet<String> roles = new HashSet<String>();
	private List<IMenuItem> children = new ArrayList<IMenuItem>();

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * @return true for an item that opens a URL or named location, false for a group
	 */
	@Override
	public boolean isLeaf()
	{
		return url != null || urlLocationName != null;
	}

	@Override
	public List<IMenuItem> getChildren()
	{
		return children;
	}

	public void setChildren(List<IMenuItem> children)
	{
		this.children = children == null ? new ArrayList<IMenuItem>() : children;
	}

	@Override
	public String getURL()
	{
		return url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	@Override
	public String getURLLocationName()
	{
		return urlLocationName;
	}

	public void setURLLocationName(String urlLocationName)
	{
		this.urlLocationName = urlLocationName;
	}

	@Override
	public HashSet<String> getRoles()
	{
		return roles;
	}

	public void setRoles(HashSet<String> roles)
	{
		this.roles = roles == null ? new HashSet<String>() : roles;
	}

	@Override
	public boolean isMergeRequired()
	{
		return mergeRequired;
	}

	public void setMergeRequired(boolean mergeRequired)
	{
		this.mergeRequired = mergeRequired;
	}
}
