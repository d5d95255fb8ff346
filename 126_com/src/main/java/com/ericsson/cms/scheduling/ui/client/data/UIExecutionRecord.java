/*
 * Carries one job run between the server and the GWT client as a plain bean. Each getter returns
 * the field its setter last stored, with no checks, copying or derived values, and every field
 * stays null (or false for the two flags) until it is set.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Date;

/**
 * A past or future run of a job as the execution lists show it.
 */
public class UIExecutionRecord implements IsSerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept separate from woJobId; nothing here ties the two ids together, so either may be null
     * while the other is set.
     */
    private Long jobId;
    private Long woJobId;
    private String jobName;
    private String associatedEntityType;
    private String association;
    /**
     * The date and its display string are stored independently; setting one never updates the
     * other, so whoever fills the record must set both to keep them in step.
     */
    private Date executionTime;
    private String executionTimeString;
    private String historyToken;
    /**
     * The two flags start as false on a new record.
     */
    private boolean enabled;
    private boolean stale;

    /**
     * GWT RPC needs a public no-argument constructor to rebuild the record on the other side of
     * the call.
     */
    public UIExecutionRecord() {
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getWoJobId() {
        return woJobId;
    }

    public void setWoJobId(Long woJobId) {
        this.woJobId = woJobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType(String associatedEntityType) {
        this.associatedEntityType = associatedEntityType;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Date executionTime) {
        this.executionTime = executionTime;
    }

    public String getExecutionTimeString() {
        return executionTimeString;
    }

    public void setExecutionTimeString(String executionTimeString) {
        this.executionTimeString = executionTimeString;
    }

    public String getHistoryToken() {
        return historyToken;
    }

    public void setHistoryToken(String historyToken) {
        this.historyToken = historyToken;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }
}
