/*
 * Asynchronous twin of IEPGPublisherService: each method takes the same arguments plus a trailing
 * callback, and the primitive long result arrives boxed as a Long. Calls return immediately, so
 * code that needs a result, such as a follow-up getPublisher on a newly created id, must run
 * inside the callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGPublisherServiceAsync {
    
    void getPublishers(AsyncCallback<List<UIPublisher>> callback);

    void getPublisher(Long publisherId, AsyncCallback<UIPublisher> callback);
    
    void createPublisher(UIPublisher publisher, AsyncCallback<Long> callback);
    
    void updatePublisher(UIPublisher publisher, AsyncCallback<Boolean> callback);

    void removePublisherById(Long publisherId, AsyncCallback<Boolean> callback);
    
    void getPublisherEpgFormats(AsyncCallback<List<UIEpgFormat>> callback);
    
    void validatePublisherPlugin(UIPublisher publisher, AsyncCallback<List<String>> callback);
    
    void getPublisherRouteStatus(UIPublisher publisher, AsyncCallback<Boolean> callback);
}
