/*
 * Keeps one container widget for the normalization rules screen and swaps its content according to
 * the URL anchor. The menu item registers the listener from getAnchorChangeListener, and every
 * anchor change runs changeAnchor. getInstance hands back that same container each time, and
 * release empties it.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.rules.NormalizationDetailsView;
import com.ericsson.cms.epgmgmt.client.rules.RulesListViewPanel;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class LazyEPGNormalizationRulesView implements WidgetFactory {
    
    private static final String ANCHOR_ID_PREFIX = "Edit?id=";
    private static final String ANCHOR_CREATE = "Create";
    private SimpleContainer baseWidget;

    public LazyEPGNormalizationRulesView() {
        baseWidget = new SimpleContainer();
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        WidgetMenuItem.AnchorChangeListener listener = new WidgetMenuItem.AnchorChangeListener() {

            @Override
            public void anchorChanged(String anchor) {
                changeAnchor(anchor);
            }
        };
        return listener;
    }
    
    /**
     * Examples: a null or blank anchor shows the list; "Edit?id=42" parses to 42 and opens that
     * rule; "Edit?id=abc" or "Edit?id=" fails parsing, alerts and keeps the current content;
     * "CreateNew" opens an empty details view; anything else alerts.
     */
    private void changeAnchor(String anchor) {

        if (anchor == null || anchor.trim().length() == 0) {
            // The true flag selects the normalization listing, while the validation factory passes
            // false.
            baseWidget.setWidget(new RulesListViewPanel(true));
        } else {
            if (anchor.startsWith(ANCHOR_ID_PREFIX)) {
                String idStr = anchor.substring(ANCHOR_ID_PREFIX.length());
                long id = 0L;
                try {
                    id = Long.parseLong(idStr);
                } catch (Exception e) {
                    Window.alert("Invalid id.");
                    return;
                }
                baseWidget.setWidget(new NormalizationDetailsView(id));
            }else if (anchor.startsWith(ANCHOR_CREATE)) {
                baseWidget.setWidget(new NormalizationDetailsView(null));
            }
            else {
                Window.alert("Invalid URL");
            }
        }
    }
    
    @Override
    public Widget getInstance() {
        return baseWidget;
    }

    @Override
    public void release(Widget widget) {
        baseWidget.clear();
    }
    
    
}
