/*
 * Picks what the activity page shows from the anchor text it is told about. An empty or null
 * anchor shows a fresh search panel. "Results" shows a new results panel, but only once a search
 * form has been stored statically by the search panel; otherwise it sends the browser back to the
 * activity anchor. Any other anchor raises an alert instead of changing the view.
 */
package com.ericsson.cms.sites.ui.client.activity;

import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * The Sites Activity Panel. Shows the search criteria for site activity search
 * and a results panel.
 */
public class SitesActivityPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {

    /**
     * Sites Activity Anchor.
     */
    public static final String SITES_ACTIVITY_ANCHOR = "Sites.Activity";
    
    private static final String RESULTS_ANCHOR = "Results";

    private I18nSitesConstants constants = new I18nSitesConstants();

    /**
     * Holds one child at a time, so each setWidget swaps the search view for the results view or
     * back.
     */
    private SimpleContainer mainContainer = new SimpleContainer();

    /**
     * Default constructor for the SitesActivityPanel.
     */
    public SitesActivityPanel() {
        super();
        initWidget(mainContainer);
    }

    @Override
    public void anchorChanged(String anchor) {
        if (anchor != null && !anchor.isEmpty()) {
            if (anchor.equals(RESULTS_ANCHOR)) {
                // The results panel reads the shared search form as soon as it is built, so
                // opening results directly (for example from a bookmarked anchor) without a prior
                // search goes back to the search anchor instead.
                if (SitesActivitySearchPanel.searchForm == null) {
                    History.newItem(SITES_ACTIVITY_ANCHOR);
                } else {
                    // A new results panel is built on every visit, so each one loads its data
                    // again for the current form.
                    mainContainer.setWidget(new SitesActivityResultsPanel());
                }
            } else {
                // Any other non-empty anchor, such as "Foo", leaves the current view in place and
                // only shows the alert.
                Window.alert(constants.invalidURL());
            }
        } else {
            mainContainer.setWidget(new SitesActivitySearchPanel());
        }
    }
}
