/*
 * Async twin of IEPGPartnerService: each method keeps the synchronous name and parameters and adds
 * a callback typed with the boxed return (Long, Boolean or Void). The two files must change
 * together for GWT to bind them.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ProviderTaskStatus;
import com.ericsson.cms.epgmgmt.client.model.SubscribersAndExportTaks;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGPartnerServiceAsync {

    void getProviders(AsyncCallback<List<UIPartner>> callback);

    void getPublishers(AsyncCallback<List<UIPartner>> callback);
    
    void createPartner(UIPartner partner,AsyncCallback<Long> callback);

    void getPartner(long id, AsyncCallback<UIPartner> callback);
    
    void update(UIPartner partner,AsyncCallback<Void> callback);
    
    void removePartnerById(long id,AsyncCallback<Void> callback);
    
    void isPartnerTasksRunning(long id,AsyncCallback<Boolean> callback);
    
    /**
     * The parameter is named providerId here and id in the synchronous method. GWT matches them by
     * position.
     */
    void checkProviderTaskStatus(long providerId,AsyncCallback<ProviderTaskStatus> callback);
    
    void getEnableExportTasksForProvider(long providerId,AsyncCallback<List<UITask>> callback);
    
    /**
     * The last flag is loadExportTasks here and loadExportTask in the synchronous method. It is
     * the same position, so GWT binds them.
     */
    void getSubscribersAndExportTasks(long id, boolean loadSubscribers, boolean loadExportTasks,AsyncCallback<SubscribersAndExportTaks> callback);
}
