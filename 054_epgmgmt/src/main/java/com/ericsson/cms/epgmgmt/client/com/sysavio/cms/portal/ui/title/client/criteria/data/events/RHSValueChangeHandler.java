package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles RHS value change events.
 * 
 * 
 */
public interface RHSValueChangeHandler extends EventHandler {

    /**
     * Gets fired when user changes RHS for rules.
     * 
     * @param event
     *            the event
     */
    void onChange(RHSValueChangeEvent event);
}
