package com.ericsson.cms.screens.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IScreensUserServiceAsync {

	void getUserRoles(AsyncCallback<List<String>> callback);
}
