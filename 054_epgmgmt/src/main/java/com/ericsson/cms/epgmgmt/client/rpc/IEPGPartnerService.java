/*
 * GWT RPC contract for partner management: it lists providers and publishers, creates, reads,
 * updates and removes a partner, and queries that partner's task status, export tasks and
 * subscribers. Every method declares NeptuneException, so async callers see it in onFailure. Its
 * client-side twin is IEPGPartnerServiceAsync.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ProviderTaskStatus;
import com.ericsson.cms.epgmgmt.client.model.SubscribersAndExportTaks;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGPartnerService")
public interface IEPGPartnerService extends RemoteService {

    List<UIPartner> getProviders() throws NeptuneException;

    List<UIPartner> getPublishers() throws NeptuneException;
    
    /**
     * Returns a boxed Long, which the async side receives unchanged as Long.
     */
    Long createPartner(final UIPartner partner) throws NeptuneException;
    
    UIPartner getPartner(final long id) throws NeptuneException;
    
    void update(UIPartner partner) throws NeptuneException;

    void removePartnerById(final long id) throws NeptuneException;
    
    boolean isPartnerTasksRunning(final long id) throws NeptuneException;
    
    ProviderTaskStatus checkProviderTaskStatus(final long id) throws NeptuneException;
    
    List<UITask> getEnableExportTasksForProvider(final long providerId) throws NeptuneException;
    
    /**
     * Both flags are sent in the same order in the async twin, loadSubscribers first and then the
     * export-task flag.
     */
    SubscribersAndExportTaks getSubscribersAndExportTasks(final long id, final boolean loadSubscribers, final boolean loadExportTask) throws NeptuneException;
}
