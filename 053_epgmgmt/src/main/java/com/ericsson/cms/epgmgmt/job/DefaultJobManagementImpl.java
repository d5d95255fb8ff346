/*
 * Cancels one bound job. cancelJob records the given message key as the job entity's error key,
 * then asks the executor to stop that job. setJob must be called first, because cancelJob
 * dereferences the job.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManagement;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import org.springframework.beans.factory.annotation.Autowired;

public class DefaultJobManagementImpl implements IJobManagement {
    private ITaskJobExecutor jobExecutor;

    private IJob job;

    @Override
    public void cancelJob(String messageKey) {
        job.getJobEntity().setErrorKey(messageKey);
        jobExecutor.stopJob(job);
    }

    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    public void setJob(IJob job) {
        this.job = job;
    }
}
