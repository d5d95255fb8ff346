package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Base of the rule predicates shown in the rule screens: the id of the stored predicate, -1 for
 * one not saved yet.
 */
@SuppressWarnings("serial")
public abstract class UiPredicate implements IsSerializable
{
    private long id = -1;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
