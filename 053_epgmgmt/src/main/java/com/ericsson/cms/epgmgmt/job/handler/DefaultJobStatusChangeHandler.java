/*
 * Copies a job's current status, progress and step information onto its stored record and saves
 * it. A job with a blank id is only logged and skipped, since no record can be looked up for it.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IJobManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultJobStatusChangeHandler implements JobStatusChangeHandler {

    private static Logger logger = LoggerFactory.getLogger(DefaultJobStatusChangeHandler.class);

    private IJobManager jobManager;

    public void onChange(Job job) {
        if (StringUtils.isBlank(job.getId())) {
            logger.debug("non-existing Job ID[{}]", job.getId());
            return;
        }

        // Reloads the stored entity and overwrites only these three fields, so its other persisted
        // fields keep their stored values.
        JobEntity dbObj = jobManager.getJob(job.getId());
        dbObj.setStatus(job.getJobEntity().getStatus());
        dbObj.setProgress(job.getJobEntity().getProgress());
        // buildStepInfo is called before getStepInfo, so the value copied is the one it has just
        // produced.
        job.buildStepInfo();
        dbObj.setStepInfo(job.getJobEntity().getStepInfo());

        jobManager.update(dbObj);
    }

    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

}
