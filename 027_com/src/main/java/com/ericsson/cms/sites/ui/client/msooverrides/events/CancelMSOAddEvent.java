/*
 * Carries no data; when fired on a GWT event bus it reaches each CancelMSOAddEventHandler
 * registered with TYPE and calls msoAddCanceled, passing the event itself.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

public class CancelMSOAddEvent extends GwtEvent<CancelMSOAddEventHandler> {

    public static final Type<CancelMSOAddEventHandler> TYPE = new GwtEvent.Type<CancelMSOAddEventHandler>();

    @Override
    public Type<CancelMSOAddEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(CancelMSOAddEventHandler handler) {
        handler.msoAddCanceled(this);
    }

}
