/*
 * Client-side async counterpart of SpecificationService; the table or the error arrives through
 * the callback.
 */
package com.sysavio.cms.portal.content.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiTable;

public interface SpecificationServiceAsync
{
    void getTable(String tableName, AsyncCallback<UiTable> callback);
}
