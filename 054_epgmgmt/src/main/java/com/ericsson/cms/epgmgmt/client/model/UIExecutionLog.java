/*
 * Holds one job execution for the GWT client: partner and task identity, job type, start and end
 * text, status, run location, comments, the list of steps, and the deletion and error details.
 * Every field is set and read through plain setters and getters, with no checks. Through
 * BeanSupport it also gives generic code a key (the id) and a read of any listed column by its
 * name through getProperty, which routes each name to the matching getter.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

@SuppressWarnings("serial")
public class UIExecutionLog implements IsSerializable, BeanSupport<String> {

    private String id;

    /**
     * Primitive id, so it reads as 0 until setPartnerId is called, not null.
     */
    private long partnerId;

    private String partnerName;

    private String taskName;

    private long taskId;

    private String jobType;

    /**
     * Kept as a String, like endDate and executionTime; this class never parses or formats these
     * values.
     */
    private String startDate;

    private String endDate;

    private String status;
    
    private String executionTime;
    
    /**
     * The setter stores the caller's list reference and the getter hands the same list back, so
     * changes made to that list later show through this object.
     */
    private List<UIExecutionStep> steps;

    private String runOn;
    
    private String comments;
    /**
     * Default Constructor
     */
    public UIExecutionLog() {
        // GWT RPC rebuilds this object through this public no-argument constructor before filling
        // its fields.
        super();
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * @return the partnerName
     */
    public String getPartnerName() {
        return partnerName;
    }

    /**
     * @param partnerName
     *            the partnerName to set
     */
    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    /**
     * @return the taskName
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * @param taskName
     *            the taskName to set
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    
    public void setExecutionTime( String time ) {
        this.executionTime = time;
    }
    
    public String getExecutionTime() {
        return this.executionTime;
    }

    /**
     * @return the steps
     */
    public List<UIExecutionStep> getSteps() {
        return steps;
    }

    /**
     * @param steps
     *            the steps to set
     */
    public void setSteps(List<UIExecutionStep> steps) {
        this.steps = steps;
    }

    /**
     * @return the runOn
     */
    public String getRunOn() {
        return runOn;
    }

    /**
     * @param runOn
     *            the runOn to set
     */
    public void setRunOn(String runOn) {
        this.runOn = runOn;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
    

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record#getKey()
     */
    @Override
    public String getKey() {
        // The row key is the id, so it is null until setId is called.
        return this.getId();
    }

    
    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.model.BeanSupport#getProperty(java.lang.String)
     */
    @SuppressWarnings("deprecation")
    @Override
    public Object getProperty(String propertyName) {
        // Names must match exactly, case included. The two long fields come back boxed: "taskId"
        // with a task id of 7 returns a Long of 7.
        if ("id".equals(propertyName)) {
            return this.getId();
        } else if ("partnerId".equals(propertyName)) {
            return this.getPartnerId();
        } else if ("jobType".equals(propertyName)) {
            return this.getJobType();
        } else if ("startDate".equals(propertyName)) {
            return this.getStartDate();
        } else if ("endDate".equals(propertyName)) {            
            return this.getEndDate();
        } else if ("status".equals(propertyName)) {
            return this.getStatus();
        } else if ("taskId".equals(propertyName)) {
            return this.getTaskId();
        } else if ("partnerName".equals(propertyName)) {
            return this.getPartnerName();
        } else if ("taskName".equals(propertyName)) {
            return this.getTaskName();
        }else if ("executionTime".equals(propertyName)) {
            return this.getExecutionTime();
        }else if ("runOn".equals(propertyName)) {
            return this.getRunOn();
        }else if ("comments".equals(propertyName)) {
            return this.getComments();
        }else {
            // Any other name, null included, yields an empty string rather than null or an
            // exception. Steps, deleted, errorKey and errorMessage have no branch, so asking for
            // "deleted" also returns "".
            return "";
        }
    }

    /** The job's task was deleted since; the job's error (its message key and text). */
    private boolean deleted;

    /**
     * Set together with errorMessage for a failed job; both stay null until their setters are
     * called.
     */
    private String errorKey;

    private String errorMessage;

    /**
     * Defaults to false, because a boolean field starts unset, and getProperty cannot read it.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
