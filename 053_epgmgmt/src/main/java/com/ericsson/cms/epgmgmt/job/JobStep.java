package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One step of a job run (download, plugin, load, merge, ...): its place in the job, name, times,
 * status, progress in percent and error message. The job keeps its steps as JSON in the
 * EPG_JOB.STEP_INFO column; the processor running the step is held only while it runs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobStep {

    private int id;
    private String stepName;
    private Date startDate;
    private Date endDate;
    private JobStatusEnum status;
    private int progress;
    private String errorMessage;
    @JsonIgnore
    private transient AbstractManageableProcessor processor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public JobStatusEnum getStatus() {
        return status;
    }

    public void setStatus(JobStatusEnum status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @JsonIgnore
    public AbstractManageableProcessor getProcessor() {
        return processor;
    }

    @JsonIgnore
    public void setProcessor(AbstractManageableProcessor processor) {
        this.processor = processor;
    }
}
