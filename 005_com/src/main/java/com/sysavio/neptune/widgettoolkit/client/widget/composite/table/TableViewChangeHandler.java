package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Told when a table switches between its list and a record's detail view.
 */
public interface TableViewChangeHandler<K, R> {

    void onShowDetailView(TableDetailViewEvent<K, R> event);

    void onShowListView(TableViewEvent event);
}
