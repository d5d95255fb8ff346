/*
 * Starts the ingest tasks that follow an ingest task once it finishes. Only when the finished job
 * is of type INGEST and has status COMPLETED does it ask the task manager for the tasks that
 * follow the job's task. Each of those that is both enabled and manual is handed to the job
 * executor to start.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Ingest job following ingestion handler.
 *
 */
public class IngestJobFollowingIngestion implements PostEventHandler {

    private ITaskManager taskManager;

    private ITaskJobExecutor jobExecutor;

    /**
     * Start the Ingestion task(if it is manual) after one Ingestion task is completed.
     */
    @Override
    public void afterJobDone(IJob job) {
        // Both guards return early, so a job of another type or a job that did not complete starts
        // nothing.
        if (job.getJobEntity().getType() != TaskTypeEnum.INGEST) {
            return;
        }
        if (job.getJobEntity().getStatus() != JobStatusEnum.COMPLETED) {
            return;
        }
        Task current = job.getTask();
        List<Task> ingestTaskList = taskManager.getFollowingIngestionList(current);
        // An empty list starts nothing, and disabled or non-manual tasks in it are skipped.
        for (Task ingestTask : ingestTaskList) {
            if (ingestTask.isEnabled() && ingestTask.isManual()) {
                jobExecutor.startTask(ingestTask);
            }

        }
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }
}
