package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Event handler for events sent when MSO name already in use for a given site
 * 
 */
public interface MSONameAlreadyUsedEventHandler extends EventHandler
{
    /**
     * Called with details of the already used mso name event
     * 
     * @param event
     *            the mso name event
     */
    void msoNameAlreadyUsed(MSONameAlreadyUsedEvent event);
}
