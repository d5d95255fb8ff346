/*
 * Holds an anchor-change listener for an activity log view inside a GWT composite, and exposes it
 * through a getter so menu items can be wired to it.
 */
package com.ericsson.cms.epgmgmt.client;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

public class ActivityLogViewPanel extends Composite {

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    private WidgetMenuItem.AnchorChangeListener anchorChangeListener;
    public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {

    }
}
