/*
 * Asynchronous twin of IUISchedulerService that client code calls. Each method mirrors a service
 * method and returns void at once. It later hands the result, or any thrown exception, to its
 * AsyncCallback, so follow-up work must run inside onSuccess or onFailure, not after the call.
 * Primitive results arrive boxed, so the boolean methods take AsyncCallback<Boolean>.
 */
package com.ericsson.cms.scheduling.ui.client.service;

import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IUISchedulerServiceAsync {

    void isSelfPartnerAssociated(AsyncCallback<Boolean> callback);

    void getWOJob(long configurationId, AsyncCallback<UIWOJob> callback);

    void getWOJobByJobId(long jobId, AsyncCallback<UIWOJob> callback);

    void getAllJobs(AsyncCallback<List<SchedulesListRow>> callback);

    void getSchedulesByAssociatedEntity(String entityLeadStr, long entityId, AsyncCallback<List<UIWOJob>> callback);

    void getAllEntityTypes(AsyncCallback<Map<String, String>> callback);

    void getEntitiesOfType(String entityLeadStr, AsyncCallback<Map<Long, String>> callback);

    void getTemplates(boolean onlyActive, AsyncCallback<List<String>> callback);

    void getStartVariablesForTemplate(String template, boolean onlyRuleable, AsyncCallback<List<UITemplateVariable>> callback);

    void isJobNameAlreadyUsed(String jobName, AsyncCallback<Boolean> callback);

    void getRuleMetadataTree(String template, AsyncCallback<UiMetadataTree> callback);

    void getWOMappingMetadataTree(String template, boolean onlyRuleable, AsyncCallback<UiMetadataTree> callback);

    /**
     * RPC serializes the argument, so changes the server makes reach the client only through the
     * UIWOJob handed to onSuccess.
     */
    void save(UIWOJob uiWOJob, AsyncCallback<UIWOJob> callback);

    /**
     * A Void callback receives null in onSuccess; it signals only completion or failure.
     */
    void delete(Set<Long> configurationIds, AsyncCallback<Void> callback);

    void dissociate(Set<Long> ids, long type, AsyncCallback<Void> callback);

    void setActive(Set<Long> ids, boolean active, AsyncCallback<Void> callback);

    void runNow(Set<Long> ids, AsyncCallback<Void> callback);

    public void getPastExecutions(AsyncCallback<List<UIExecutionRecord>> callback);

    void getFutureExecutions(AsyncCallback<List<UIExecutionRecord>> callback);

    void getNextNFutureExecutions(int maxResults, AsyncCallback<List<UIExecutionRecord>> callback);

    /**
     * The whole selected set is serialized and sent in one call, so a single callback reports the
     * outcome for all records.
     */
    void setFutureExecutionsEnabled(Set<UIExecutionRecord> selectedExecutions, boolean enable, AsyncCallback<Void> callback);

    void getAllowOnlyHourFromConfig(AsyncCallback<Boolean> callback);
}
