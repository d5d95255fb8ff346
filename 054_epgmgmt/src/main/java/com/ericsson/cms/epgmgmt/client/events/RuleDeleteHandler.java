/*
 * Callback that RuleDeleteEvent.dispatch calls, passing the event and its rule.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface RuleDeleteHandler extends EventHandler {
	
	public void ruleDeleted(RuleDeleteEvent event);

}
