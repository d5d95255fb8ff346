/*
 * GWT event with no payload; firing it on an event bus calls add on each AddEventHandler
 * registered under the shared TYPE.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

public class AddEvent extends GwtEvent<AddEventHandler> {

    public static final Type<AddEventHandler> TYPE = new GwtEvent.Type<AddEventHandler>();

    @Override
    public Type<AddEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(AddEventHandler handler) {
        handler.add(this);
    }

}
