package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * For handling events on deletion of RHS value rows
 * 
 */
public interface RHSValueDeleteHandler extends EventHandler {
    /**
     * Called once for each dispatched delete event; the row is available through event.getRow().
     */
    void onDelete(RHSValueDeleteEvent event);
}
