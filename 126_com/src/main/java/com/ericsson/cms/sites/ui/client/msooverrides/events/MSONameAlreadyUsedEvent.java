package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on the MSO overrides tab when the MSO name entered is already used on the site.
 */
public class MSONameAlreadyUsedEvent extends GwtEvent<MSONameAlreadyUsedEventHandler> {

    public static final Type<MSONameAlreadyUsedEventHandler> TYPE = new GwtEvent.Type<MSONameAlreadyUsedEventHandler>();

    @Override
    public Type<MSONameAlreadyUsedEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(MSONameAlreadyUsedEventHandler handler) {
        handler.msoNameAlreadyUsed(this);
    }
}
