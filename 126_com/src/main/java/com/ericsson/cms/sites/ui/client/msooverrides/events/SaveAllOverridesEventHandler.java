package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler which saves all Overrides for a given MSO on the event
 * 
 */
public interface SaveAllOverridesEventHandler extends EventHandler
{
    /**
     * Save all overrides assigned to the given MSO
     * 
     * @param event
     *            the overrides save event
     */
    void saveAllOverrides(SaveAllOverridesEvent event);
}
