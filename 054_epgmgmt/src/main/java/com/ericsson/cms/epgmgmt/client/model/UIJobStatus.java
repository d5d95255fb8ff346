/*
 * Describes the state of one job for display: its id, name, JobType and JobStatus, the last
 * execution as text, and the node address. It also holds the partner and task the job belongs to,
 * by id and name, a progress value, the current step, an error message and whether the job can be
 * cancelled. Apart from the accessors there is only a copy constructor, which builds a second
 * object with the same field values.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UIJobStatus implements IsSerializable
{
    public UIJobStatus()
    {
    }

    /**
     * Copies the fields of the given UIJobStatus.
     */
    public UIJobStatus(UIJobStatus other)
    {
        // Fields are copied one by one, so a field added to the class must also be added here, or
        // copies will carry its default.
        this.jobId = other.jobId;
        this.jobName = other.jobName;
        this.jobType = other.jobType;
        this.jobStatus = other.jobStatus;
        this.lastExecution = other.lastExecution;
        this.nodeAddress = other.nodeAddress;
        this.partnerId = other.partnerId;
        this.partnerName = other.partnerName;
        this.taskId = other.taskId;
        this.taskName = other.taskName;
        this.progress = other.progress;
        this.step = other.step;
        this.errMsg = other.errMsg;
        this.cancellable = other.cancellable;
    }

    private String jobId;
    private String jobName;
    private JobType jobType;
    private JobStatus jobStatus;
    /**
     * The last execution is kept as text, so it is not parsed or compared here.
     */
    private String lastExecution;
    private String nodeAddress;
    /**
     * partnerId and taskId are Long objects and stay null until set; progress and cancellable are
     * primitives and start at 0 and false.
     */
    private Long partnerId;
    private String partnerName;
    private Long taskId;
    private String taskName;
    /**
     * Stored as given; no range is enforced, so any int passes through, including a negative value
     * or one above 100.
     */
    private int progress;
    private String step;
    /**
     * step and errMsg are free text and are null until set.
     */
    private String errMsg;
    private boolean cancellable;

    public String getJobId()
    {
        return jobId;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String jobName)
    {
        this.jobName = jobName;
    }

    public JobType getJobType()
    {
        return jobType;
    }

    public void setJobType(JobType jobType)
    {
        this.jobType = jobType;
    }

    public JobStatus getJobStatus()
    {
        return jobStatus;
    }

    public void setJobStatus(JobStatus jobStatus)
    {
        this.jobStatus = jobStatus;
    }

    public String getLastExecution()
    {
        return lastExecution;
    }

    public void setLastExecution(String lastExecution)
    {
        this.lastExecution = lastExecution;
    }

    public String getNodeAddress()
    {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress)
    {
        this.nodeAddress = nodeAddress;
    }

    public Long getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(Long partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getPartnerName()
    {
        return partnerName;
    }

    public void setPartnerName(String partnerName)
    {
        this.partnerName = partnerName;
    }

    public Long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(Long taskId)
    {
        this.taskId = taskId;
    }

    public String getTaskName()
    {
        return taskName;
    }

    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public String getStep()
    {
        return step;
    }

    public void setStep(String step)
    {
        this.step = step;
    }

    public String getErrMsg()
    {
        return errMsg;
    }

    public void setErrMsg(String errMsg)
    {
        this.errMsg = errMsg;
    }

    public boolean isCancellable()
    {
        return cancellable;
    }

    public void setCancellable(boolean cancellable)
    {
        this.cancellable = cancellable;
    }
}
