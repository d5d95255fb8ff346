package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Order of a sorted table column.
 */
public enum SortOrder {
    ASCENDING, DESCENDING
}
