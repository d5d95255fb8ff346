/*
 * Async twin of IEPGManagerHeadendService: lists arrive in onSuccess and NeptuneException arrives
 * in onFailure.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UiHeadend;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGManagerHeadendServiceAsync {

	void getHeadends(AsyncCallback<List<UiHeadend>> callback);

	/**
	 * Matches getHeadendsByProviderId(String provider) by position, not by parameter name.
	 */
	void getHeadendsByProviderId(String id, AsyncCallback<List<UiHeadend>> callback);

}
