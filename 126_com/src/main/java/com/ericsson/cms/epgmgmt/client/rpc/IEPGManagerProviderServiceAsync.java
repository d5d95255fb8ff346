/*
 * Client-side async counterpart of IEPGManagerProviderService. Each method takes the same
 * arguments as its synchronous twin plus an AsyncCallback, returns at once, and later hands the
 * server result to onSuccess or the exception to onFailure.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTreeNode;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGManagerProviderServiceAsync {

	void getProviders(AsyncCallback<List<UIProviderTreeNode>> callback);

	void getEndPointList(AsyncCallback<List<UIEndPointDetails>> callback);

	void getEpgFormats(AsyncCallback<List<UIEpgFormat>> callback);

	void createProvider(UIProvider uiProvider,
			AsyncCallback<Boolean> callback);
	
	/**
	 * onSuccess receives the existence flag for the given name, so any decision that depends on it
	 * must be made inside the callback.
	 */
	void getProviderByName(String epgName,
			AsyncCallback<Boolean> callback);
	
	void getProvider(Long providerId,
			AsyncCallback<UIProvider> callback);

	void update(UIProvider uiProvider,
			AsyncCallback<Boolean> callback);
	
	void removeProviderById(Long providerId,
			AsyncCallback<Boolean> callback);
}
