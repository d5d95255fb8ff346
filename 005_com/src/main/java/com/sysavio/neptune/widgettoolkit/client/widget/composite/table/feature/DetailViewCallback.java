package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

/**
 * What a detail view asks of its table: save its record, or go back to the list.
 */
public interface DetailViewCallback<K, R> {

    void save(DetailView<K, R> view);

    void cancel(DetailView<K, R> view);
}
