/*
 * Serializable portlet description with an id, display name, URL, optional named location and role
 * set; both constructors and setRoles turn a null role input into an empty set.
 */
package com.ericsson.neptune.component.entity;

import java.util.Arrays;
import java.util.HashSet;

public class BasicPortlet implements IPortlet
{

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = 3480838306085345613L;

	private String id;
	private String displayName;
	private String url;
	private String urlLocationName;
	private HashSet<String> roles;

	public BasicPortlet()
	{
		this(null, null, null, null);
	}

	public BasicPortlet(String id, String displayName, String url, String[] roles)
	{
		this.id = id;
		this.displayName = displayName;
		this.url = url;
		// The named location always starts unset and is given afterwards through
		// setURLLocationName.
		this.urlLocationName = null;
		// A null array yields an empty set; otherwise duplicates collapse, so roles {"a","a","b"}
		// become a set of two.
		if (roles == null)
		{
			this.setRoles(null);
		}
		else
		{
			this.setRoles(new HashSet<String>(Arrays.asList(roles)));
		}
	}

	@Override
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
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

	/**
	 * Returns the live set, so a caller's changes alter this portlet's roles.
	 */
	@Override
	public HashSet<String> getRoles()
	{
		return roles;
	}

	public void setRoles(HashSet<String> roles)
	{
		if (roles == null)
		{
			roles = new HashSet<String>(); // NOPMD
		}
		this.roles = roles;
	}
}
