package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * The table switched to its list of records.
 */
public class TableViewEvent {

    private final Table<?, ?> table;

    public TableViewEvent(Table<?, ?> table) {
        this.table = table;
    }

    public Table<?, ?> getTable() {
        return table;
    }
}
