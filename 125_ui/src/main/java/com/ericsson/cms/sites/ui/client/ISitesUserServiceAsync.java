package com.ericsson.cms.sites.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface ISitesUserServiceAsync
{
    void getUserRoles(AsyncCallback<List<String>> callback);
}
