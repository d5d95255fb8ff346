package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * An interface that must be implemented by those who want to receive deletion events targeting MSOs
 * 
 */
public interface MSODeletedEventHandler extends EventHandler
{
    /**
     * This method will be called by the event dispatching framework when a {@link MSODeletedEvent} is received.
     * 
     * @param event the event containing details of the fired event.
     */
    void msoDeleted(MSODeletedEvent event);
}
