/*
 * A GWT event with no payload that only signals a change: the event bus calls onChange on each
 * handler registered under TYPE, and listeners must read any new value from elsewhere.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Custom event to show that RHS should get changed.
 * 
 * 
 */
public class RHSValueChangeEvent extends GwtEvent<RHSValueChangeHandler> {

    /**
     * This one shared key is what handlers register under and what getAssociatedType returns, so
     * it routes the event.
     */
    public static final Type<RHSValueChangeHandler> TYPE = new Type<RHSValueChangeHandler>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared.EventHandler)
     */
    @Override
    protected void dispatch(final RHSValueChangeHandler handler) {
        handler.onChange(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
     */
    @Override
    public Type<RHSValueChangeHandler> getAssociatedType() {
        return TYPE;
    }
}
