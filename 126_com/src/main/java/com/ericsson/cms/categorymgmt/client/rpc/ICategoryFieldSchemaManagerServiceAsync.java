/*
 * Declares the asynchronous counterparts of the category service calls in the GWT pattern. Each
 * method takes the call's arguments plus an AsyncCallback and returns nothing; the result or the
 * failure arrives later through the callback.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * The screen's side of ICategoryFieldSchemaManagerService.
 */
public interface ICategoryFieldSchemaManagerServiceAsync {

    void getCategoryFieldSchema(AsyncCallback<List<UICategoryFieldSchema>> callback);

    void getUICategoryNode(Long categoryId, AsyncCallback<UICategoryNode> callback);

    void getDefaultUICategory(Long categoryId, AsyncCallback<UICategoryNode> callback);

    /**
     * The callback receives a Long. bFlag is passed through as given.
     */
    void saveCategory(UICategoryNode node, boolean bFlag, AsyncCallback<Long> callback);
}
