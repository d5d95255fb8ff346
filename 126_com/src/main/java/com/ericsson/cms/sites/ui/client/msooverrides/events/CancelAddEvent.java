package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * This event signals to indicate to that a source element addition should be cancelled
 * 
 */
public class CancelAddEvent extends GwtEvent<CancelAddEventHandler>
{
    /**
     * Handlers are keyed by this shared TYPE; the event carries no data, so handlers only learn
     * that the add was cancelled.
     */
    public static final Type<CancelAddEventHandler> TYPE = new Type<CancelAddEventHandler>();

    @Override
    public Type<CancelAddEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(CancelAddEventHandler handler)
    {
        handler.cancelAdd(this);
    }
}
