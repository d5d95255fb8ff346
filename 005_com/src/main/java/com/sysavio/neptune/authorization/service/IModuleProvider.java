/*
 * Declares a single source of modules, returned as a collection.
 */
package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;

public interface IModuleProvider {
    Collection<IModule> getModules();
}
