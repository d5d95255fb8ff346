/*
 * Payload-free GWT event; dispatch routes it to cancelAdd on each handler registered under the
 * static TYPE, the key used for both registering and firing.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

public class CancelAddEvent extends GwtEvent<CancelAddEventHandler> {

    public static final Type<CancelAddEventHandler> TYPE = new GwtEvent.Type<CancelAddEventHandler>();

    @Override
    public Type<CancelAddEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(CancelAddEventHandler handler) {
        handler.cancelAdd(this);
    }

}
