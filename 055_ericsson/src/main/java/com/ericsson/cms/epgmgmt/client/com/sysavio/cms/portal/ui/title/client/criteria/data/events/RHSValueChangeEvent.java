/*
 * GWT event with no payload: firing it on an event bus calls onChange on each handler registered
 * under TYPE, passing the event itself.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.GwtEvent;

public class RHSValueChangeEvent extends GwtEvent<RHSValueChangeHandler> {

    public static final Type<RHSValueChangeHandler> TYPE = new Type<RHSValueChangeHandler>();

    @Override
    protected void dispatch(RHSValueChangeHandler handler) {
        handler.onChange(this);
    }

    @Override
    public Type<RHSValueChangeHandler> getAssociatedType() {
        return TYPE;
    }

}
