/*
 * Declares a provider for an external application: its name and display name, the modules it
 * contributes, its menu items and portlets, and a string-to-string map of named locations.
 */
package com.sysavio.neptune.authorization.service;

import com.ericsson.neptune.component.entity.IMenuItem;
import com.ericsson.neptune.component.entity.IPortlet;
import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IExternalModuleProvider {
    Collection<IModule> getModules();

    String getName();

    String getDisplayName();

    List<IMenuItem> getMenuItems();

    List<IPortlet> getPortlets();

    Map<String, String> getNamedLocations();
}
