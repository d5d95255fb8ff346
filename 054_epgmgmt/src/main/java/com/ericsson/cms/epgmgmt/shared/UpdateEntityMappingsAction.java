/*
 * Sends the full set of entity mappings for one partner, replying with VoidResult. The no-arg
 * constructor leaves partnerId at 0 and the list null.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;

import java.util.List;

public class UpdateEntityMappingsAction implements Action<VoidResult>
{
    private long partnerId;
    private List<UiEntityMapping> entityMappings;

    public UpdateEntityMappingsAction()
    {
    }

    /**
     * Keeps the given list by reference. Both setters return this, so an action can be built by
     * chaining after the no-arg constructor.
     */
    public UpdateEntityMappingsAction(long partnerId, List<UiEntityMapping> entityMappings)
    {
        this.partnerId = partnerId;
        this.entityMappings = entityMappings;
    }

    public long getPartnerId()
    {
        return partnerId;
    }

    public UpdateEntityMappingsAction setPartnerId(long partnerId)
    {
        this.partnerId = partnerId;
        return this;
    }

    public List<UiEntityMapping> getEntityMappings()
    {
        return entityMappings;
    }

    public UpdateEntityMappingsAction setEntityMappings(List<UiEntityMapping> entityMappings)
    {
        this.entityMappings = entityMappings;
        return this;
    }
}
