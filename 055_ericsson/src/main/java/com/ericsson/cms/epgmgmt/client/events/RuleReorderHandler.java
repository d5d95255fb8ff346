/*
 * Listener contract whose reorder method receives a RuleReorderEvent fired on a GWT event bus.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface RuleReorderHandler extends EventHandler {
    /**
     * Event handler.
     *
     * @param event
     *  RuleReorderEvent
     */
    void reorder(RuleReorderEvent event);
}
