package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * Lets a table show, create, save and delete single records.
 */
public interface DetailFeature<K, R> {

    DetailView<K, R> getView(R record, DetailViewCallback<K, R> callback);

    /**
     * @return whether the cells of the column link to the record's detail view
     */
    boolean hasDetailLink(Column<?, R> column);

    void getNew(AsyncCallback<R> callback);

    void save(R record, AsyncCallback<Void> callback);

    void delete(List<R> records, AsyncCallback<Void> callback);

    boolean showCreateButton();

    boolean showDeleteButton();

    KeySerializer<K> getKeySerializer();
}
