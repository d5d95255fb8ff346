/*
 * Asynchronous client counterpart of IAssetTypeWFileProvider; the callback receives the returned
 * set.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Set;

public interface IAssetTypeWFileProviderAsync
{
    void getAssetTypeWFile(AsyncCallback<Set<String>> callback);

}
