/*
 * Holds an entity mapping manager that Spring injects through its setter. Subclasses read it with
 * the getter, which returns null until injection has run.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;

import org.springframework.beans.factory.annotation.Autowired;

public class EntityMappingActionHandlerBase {
    private IEntityMappingManager entityMappingmanager;

    public IEntityMappingManager getEntityMappingmanager() {
        return entityMappingmanager;
    }

    @Autowired
    public void setEntityMappingmanager(IEntityMappingManager entityMappingmanager) {
        this.entityMappingmanager = entityMappingmanager;
    }


}
