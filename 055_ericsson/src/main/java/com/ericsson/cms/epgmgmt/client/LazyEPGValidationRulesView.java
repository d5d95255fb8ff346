/*
 * Keeps one container widget for the validation rules screen and replaces its content whenever the
 * URL anchor changes, through the listener given to the menu item. The same container is returned
 * by every getInstance call and cleared by release, whatever widget release receives.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.rules.RulesListViewPanel;
import com.ericsson.cms.epgmgmt.client.rules.ValidationDetailsView;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class LazyEPGValidationRulesView implements WidgetFactory {
    
    private static final String ANCHOR_ID_PREFIX = "Edit?id=";
    private static final String ANCHOR_CREATE = "Create";
    private SimpleContainer baseWidget;

    public LazyEPGValidationRulesView() {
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
     * For example, an anchor of "Edit?id=7" drops the eight-character prefix, parses 7 and shows
     * that rule. "Create..." shows an empty form with a null id. A blank anchor shows the list,
     * and an unparsable id or any other text raises an alert and leaves the content as it was.
     */
    private void changeAnchor(String anchor) {

        if (anchor == null || anchor.trim().length() == 0) {
            // The false flag selects the validation listing rather than the normalization one.
            baseWidget.setWidget(new RulesListViewPanel(false));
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
                baseWidget.setWidget(new ValidationDetailsView(id));
            }else if (anchor.startsWith(ANCHOR_CREATE)) {
                baseWidget.setWidget(new ValidationDetailsView(null));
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
