package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Source of a {@link Table}'s columns and rows. A provider that pages or sorts reads the table's
 * page and sort features when it fetches the records, and tells the page feature the record
 * count.
 */
public interface DataProvider<K, R> {

    /**
     * Called once before any other call.
     */
    void initialize(AsyncCallback<Void> callback);

    List<Column<?, R>> getColumns();

    void getRecords(AsyncCallback<List<R>> callback);

    void getRecord(K key, AsyncCallback<R> callback);

    /**
     * @return whether the table shows the number of records
     */
    boolean isRecordCountEnabled();

    /**
     * @return whether each row has a check box to select it
     */
    boolean isCheckboxEnabled();
}
