/*
 * Listener whose reorder method is called with a RuleReorderEvent.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface RuleReorderHandler  extends EventHandler {
	
	public void reorder(RuleReorderEvent event);

}
