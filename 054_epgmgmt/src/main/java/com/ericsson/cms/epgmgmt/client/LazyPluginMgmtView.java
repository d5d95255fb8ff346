/*
 * Plugin management page that always shows a new plugin list panel, alerting Invalid URL first
 * when an anchor is given.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.plugin.EPGPluginListViewPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

/**
 * Base Lazy view for plugin management
 * 
 *
 */
public class LazyPluginMgmtView extends EPGLazyView {

    /**
     * Constructor
     * 
     * @param title
     */
    public LazyPluginMgmtView(String title) {
        super(title);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        // No return follows the alert, so the list panel is still shown.
        if (hasAnchor(anchor)) {
            PopupBuilder.alert("Invalid URL");
        }
        setBaseWidget(new EPGPluginListViewPanel());
    }

}
