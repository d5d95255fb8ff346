/*
 * Asynchronous twin of IEPGManagerProviderService used by client code: each method takes the same
 * arguments followed by a callback that receives the result or the failure. Each call returns at
 * once, so any follow-up work must continue inside the callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGManagerProviderServiceAsync {
    
    void getProviders(AsyncCallback<List<UIProvider>> asyncCallback);
    
    void getEndPointList(AsyncCallback<List<UIEndPointDetails>> asyncCallback);
    
    void getEpgFormats(AsyncCallback<List<UIEpgFormat>> asyncCallback);
    
    /**
     * The Long passed to the callback is the new provider's id, which can then be given to
     * getProvider.
     */
    void createProvider(UIProvider provider, AsyncCallback<Long> asyncCallback);
    
    void getProviderByName(String name, AsyncCallback<Boolean> asyncCallback);
    
    void getProvider(Long providerId, AsyncCallback<UIProvider> asyncCallback);
    
    void update(UIProvider provider, AsyncCallback<Boolean> asyncCallback);
    
    void removeProviderById(Long providerId, AsyncCallback<Boolean> asyncCallback);
    
    void validateProviderPlugin(UIProvider provider, AsyncCallback<List<String>> asyncCallback);
    
    void getProviderRouteStatus(UIProvider provider, AsyncCallback<Boolean> asyncCallback);
}
