package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler for neptune failure events
 * 
 */
public interface NeptuneFailureEventHandler extends EventHandler
{
    /**
     * Called by the event dispatching framework when a neptune failure
     * gets fired.
     * 
     * @param event
     *            details of the fired event.
     */
    void neptuneFailure(NeptuneFailureEvent event);
}
