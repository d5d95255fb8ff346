/*
 * Holds a component's named locations, menus, portlets and modules in collections that start
 * empty. The getters return the live collections, so callers fill the component by adding to what
 * they return.
 */
package com.ericsson.neptune.component.entity;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicComponent implements IComponent
{
	private Map<String, String> namedLocations = new HashMap<String, String>();
	private List<IMenuItem> menus = new ArrayList<IMenuItem>();
	private List<IPortlet> portlets = new ArrayList<IPortlet>();
	private Collection<IModule> modules = new ArrayList<IModule>();

	@Override
	public Map<String, String> getNamedLocations()
	{
		return namedLocations;
	}

	@Override
	public List<IMenuItem> getMenus()
	{
		return menus;
	}

	@Override
	public List<IPortlet> getPortlets()
	{
		return portlets;
	}

	@Override
	public Collection<IModule> getModules()
	{
		return modules;
	}

	/**
	 * Replaces the module collection outright, and passing null makes getModules return null.
	 */
	public void setModules(Collection<IModule> modules)
	{
		this.modules = modules;
	}
}
