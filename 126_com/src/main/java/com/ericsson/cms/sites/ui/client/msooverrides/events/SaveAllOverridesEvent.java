/*
 * Defines a GWT event, carrying no data, that asks for all overrides to be saved. dispatch
 * forwards it to saveAllOverrides on each handler registered under TYPE. Because the event names
 * no MSO, handlers must get the target from their own state.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Event signalling that all MSO Overrides are to be saved
 * 
 */
public class SaveAllOverridesEvent extends GwtEvent<SaveAllOverridesEventHandler>
{
    public static final Type<SaveAllOverridesEventHandler> TYPE = new Type<SaveAllOverridesEventHandler>();

    @Override
    public Type<SaveAllOverridesEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(SaveAllOverridesEventHandler handler)
    {
        handler.saveAllOverrides(this);
    }
}
