package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * This event signals to indicate that a specific MSO has been deleted
 * 
 */
public class MSODeletedEvent extends GwtEvent<MSODeletedEventHandler>
{
    /**
     * Shared registration key; the event carries no MSO reference, so handlers must already know
     * which MSO was deleted.
     */
    public static final Type<MSODeletedEventHandler> TYPE = new Type<MSODeletedEventHandler>();

    @Override
    public Type<MSODeletedEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(MSODeletedEventHandler handler)
    {
        handler.msoDeleted(this);
    }
}
