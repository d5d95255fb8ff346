/*
 * Listener contract that receives a RuleDeleteEvent through ruleDeleted when
 * RuleDeleteEvent.dispatch runs.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface RuleDeleteHandler extends EventHandler {
    /**
     * Event handler.
     *
     * @param event
     *  RuleDeleteEvent
     */
    void ruleDeleted(RuleDeleteEvent event);
}
