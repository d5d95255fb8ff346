package com.ericsson.cms.epgmgmt.shared;

/**
 * First start and last end time (milliseconds) of a provider's schedules, with the offset of the
 * schedule time zone.
 */
public class ScheduleDataTimeRangeResult implements Result
{
    private long startTime;
    private long endTime;
    private int timezoneOffsetInMinutes;

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public int getTimezoneOffsetInMinutes()
    {
        return timezoneOffsetInMinutes;
    }

    public void setTimezoneOffsetInMinutes(int timezoneOffsetInMinutes)
    {
        this.timezoneOffsetInMinutes = timezoneOffsetInMinutes;
    }
}
