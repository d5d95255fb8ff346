/*
 * Reads registered module records from the NeptuneRealm unit: all of them in the order of a named
 * query, one by unique name, or one by primary key.
 */
package com.sysavio.neptune.authorization.service;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.sysavio.neptune.realm.persist.Module;

/**
 * The registered modules (cms/ModuleManager/local): CMS_MODULE of NeptuneRealm, as the module synchronizer
 * wrote them from the module providers.
 */
@Stateless(name = "ModuleManager")
public class ModuleManager implements IModuleManager {

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager em;

    @Override
    public List<Module> getModules() {
        return em.createNamedQuery("Module.FindAllOrderByDisplayName", Module.class).getResultList();
    }

    @Override
    public Module getModule(String name) {
        List<Module> found = em.createNamedQuery("Module.FindByName", Module.class).setParameter("name", name)
                .getResultList();
        // First match, or null when the name is not registered.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public Module getModule(Long id) {
        // A null id returns null up front, since EntityManager.find rejects a null primary key.
        return id == null ? null : em.find(Module.class, id);
    }
}
