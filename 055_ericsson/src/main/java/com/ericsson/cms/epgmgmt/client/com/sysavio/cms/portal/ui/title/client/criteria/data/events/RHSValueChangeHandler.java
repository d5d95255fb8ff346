package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * For handling events on change of RHS values
 * 
 */
public interface RHSValueChangeHandler extends EventHandler {
    /**
     * Called once for each dispatched change event.
     */
    void onChange(RHSValueChangeEvent event);
}
