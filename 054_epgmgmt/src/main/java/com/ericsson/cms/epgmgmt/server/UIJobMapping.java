/*
 * Builds the UI status row for a task from the task itself and its most recent job. It asks the
 * cluster manager whether the node running a job is up and asks the executor whether the job can
 * be cancelled. The three collaborators are set through the autowired setters and must be in place
 * before getJobStatus is called.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.job.JobStep;
import com.ericsson.cms.epgmgmt.server.utils.ExecutionLogUtil;
import com.ericsson.cms.epgmgmt.server.utils.JobStatusUtil;
import com.ericsson.cms.epgmgmt.server.utils.StandardDateFormatConverter;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Used to convert the internal job and task entity to the corresponding UI model object
 * 
 *
 */
public class UIJobMapping {
    private IJobManager jobManager;

    private HazelcastManager hazelcastManager;

    private ITaskJobExecutor jobExecutor;

    /**
     * The defaults are DEACTIVE and cancellable. A disabled task, or an enabled one with no recent
     * job, is returned with only the task and partner fields filled.
     */
    public UIJobStatus getJobStatus(Task task) throws Exception {
        UIJobStatus uiJob = new UIJobStatus();
        uiJob.setTaskId(task.getId());
        uiJob.setTaskName(task.getName());
        uiJob.setPartnerId(task.getPartner().getId());
        uiJob.setPartnerName(task.getPartner().getName());
        uiJob.setJobName(task.getPartner().getName() + ": " + task.getName());
        uiJob.setJobType(TaskTypeEnum.INGEST == task.getType() ? JobType.INGEST : JobType.EXPORT);
        uiJob.setJobStatus(JobStatus.DEACTIVE);
        uiJob.setCancellable(true);

        if (task.isEnabled()) {
            JobEntity job = jobManager.findRecentJob(task.getId());
            if (job != null) {
                uiJob.setJobId(job.getId());

                // A running or transferring job whose node is down is reported INVALID and
                // returned early, without dates, progress or step.
                if (!isStatusValid(job)) {
                    uiJob.setJobStatus(JobStatus.INVALID);
                    uiJob.setErrMsg("The server on which this job is running is not up. And this job cannot be started manually for now.");
                    return uiJob;
                }

                uiJob.setLastExecution(job.getStartDate() == null ? null : StandardDateFormatConverter.toString(job
                        .getStartDate()));
                uiJob.setErrMsg(ExecutionLogUtil.convertErrorMessage(job));
                uiJob.setProgress(job.getProgress());
                uiJob.setJobStatus(JobStatusUtil.getJobStatus(job.getStatus()));
                // Node, step and cancellability are filled only while the job runs or transfers.
                // The step is the last entry of the JSON step array; for example, three recorded
                // steps give the third step's name.
                if (JobStatusEnum.isRunningOrTransferring(job.getStatus())) {
                    uiJob.setNodeAddress(job.getRunOn());
                    if (StringUtils.isNotBlank(job.getStepInfo())) {
                        JobStep[] steps = JsonUtil.readArray(job.getStepInfo(),
                                JobStep.class);
                        if (steps.length > 0) {
                            uiJob.setStep(steps[steps.length - 1].getStepName());
                        }
                    }

                    uiJob.setCancellable(jobExecutor.isCancellable(job.getId()));
                }
            }
        }

        return uiJob;
    }

    /**
     * Only running or transferring jobs depend on their node being up; a job in any other status
     * counts as valid.
     */
    private boolean isStatusValid(JobEntity job) {
        if (JobStatusEnum.isRunningOrTransferring(job.getStatus())) {
            return hazelcastManager.isRemoteServerUp(job.getRunOn());
        }

        return true;
    }

    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }

    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }
}
