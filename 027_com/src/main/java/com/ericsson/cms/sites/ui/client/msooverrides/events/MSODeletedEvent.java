/*
 * GWT event without fields; firing it calls msoDeleted on every MSODeletedEventHandler registered
 * under TYPE, so handlers learn only that it happened, not which item.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

public class MSODeletedEvent extends GwtEvent<MSODeletedEventHandler> {

    public static final Type<MSODeletedEventHandler> TYPE = new GwtEvent.Type<MSODeletedEventHandler>();

    @Override
    public Type<MSODeletedEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(MSODeletedEventHandler handler) {
        handler.msoDeleted(this);
    }

}
