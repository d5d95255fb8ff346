/*
 * Client-side asynchronous twin of IUISiteCISService. Each method takes the same arguments plus a
 * final AsyncCallback typed with the synchronous result, or Void where that returns nothing.
 * Change both interfaces together.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UICISNotification;
import com.ericsson.cms.sites.ui.client.entities.UISiteCIS;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public interface IUISiteCISServiceAsync {

    void getSiteCIS(int id, AsyncCallback<List<UICISNotification>> callback);

    void deleteNotificationItems(List<UICISNotification> listApprvlWorkflow, AsyncCallback<Void> callback);

    void validate(UISiteCIS rule, AsyncCallback<Set<String>> callback);

    void createNotificationItem(Integer id, UICISNotification notificationItem, AsyncCallback<Void> callback);

}
