package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * This event signals to indicate to that a new source element should be added
 * 
 */
public class AddEvent extends GwtEvent<AddEventHandler>
{
    /**
     * A single shared Type instance is the key handlers register under; creating a new one would
     * orphan existing handlers.
     */
    public static final Type<AddEventHandler> TYPE = new Type<AddEventHandler>();

    @Override
    public Type<AddEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(AddEventHandler handler)
    {
        handler.add(this);
    }
}
