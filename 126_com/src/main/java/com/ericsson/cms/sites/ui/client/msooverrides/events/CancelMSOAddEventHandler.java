package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Event handler that handles {@link CancelMSOAddEvent}s
 * 
 */
public interface CancelMSOAddEventHandler extends EventHandler {
	/**
	 * Receives the fired event, which carries no payload.
	 */
	void msoAddCanceled(CancelMSOAddEvent event);
}
