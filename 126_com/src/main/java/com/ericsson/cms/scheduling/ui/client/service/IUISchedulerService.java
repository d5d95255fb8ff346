/*
 * Declares the synchronous GWT RPC contract that client scheduling screens reach through
 * IUISchedulerServiceAsync. GWT generates the proxy, so each method here needs an Async twin with
 * the same parameters plus an AsyncCallback and a void return. The calls load UIWOJob
 * configurations and list entities, templates and metadata trees. They also change jobs in bulk by
 * id sets and read past or future UIExecutionRecord entries. Only getWOJobByJobId,
 * getEntitiesOfType and save declare NeptuneException, which the client receives through its
 * callback's onFailure.
 */
package com.ericsson.cms.scheduling.ui.client.service;

import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The generated proxy posts to this path relative to the GWT module base URL, so the server
 * servlet must be mapped there.
 */
@RemoteServiceRelativePath("service/scheduler/IUISchedulerService")
public interface IUISchedulerService extends RemoteService {

    public UIWOJob getWOJob(long configurationId);

    public UIWOJob getWOJobByJobId(long jobId) throws NeptuneException;

    public List<SchedulesListRow> getAllJobs();

    public List<UIWOJob> getSchedulesByAssociatedEntity(String entityLeadStr, long entityId);

    public Map<String, String> getAllEntityTypes();

    public  Map<Long, String> getEntitiesOfType(String entityLeadStr) throws NeptuneException;

    public List<String> getTemplates(boolean onlyActive);

    public List<UITemplateVariable> getStartVariablesForTemplate(String templateName, boolean onlyRuleable);

    public UiMetadataTree getRuleMetadataTree(String templateName);

    public UiMetadataTree getWOMappingMetadataTree(String templateName, boolean onlyRuleable);

    public UIWOJob save(UIWOJob uiWOJob) throws NeptuneException;

    public void delete(Set<Long> configurationIds);

    void dissociate(Set<Long> ids, long type);

    void setActive(Set<Long> ids, boolean active);

    void runNow(Set<Long> ids);

    public List<UIExecutionRecord> getPastExecutions();

    public List<UIExecutionRecord> getFutureExecutions();

    public List<UIExecutionRecord> getNextNFutureExecutions(int maxResults);

    public void setFutureExecutionsEnabled(Set<UIExecutionRecord> selectedExecutions, boolean enable);

    public boolean isSelfPartnerAssociated();

    public boolean isJobNameAlreadyUsed(String jobName);

    /** Whether the schedule screens offer only "every n hours" (scheduler.executions.isOnlyHour). */
    public boolean getAllowOnlyHourFromConfig();
}
