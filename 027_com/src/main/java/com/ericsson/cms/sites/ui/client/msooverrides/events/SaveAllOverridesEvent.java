/*
 * Payload-free GWT event; dispatch forwards it to saveAllOverrides on each handler registered
 * under the static TYPE, leaving the saving work and its data to the handlers.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

public class SaveAllOverridesEvent extends GwtEvent<SaveAllOverridesEventHandler> {

    public static final Type<SaveAllOverridesEventHandler> TYPE = new GwtEvent.Type<SaveAllOverridesEventHandler>();

    @Override
    public Type<SaveAllOverridesEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(SaveAllOverridesEventHandler handler) {
        handler.saveAllOverrides(this);
    }

}
