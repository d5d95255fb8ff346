/*
 * FlexTable that styles itself as a data table. Each widget placed in a cell is wrapped in a
 * full-size, vertically centered SimplePanel, and rows get header, odd or even classes. getWidget
 * unwraps the panel so callers get back their own widget.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class FlexTableDecorated extends FlexTable {

    public FlexTableDecorated() {
        super();
        setStyleName("nwt-TableColumnPanel");
    }

    @Override
    public void setWidget(int row, int column, Widget widget) {

        SimplePanel wrapper = new SimplePanel(widget);
        wrapper.setStyleName(getCellStyleClass(row));
        wrapper.getElement().setAttribute("style", "height:100%; width:100%; display:table-cell; vertical-align:middle;");
        getRowFormatter().addStyleName(row, getRowStyleClass(row));
        // Fixes each touched row at 35px, replacing any inline style the row had.
        getRowFormatter().getElement(row).setAttribute("style", "height:35px");
        super.setWidget(row, column, wrapper);
        // The wrapper's parent element is the table cell, and setting its class attribute replaces
        // any classes the cell had.
        DOM.getParent(wrapper.getElement()).setAttribute("class", "nwt-TableColumnPanel-dataCell nwt-TableColumnPanel-dataCell-text");
    }

    @Override
    public Widget getWidget(int row, int column) {
        Widget wrapper = super.getWidget(row, column);

        return WidgetUtils.getFirstChild(wrapper);
    }

    private String getRowStyleClass(int row) {
        if (row == 0) {
            return "table-header-row";
        }
        // Example: row 1 gives table-data-odd-row and row 2 gives table-data-even-row; row 0
        // always gets the header class.
        return (row % 2) != 0 ? "table-data-odd-row" : "table-data-even-row";
    }

    private String getCellStyleClass(int row) {
        if (row == 0) {
            return "table-header-nonSortable-text";
        }
        return "table-data-text";
    }
}
