/*
 * Creates the Sites activity panel only when the lazy view first needs it, keeps that one instance
 * to forward later anchor changes to, and reports a fixed anchor for this view.
 */
package com.ericsson.cms.sites.ui.client.activity;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

/**
 * A lazy view for initializing the Sites Activity Panel.
 */
public class LazySitesActivityPanel extends LazyView {

    private static final String SITES_VIEW_ANCHOR = "#Sites.View";

    /**
     * Set only by createWidget, so it stays null until the view first builds its widget.
     */
    private SitesActivityPanel widget = null;

    @Override
    protected void setWidgetAnchor(String anchor) {
        // Assumes createWidget has already run; before that the field is still null and this call
        // would throw.
        widget.anchorChanged(anchor);
    }

    @Override
    protected Widget createWidget() {
        this.widget = new SitesActivityPanel();
        return this.widget;
    }

    @Override
    public String getAnchor() {
        return SITES_VIEW_ANCHOR;
    }
}
