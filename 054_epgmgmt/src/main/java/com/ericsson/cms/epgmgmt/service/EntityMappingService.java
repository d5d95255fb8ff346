/*
 * Serves entity-mapping reads for a partner by delegating to the mapping manager. Each read runs
 * as a Callable inside ServiceExecutor.executeQuery, together with an error message and a method
 * label.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * The Implementation of IEntityMappingService interface.
 */
public class EntityMappingService implements IEntityMappingService
{

    private IEntityMappingManager entityMappingManager;
    /**
     * One executor, created with the service and shared by all three queries.
     */
    private final ServiceExecutor executor = new ServiceExecutor();

    @Autowired
    @Required
    public void setEntityMappingManager(final IEntityMappingManager entityMappingManager)
    {
        this.entityMappingManager = entityMappingManager;
    }

    @Override
    public List<EntityMapping> getAllEntityMappings(final long partnerId)
    {
        return executor.executeQuery(" - Internal exception found while retrieving Entity Mapping details",
                "getAllEntityMappings()", new Callable<List<EntityMapping>>()
                {
                    @Override
                    public List<EntityMapping> call()
                    {
                        List<EntityMapping> entityMappings = entityMappingManager.getEntityMappings(partnerId);
                        // A null list from the manager becomes an empty list, so callers never get
                        // null from the list queries.
                        if (entityMappings == null)
                        {
                            entityMappings = new ArrayList<EntityMapping>();
                        }
                        return entityMappings;
                    }
                });
    }

    @Override
    public List<EntityMapping> getAllEntityMappingsByTable(final long partnerId, final String tableName)
    {
        return executor.executeQuery(" - Internal exception found while retrieving Entity Mapping details",
                "getAllEntityMappingsByTable(final String)", new Callable<List<EntityMapping>>()
                {
                    @Override
                    public List<EntityMapping> call()
                    {
                        List<EntityMapping> entityMappings = entityMappingManager.getEntityMappingsByTable(partnerId,
                                tableName);
                        if (entityMappings == null)
                        {
                            entityMappings = new ArrayList<EntityMapping>();
                        }
                        return entityMappings;
                    }
                });
    }

    @Override
    public EntityMapping getEntityMappingsByName(final long partnerId, final String name)
    {
        return executor.executeQuery(" - Internal exception found while retrieving Entity Mapping details.",
                "getEntityMappingsByName(final String)", new Callable<EntityMapping>()
                {
                    @Override
                    public EntityMapping call()
                    {
                        EntityMapping entityMapping = entityMappingManager.getEntityMappingByName(partnerId, name);
                        // A missing mapping is not returned as null. It throws the not-found
                        // exception built by RestResponseWrapper from inside the Callable.
                        if (entityMapping == null)
                        {
                            throw RestResponseWrapper.responseNotFound("Entity Mapping Details Not Found.");
                        }
                        return entityMapping;
                    }
                });
    }
}
