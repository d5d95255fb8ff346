/*
 * Starts the export tasks subscribed to an ingest task after that ingest job completes. The task
 * manager supplies the subscribers of the finished job's task, and each enabled, manual one is
 * passed to the job executor. A job of any other type or status is ignored.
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
 * Ingest Job subscriber
 *
 */
public class IngestJobSubscriber implements PostEventHandler {

    private ITaskManager taskManager;

    private ITaskJobExecutor jobExecutor;

    /**
     * Start the subscribed Export tasks (if enabled and manual) after one Ingestion task is completed.
     */
    @Override
    public void afterJobDone(IJob job) {
        // Type is checked before status, and either mismatch ends the call with no side effect.
        if (job.getJobEntity().getType() != TaskTypeEnum.INGEST) {
            return;
        }
        if (job.getJobEntity().getStatus() != JobStatusEnum.COMPLETED) {
            return;
        }
        Task ingestTask = job.getTask();
        List<Task> subscribers = taskManager.getSubscribers(ingestTask);
        for (Task exportTask : subscribers) {
            // Subscribers that are disabled or not manual are left alone, and an empty list starts
            // nothing.
            if (exportTask.isEnabled() && exportTask.isManual()) {
                jobExecutor.startTask(exportTask);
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
