/*
 * Callback contract: msoAdded receives each dispatched MSOAddedEvent.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

public interface MSOAddedEventHandler extends EventHandler {
	void msoAdded(MSOAddedEvent event);
}
