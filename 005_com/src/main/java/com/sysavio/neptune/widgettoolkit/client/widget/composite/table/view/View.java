package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view;

import com.google.gwt.user.client.ui.Widget;

/**
 * What a table cell shows of a record's value.
 */
public interface View<V> {

    Widget getWidget();

    /**
     * @return the style name of the cell, or null for none
     */
    String getStyleName();

    /**
     * Called when the cell is taken off the table.
     */
    void release();
}
