/*
 * Asynchronous client form of getLinks; the link list arrives through the callback.
 */
package com.ericsson.cms.tools.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface UiToolsLinkFetcherAsync {
    void getLinks(AsyncCallback<List<Link>> callback);
}
