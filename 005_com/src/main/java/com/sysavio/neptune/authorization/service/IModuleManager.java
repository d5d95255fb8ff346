/*
 * Declares local lookup of persisted modules, either the whole list or one module by name or
 * numeric ID.
 */
package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.realm.persist.Module;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IModuleManager {
    List<Module> getModules();

    Module getModule(String name);

    Module getModule(Long id);
}
