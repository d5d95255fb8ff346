package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on the MSO overrides tab when the selected overrides are to be deleted.
 */
public class DeleteOverridesEvent extends GwtEvent<DeleteOverridesEventHandler> {

    public static final Type<DeleteOverridesEventHandler> TYPE = new GwtEvent.Type<DeleteOverridesEventHandler>();

    @Override
    public Type<DeleteOverridesEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(DeleteOverridesEventHandler handler) {
        handler.deleteOverrides(this);
    }
}
