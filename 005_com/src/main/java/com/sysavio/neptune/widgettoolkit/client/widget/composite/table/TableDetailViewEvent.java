package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * The table switched to the detail view of one record, a new one ({@link #isCreateView()}) or an
 * existing one.
 */
public class TableDetailViewEvent<K, R> extends TableViewEvent {

    private final R record;

    private final boolean createView;

    public TableDetailViewEvent(Table<K, R> table, R record, boolean createView) {
        super(table);
        this.record = record;
        this.createView = createView;
    }

    public R getRecord() {
        return record;
    }

    public boolean isCreateView() {
        return createView;
    }
}
