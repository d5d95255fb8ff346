/*
 * Async twin of IEPGConfigurationService: each lookup delivers its value to the callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IEPGConfigurationServiceAsync {
   
	void getConfigStringValue(String key, AsyncCallback<String> callback);
    /**
     * Integer mirrors the int return of the synchronous method.
     */
    void getConfigIntValue(String key, AsyncCallback<Integer> callback);

}
