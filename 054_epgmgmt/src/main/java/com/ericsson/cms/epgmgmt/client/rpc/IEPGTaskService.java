/*
 * GWT RPC contract for tasks: it lists them by partner, by kind or all together, and validates,
 * creates, updates, activates and deletes them. It also looks up related tasks and providers. From
 * getTask onward, every method except getConflictEndpoint declares no NeptuneException, so server
 * errors from those methods reach clients only as generic RPC failures.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Set;

@RemoteServiceRelativePath("service/epgmgmt/IEPGTaskService")
public interface IEPGTaskService extends RemoteService {

    List<UITask> getTasks(long partnerId) throws NeptuneException;

    List<UITask> getAllTasks() throws NeptuneException;

    /**
     * status is a boxed Boolean, so null can cross the wire. The interface does not fix what the
     * server does with null.
     */
    void activateTask(long taskId, Boolean status) throws NeptuneException;
    
    List<String> validateTask(UITask task) throws NeptuneException;
    
    /**
     * Returns a primitive long, which async callers receive boxed as Long.
     */
    long createTask(UITask task) throws NeptuneException;
    
    void updateTask(UITask task) throws NeptuneException;
    
    void deleteTask(long taskId) throws NeptuneException;
    
    List<UITask> getIngestTasks() throws NeptuneException;
    
    List<UITask> getExportTasks() throws NeptuneException;
    
    List<UITask> getTasksByPartnerId(long partnerId) throws NeptuneException;
    
    UITask getTask(long taskId);
    
    UITask getConflictEndpoint(UITask tsk) throws NeptuneException ;
    
    /**
     * Returns a Set rather than a List, so the type promises no order.
     */
    Set<UITask> getEnabledSubscribedTasks(long receiverId);
    
    boolean isTaskEnableInDb(UITask uiTask);
    
    UIPartner getProviderForExportTask(long taskId);
    
    UITask getSubscribedTask(long taskId);
}
