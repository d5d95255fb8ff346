/*
 * Asynchronous twin of ICategoryManagerService that GWT pairs by name: each method takes the same
 * arguments plus an AsyncCallback that receives the result, with boolean results boxed as Boolean.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface ICategoryManagerServiceAsync {

    void getCategoryTree(AsyncCallback<List<UICategoryTreeNode>> callback);

    void deleteCategory(Long id, AsyncCallback<Boolean> callback);

    void isAssociatedTitleStillExists(Long titleId, AsyncCallback<Boolean> callback);
}
