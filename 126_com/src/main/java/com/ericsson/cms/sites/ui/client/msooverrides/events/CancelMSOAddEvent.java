/*
 * Defines a GWT event for cancelling the addition of an MSO; it carries no data. When fired,
 * dispatch calls msoAddCanceled on each registered CancelMSOAddEventHandler.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Signals that a MSO editing should be cancelled.
 * 
 */
public class CancelMSOAddEvent extends GwtEvent<CancelMSOAddEventHandler> {
	/**
	 * This one shared Type instance is the key both for registering handlers and for firing
	 * events.
	 */
	public static final Type<CancelMSOAddEventHandler> TYPE = new Type<CancelMSOAddEventHandler>();

	@Override
	public Type<CancelMSOAddEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(CancelMSOAddEventHandler handler) {
		handler.msoAddCanceled(this);
	}
}
