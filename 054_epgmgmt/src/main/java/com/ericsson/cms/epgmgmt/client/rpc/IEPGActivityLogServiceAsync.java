/*
 * Async twin of IEPGActivityLogService: each call returns at once and hands its result or failure
 * to the trailing callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGActivityLogServiceAsync {

    /**
     * The single ActivityLogResult arrives in onSuccess, and a NeptuneException thrown by the
     * server arrives in onFailure.
     */
    void findActivityLogByFilter(int start, int count, String sortField, boolean ascending, UIActivityLog logs, AsyncCallback<ActivityLogResult> callback);
    void getProviders(AsyncCallback<List<UIPartner>> callback);
    void getPublishers(AsyncCallback<List<UIPartner>> callback);
    void getAllPartner(AsyncCallback<List<UIPartner>> callback);

    
}
