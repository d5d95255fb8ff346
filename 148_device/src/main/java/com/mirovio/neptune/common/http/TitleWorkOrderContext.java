package com.mirovio.neptune.common.http;

/**
 * The title and work order a thread is working for: its ids are carried into the log lines
 * (TitleWoContextLogger) and copied by worker threads from the thread that handed them the work.
 */
public class TitleWorkOrderContext {

    private Long titleId;
    private Long workOrderId;
    private Long parentWorkOrderId;
    private String providerId;

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Long getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(Long workOrderId) {
        this.workOrderId = workOrderId;
    }

    public Long getParentWorkOrderId() {
        return parentWorkOrderId;
    }

    public void setParentWorkOrderId(Long parentWorkOrderId) {
        this.parentWorkOrderId = parentWorkOrderId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /** True when no id is set. */
    public boolean isEmpty() {
        return titleId == null && workOrderId == null && parentWorkOrderId == null && providerId == null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "titleId", titleId);
        append(sb, "woId", workOrderId);
        append(sb, "parentWoId", parentWorkOrderId);
        append(sb, "providerId", providerId);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(sb.length() == 0 ? "" : " ").append(name).append('=').append(value);
        }
    }
}
