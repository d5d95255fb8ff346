package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler which removes overrides based on the event
 * 
 */
public interface RemoveOverridesEventHandler extends EventHandler
{
    /**
     * Invoked when a RemoveOverridesEvent is dispatched to this handler.
     */
    void removeOverrides(RemoveOverridesEvent event);
}
