package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Event handler for handling empty mso name {@link EmptyMSONameEvent}s
 * 
 */
public interface EmptyMSONameEventHandler extends EventHandler
{
    /**
     * Called with details of the empty mso name
     * 
     * @param event
     *            the mso name event
     */
    void msoNameEmpty(EmptyMSONameEvent event);
}
