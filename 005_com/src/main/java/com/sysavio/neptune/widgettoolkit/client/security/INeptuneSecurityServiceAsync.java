/*
 * Asynchronous GWT RPC counterpart of INeptuneSecurityService, whose callback receives the user's
 * permission list.
 */
package com.sysavio.neptune.widgettoolkit.client.security;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface INeptuneSecurityServiceAsync {

    void getUserPermissions(AsyncCallback<List<String>> callback);
}
