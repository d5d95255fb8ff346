/*
 * Defines a GWT event, carrying no data, that is fired when an MSO name is empty. The event bus
 * routes it through dispatch to msoNameEmpty on each handler registered under TYPE.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Event sent when the MSO name is empty
 * 
 */
public class EmptyMSONameEvent extends GwtEvent<EmptyMSONameEventHandler>
{
    public static final Type<EmptyMSONameEventHandler> TYPE = new Type<EmptyMSONameEventHandler>();

    @Override
    public Type<EmptyMSONameEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(EmptyMSONameEventHandler handler)
    {
        handler.msoNameEmpty(this);
    }
}
