/*
 * Records the outcome of a source file cleanup as a job step and reports it. markStepStart must be
 * called first to number and time-stamp the step. logResult then closes the step, appends it to
 * the job and writes the rebuilt step info to the stored job record. It also logs the result to
 * the alarm activity log, adding a warning email entry only when cleanup failed.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.JobStep;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EpgDeleteSourceFileLogger {

    protected static final Logger LOGGER = LoggerFactory.getLogger(EpgDeleteSourceFileLogger.class);

    public static final String JOB_STEP_NAME = "Clean Source File";

    private IAlarmActivityLogManager alarmActivityLogManager;

    private IJobManager jobManager;

    public void markStepStart(Job job, JobStep deleteFileJobStep) {
        LOGGER.info("Job Step Start: {}", JOB_STEP_NAME);

        // The id is the number of steps already on the job, e.g. a job with three steps gives this
        // step id 3, the slot it takes when logResult adds it.
        deleteFileJobStep.setId(job.getSteps().size());
        deleteFileJobStep.setStepName(JOB_STEP_NAME);
        deleteFileJobStep.setStartDate(new Date());
    }

    private void markStepEnd(Boolean succeed, String message, JobStep deleteFileJobStep) {
        deleteFileJobStep.setEndDate(new Date());
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        if (succeed) {
            deleteFileJobStep.setStatus(JobStatusEnum.COMPLETED);
            LOGGER.info(message);
        } else {
            deleteFileJobStep.setStatus(JobStatusEnum.FAILDED);
            deleteFileJobStep.setErrorMessage(message);
            LOGGER.error(message);
        }

        LOGGER.info("Job Step End: {}", JOB_STEP_NAME);
    }

    public void logResult(Boolean deleteSucceed, String resultMsg, Job job, JobStep deleteFileJobStep) {
        markStepEnd(deleteSucceed, resultMsg, deleteFileJobStep);
        job.addStep(deleteFileJobStep);

        // update job detail:
        job.buildStepInfo();
        // Reloads the stored job and copies across only the step info, so other fields of the
        // in-memory job entity are not written back here.
        JobEntity jobEntityInDb = jobManager.getJob(job.getId());
        jobEntityInDb.setStepInfo(job.getJobEntity().getStepInfo());
        jobManager.update(jobEntityInDb);

        // update Alarm-Activity-Log & Email-Alert
        PluginLogSeverity severity = PluginLogSeverity.WARNING;
        if (deleteSucceed) {
            severity = PluginLogSeverity.INFORMATION;
        }
        alarmActivityLogManager.log(severity, PluginLogComponent.SYSTEM, resultMsg, job.getJobEntity().getPartnerId(), PartnerTypeEnum.Provider.toString());

        if (severity != PluginLogSeverity.INFORMATION) {
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", resultMsg, PluginLogComponent.SYSTEM));
        }
    }

    public IAlarmActivityLogManager getAlarmActivityLogManager() {
        return alarmActivityLogManager;
    }

    @Autowired
    public void setAlarmActivityLogManager(IAlarmActivityLogManager alarmActivityLogManager) {
        this.alarmActivityLogManager = alarmActivityLogManager;
    }

    public IJobManager getJobManager() {
        return jobManager;
    }

    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

}
