package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on the MSO overrides tab when an MSO was added to the site.
 */
public class MSOAddedEvent extends GwtEvent<MSOAddedEventHandler> {

    public static final Type<MSOAddedEventHandler> TYPE = new GwtEvent.Type<MSOAddedEventHandler>();

    @Override
    public Type<MSOAddedEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(MSOAddedEventHandler handler) {
        handler.msoAdded(this);
    }
}
