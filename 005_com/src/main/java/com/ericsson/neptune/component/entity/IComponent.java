/*
 * Read view of a component's modules, named locations, menus and portlets, implemented by
 * BasicComponent.
 */
package com.ericsson.neptune.component.entity;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IComponent
{
	public Collection<IModule> getModules();
	public Map<String, String> getNamedLocations();
	public List<IMenuItem> getMenus();
	public List<IPortlet> getPortlets();
}
