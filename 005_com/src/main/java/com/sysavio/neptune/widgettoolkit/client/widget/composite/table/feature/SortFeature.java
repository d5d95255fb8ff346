package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;

/**
 * Sorting of a table by one of its sortable columns.
 */
public interface SortFeature<K, R> {

    boolean isSortable(Column<?, R> column);

    /**
     * @return the name of the column the table is sorted by
     */
    String getSortColumnName();

    boolean isAscending();

    /**
     * Sorts by the named column; the order toggles when it is the column already sorted by, else
     * it becomes ascending.
     */
    void sortBy(String columnName);

    void setSort(String columnName, boolean ascending);
}
