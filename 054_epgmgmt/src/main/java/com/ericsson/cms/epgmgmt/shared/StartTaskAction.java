/*
 * Asks for a task to be started, naming it by a numeric task id and a string job id, with
 * VoidResult as the reply. The no-arg constructor leaves taskId 0 and jobId null, and both setters
 * return this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

public class StartTaskAction implements Action<VoidResult>
{
    private long taskId;
    private String jobId;

    public StartTaskAction()
    {
    }

    public StartTaskAction(long taskId, String jobId)
    {
        this.taskId = taskId;
        this.jobId = jobId;
    }

    public long getTaskId()
    {
        return taskId;
    }

    public StartTaskAction setTaskId(long taskId)
    {
        this.taskId = taskId;
        return this;
    }

    public String getJobId()
    {
        return jobId;
    }

    public StartTaskAction setJobId(String jobId)
    {
        this.jobId = jobId;
        return this;
    }
}
