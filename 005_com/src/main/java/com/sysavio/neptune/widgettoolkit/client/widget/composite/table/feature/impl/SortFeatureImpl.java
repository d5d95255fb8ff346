/*
 * Tracks the one column a table sorts by and its direction. It stores column names, not Column
 * objects, so sortability checks and sort changes compare names. The constructor makes the default
 * column sortable. sortBy flips the direction when the same column is chosen again and resets to
 * ascending for a new column, while setSort applies a given state. Both ignore columns not
 * registered as sortable.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;

/**
 * Sorting by one column at a time, among the columns added as sortable; starts with the default
 * column and order.
 */
public class SortFeatureImpl<K, R> implements SortFeature<K, R> {

    /**
     * Kept free of duplicates by addSortableColumn; a list, so each contains call scans it.
     */
    private final List<String> sortableColumns = new ArrayList<String>();

    private String sortColumnName;

    private boolean ascending;

    public SortFeatureImpl(Column<?, R> defaultSortColumn, SortOrder defaultSortOrder) {
        // A null default column leaves no sort column and no sortable column until some are added.
        this.sortColumnName = defaultSortColumn == null ? null : defaultSortColumn.getName();
        // Any order other than DESCENDING, null included, gives ascending.
        this.ascending = defaultSortOrder != SortOrder.DESCENDING;
        if (sortColumnName != null) {
            sortableColumns.add(sortColumnName);
        }
    }

    public void addSortableColumn(Column<?, R> column) {
        if (!sortableColumns.contains(column.getName())) {
            sortableColumns.add(column.getName());
        }
    }

    @Override
    public boolean isSortable(Column<?, R> column) {
        return sortableColumns.contains(column.getName());
    }

    @Override
    public String getSortColumnName() {
        return sortColumnName;
    }

    @Override
    public boolean isAscending() {
        return ascending;
    }

    @Override
    public void sortBy(String columnName) {
        if (!sortableColumns.contains(columnName)) {
            return;
        }
        // Example: sorted by "name" ascending, sortBy("name") makes it descending; sortBy("date")
        // then sorts by date ascending.
        if (columnName.equals(sortColumnName)) {
            ascending = !ascending;
        } else {
            sortColumnName = columnName;
            ascending = true;
        }
    }

    /**
     * Sorts as given, when the column is sortable; else nothing changes.
     */
    @Override
    public void setSort(String columnName, boolean ascending) {
        if (sortableColumns.contains(columnName)) {
            this.sortColumnName = columnName;
            this.ascending = ascending;
        }
    }
}
