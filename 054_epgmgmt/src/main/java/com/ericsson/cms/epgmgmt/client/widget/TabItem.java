package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Widget;

/**
 * A page of a TabbedWizard: its name and its content.
 */
public class TabItem {

    private final String name;

    private final Widget widget;

    public TabItem(String name, Widget widget) {
        this.name = name;
        this.widget = widget;
    }

    public String getName() {
        return name;
    }

    public Widget getWidget() {
        return widget;
    }
}
