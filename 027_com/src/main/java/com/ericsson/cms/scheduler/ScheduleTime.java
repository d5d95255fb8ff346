/*
 * Holds when a schedule runs: a start date alone for a one-time run, or a start date, end date and
 * repeat interval for repeating runs.
 */
package com.ericsson.cms.scheduler;

import java.util.Date;

public class ScheduleTime {
    
    private Date startDate;
    private Date endDate;
    /**
     * The value -1 marks a one-time schedule; the one-date constructor leaves it unset, so its end
     * date stays null.
     */
    private long repeatInterval = -1;
    
    public ScheduleTime(Date onDate) {
        this.startDate = onDate;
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
    
    /**
     * Any interval other than -1 counts as periodic, so 0 or -5 given to the three-argument
     * constructor returns true.
     */
    public boolean isPeriodic() {
        return repeatInterval != -1;
    }
}
