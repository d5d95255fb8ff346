package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * 
 * Handles deleting events for RHS values.
 * 
 * 
 */
public interface RHSValueDeleteHandler extends EventHandler {

    /**
     * Receives the row to remove through event.getRow().
     */
    void onDelete(RHSValueDeleteEvent event);
}
