package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.google.gwt.user.client.ui.Widget;

/**
 * The view of one record a table shows instead of its list: it edits the record, which it writes
 * back in {@link #commit()} before the record is saved.
 */
public interface DetailView<K, R> {

    Widget getWidget();

    String getStyleName();

    R getRecord();

    /**
     * Writes the inputs into the record.
     */
    void commit();

    /**
     * Drops the inputs not yet committed.
     */
    void revert();

    /**
     * The record could not be saved.
     */
    void saveFailed(Throwable throwable);

    /**
     * Called when the view is taken off the table.
     */
    void release();
}
