package com.mirovio.cms.device.notification.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The times of a work order as the work order details service answers them: its end, or the time
 * it failed; both empty while it runs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkOrderDetails {

    private String end;

    private String errorTime;

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(String errorTime) {
        this.errorTime = errorTime;
    }
}
