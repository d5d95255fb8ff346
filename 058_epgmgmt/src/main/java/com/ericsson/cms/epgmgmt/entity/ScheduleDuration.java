package com.ericsson.cms.epgmgmt.entity;

import java.sql.Timestamp;

/**
 * One schedule whose start is moved by the overlap rule: its current start time (the row key), the
 * new start time, the new duration in seconds and its end time.
 */
public class ScheduleDuration {

    private Timestamp startTime;
    private Timestamp newStartTime;
    private long duration;
    private Timestamp endTime;

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getNewStartTime() {
        return newStartTime;
    }

    public void setNewStartTime(Timestamp newStartTime) {
        this.newStartTime = newStartTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }
}
