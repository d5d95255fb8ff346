package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Task;

import java.util.Map;

/**
 * This interface is for task jobs managing. (cancel, kill etc.)
 */
public interface ITaskJobExecutor extends LifeCycle {
	/**
	 * Execute a job (ingestion, export, ...) with its task information.
	 *
	 * @param task Task entity that is needed for task execution.
	 * @return Job
	 */
    IJob startTask(Task task);

    /**
     * Same as startTask(task), with a map of named values added. Values are typed Object, so
     * callers and job code must agree on each entry's type.
     */
    IJob startTask(Task task, Map<String, Object> params);

    void endJob(IJob localJob);

    void stopJob(IJob localJob);

    /**
     * Stop a Job with its UUID. which is a mapping id that could be found in TPM
     * @param JobId The uuid/jobId of the running job.
     */
    boolean stopJobById(String JobId);

    /**
     * Stop a local Job of specified task. It would be called when delete a task
     * @param taskId Task id of which job need to be stopped
     * @return Is the job is successfully stopped or not
     */
    boolean stopLocalJobForTask(long taskId);

    /**
     * Get a job information by current task Id
     * @param taskId Task ID
     * @return The running job for specific task
     */
    IJob getTaskJob(long taskId);

    /**
     * Get a job information by task entity
     * @param task Task Entity
     * @return The running job for specific task
     */
    IJob getTaskJob(Task task);

    /**
     * Takes a job id. isLocalJobCancellableForTask takes a task UUID and returns a boxed Boolean,
     * which can be null and must not be unboxed unchecked.
     */
    boolean isCancellable(String jobId);

    void stopJobForTask(Task task);

    boolean isRunning();

    /**
     * Unlike start and stop inherited from LifeCycle, this declares no checked exception.
     */
    void gracefulShutdown();

    /**
     * All names come back in one String, not a list.
     */
    String getCriticalStepNames();

    /**
     * Check if a task is cancallable or not by its uuid
     * @param taskUuid Task ID
     * @return true/false to let task to stop
     */
    Boolean isLocalJobCancellableForTask(String taskUuid);

    /** Ends the job of an enhancement route and takes the route down. */
    void jobEndEnhanceRoute(IJob job);

    /** Starts the enhancer task again once its metadata conflicts are fixed. */
    IJob startTaskAfterConflictFixed(Task task);

}
