package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a detail view as tabs, with the widgets common to all pages (save, cancel) below
 * them. The tab panel takes the height of the window less the widgets above it.
 */
public class TabbedWizard extends Composite {

    private final TabPanel tabContainer = new TabPanel();

    private final HorizontalPanel bottomPanel = new HorizontalPanel();

    private final List<Widget> heightOffsettingWidgets = new ArrayList<Widget>();

    public TabbedWizard(TabItem firstTab, String label, String styleName) {
        VerticalPanel main = new VerticalPanel();
        main.setWidth("100%");
        main.add(tabContainer);
        main.add(bottomPanel);
        tabContainer.setWidth("100%");
        tabContainer.addStyleName("epg-tabbed-wizard");
        if (styleName != null && !styleName.isEmpty()) {
            main.addStyleName(styleName);
        }
        bottomPanel.setSpacing(5);
        bottomPanel.addStyleName("epg-tabbed-wizard-buttons");
        addTab(firstTab, label);
        initWidget(main);
    }

    public void addTab(TabItem item, String label) {
        tabContainer.add(item.getWidget(), label);
    }

    public void addCommonBottomWidget(Widget widget) {
        bottomPanel.add(widget);
    }

    /** A widget above the wizard (e.g. the header) whose height the pages leave to it. */
    public void addHeightOffsettingWidget(Widget widget) {
        heightOffsettingWidgets.add(widget);
    }

    public HandlerRegistration addSelectionHandler(SelectionHandler<Integer> handler) {
        return tabContainer.addSelectionHandler(handler);
    }

    public TabPanel getTabContainer() {
        return tabContainer;
    }

    public void selectTab(int index) {
        tabContainer.selectTab(index);
    }

    /** Shows the first page (a new item starts there too); the pages fill the window's height. */
    public void show(boolean isNew) {
        int height = Window.getClientHeight() - bottomPanel.getOffsetHeight();
        for (Widget w : heightOffsettingWidgets) {
            height -= w.getOffsetHeight();
        }
        if (height > 0) {
            tabContainer.getDeckPanel().setHeight(height + "px");
        }
        selectTab(0);
    }
}
