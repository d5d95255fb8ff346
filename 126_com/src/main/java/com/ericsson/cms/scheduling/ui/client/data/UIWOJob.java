/*
 * Extends UIJob with the template, priority and parameter mapping of a work-order job, as a plain
 * bean with no checks.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A work-order job: a job that starts a workflow template with mapped parameters at a priority.
 */
public class UIWOJob extends UIJob {

    private static final long serialVersionUID = 1L;

    /**
     * A field of its own, separate from the inherited id; nothing here keeps the two in step.
     */
    private Long jobId;
    private String templateName;
    private String priority;
    /**
     * Starts as an empty map; the getter returns it live, and the setter stores the caller's map
     * without copying it.
     */
    private Map<String, String> woMappingParams = new HashMap<String, String>();

    public UIWOJob() {
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Map<String, String> getWoMappingParams() {
        return woMappingParams;
    }

    public void setWoMappingParams(Map<String, String> woMappingParams) {
        this.woMappingParams = woMappingParams;
    }
}
