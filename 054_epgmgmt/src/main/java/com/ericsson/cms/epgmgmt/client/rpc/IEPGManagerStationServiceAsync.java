/*
 * Async twin of IEPGManagerStationService: each list is delivered to the trailing callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGManagerStationServiceAsync {

	void getStations(AsyncCallback<List<UiStation>> callback);

	void getStationsByProviderId(String id, AsyncCallback<List<UiStation>> callback);

	/**
	 * Keeps the start-then-end order of the synchronous method, since GWT matches arguments by
	 * position.
	 */
	void getStationsByHeadendIds(String startHeadendId, String endHeadendId, AsyncCallback<List<UiStation>> callback);

}
