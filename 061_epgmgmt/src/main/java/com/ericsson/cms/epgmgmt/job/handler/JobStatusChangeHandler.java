package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.job.Job;

/**
 * Job status change handler.
 *
 */
public interface JobStatusChangeHandler {
    /**
     * On job status change handler.
     *
     * @param job
     *            job entity
     */
    void onChange(Job job);
}
