/*
 * Activity log page. With no anchor it shows a new activity log panel; otherwise it alerts Invalid
 * URL and leaves the content empty.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.alarmactivitylog.ActivityLogMainPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

/**
 * Lazy View of Activity Log
 *
 */
public class LazyActivityLogView extends EPGLazyView {

    /**
     * Constructor
     * @param title
     */
    public LazyActivityLogView(String title) {
        super(title);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        // The early return keeps the panel from being built when the anchor is non-blank.
        if (hasAnchor(anchor)) {
            PopupBuilder.alert("Invalid URL");
            return;
        }

        setBaseWidget(new ActivityLogMainPanel());
    }
}
