package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A column of a {@link Table}: its internal name (used for sorting and in the anchor), the header
 * text, and the view of a record's cell.
 *
 * @param <V> the type of the value the cell shows
 * @param <R> the record type
 */
public interface Column<V, R> {

    String getName();

    String getDisplayName();

    View<V> getView(R record);
}
