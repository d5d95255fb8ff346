package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired on the MSO overrides tab when the selected override rows are to be removed from the list.
 */
public class RemoveOverridesEvent extends GwtEvent<RemoveOverridesEventHandler> {

    public static final Type<RemoveOverridesEventHandler> TYPE = new GwtEvent.Type<RemoveOverridesEventHandler>();

    @Override
    public Type<RemoveOverridesEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(RemoveOverridesEventHandler handler) {
        handler.removeOverrides(this);
    }
}
