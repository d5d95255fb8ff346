package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on the MSO overrides tab when a call to the MSO overrides service failed.
 */
public class NeptuneFailureEvent extends GwtEvent<NeptuneFailureEventHandler> {

    public static final Type<NeptuneFailureEventHandler> TYPE = new GwtEvent.Type<NeptuneFailureEventHandler>();

    @Override
    public Type<NeptuneFailureEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(NeptuneFailureEventHandler handler) {
        handler.neptuneFailure(this);
    }
}
