/*
 * Async twin of IEPGTaskService: each call adds a trailing callback typed with the boxed result
 * (Long, Boolean, Void, List or Set). Both interfaces must change together for GWT to bind them.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public interface IEPGTaskServiceAsync {
	
    void getTasks(long partnerId, AsyncCallback<List<UITask>> callback);

    void getAllTasks(AsyncCallback<List<UITask>> callback);
    
    /**
     * The Void callbacks of activateTask, updateTask and deleteTask receive null on success, so
     * only failures carry information.
     */
    void activateTask(long taskId, Boolean status, AsyncCallback<Void> callback);

    void validateTask(UITask task,AsyncCallback<List<String>> callback);
    
    void createTask(UITask task,AsyncCallback<Long> callback);
    
    void updateTask(UITask task,AsyncCallback<Void> callback);
    
    void deleteTask(long taskId,AsyncCallback<Void> callback);
    
    void getIngestTasks(AsyncCallback<List<UITask>> callback);
    
    void getExportTasks(AsyncCallback<List<UITask>> callback);
    
    void getTasksByPartnerId(long partnerId, AsyncCallback<List<UITask>> callback);
    
    /**
     * This call and the ones after it, except getConflictEndpoint, map to methods without a
     * declared NeptuneException. For those, onFailure gets only generic RPC errors.
     */
    void getTask(long taskId, AsyncCallback<UITask> calllback);
    
    void getConflictEndpoint (UITask tsk, AsyncCallback<UITask> calllback);
    
    void getEnabledSubscribedTasks(long receiverId,AsyncCallback<Set<UITask>> calllback);
    
    /**
     * Boolean mirrors the primitive boolean result of the synchronous method.
     */
    void isTaskEnableInDb(UITask uiTask, AsyncCallback<Boolean> callback);
    
    void getProviderForExportTask(long taskId,AsyncCallback<UIPartner> calllback);
    
    void getSubscribedTask(long taskId, AsyncCallback<UITask> calllback);
    
}
