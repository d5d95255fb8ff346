package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler which deletes overrides based on the event
 * 
 */
public interface DeleteOverridesEventHandler extends EventHandler
{
    /**
     * Called with details of the given deletion event
     * 
     * @param event
     *            the deletion event
     */
    void deleteOverrides(DeleteOverridesEvent event);
}
