/*
 * Holds a schedule's start, optional end and repeat interval for QuartzScheduler to turn into a
 * trigger. An interval of -1, the default left by the one-argument constructor, marks a one-time
 * schedule.
 */
package com.ericsson.cms.scheduler;

import java.util.Date;

public class ScheduleTime {
    private Date startDate;
    private Date endDate;
    private long repeatInterval = -1;
    
    public ScheduleTime(Date startTime) {
        this.startDate = startTime;
    }

    public ScheduleTime(Date startDate, Date endDate, long repeatInterval) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.repeatInterval = repeatInterval;
    }
    
    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public boolean isPeriodic() {
        return (repeatInterval != -1);
    }
}
