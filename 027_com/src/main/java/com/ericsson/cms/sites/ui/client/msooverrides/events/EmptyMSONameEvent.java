/*
 * Payload-free GWT event; handlers registered under the static TYPE receive it through
 * msoNameEmpty. TYPE is one shared instance, so registering and firing match on it.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

public class EmptyMSONameEvent extends GwtEvent<EmptyMSONameEventHandler> {

    public static final Type<EmptyMSONameEventHandler> TYPE = new GwtEvent.Type<EmptyMSONameEventHandler>();

    @Override
    public Type<EmptyMSONameEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(EmptyMSONameEventHandler handler) {
        handler.msoNameEmpty(this);
    }

}
