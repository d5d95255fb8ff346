package com.ericsson.cms.epgmgmt.shared;

/**Defines result with information about time zone of selected partner schedule*/
public class ScheduleTimeZoneSettingResult implements Result
{

    /**
     * The no-arg form reports 0 minutes and "UTC", so an unset result reads as UTC. There are no
     * setters, so values are fixed after construction.
     */
    private int offsetInMinutes = 0;
    private String timeZone = "UTC";

    public ScheduleTimeZoneSettingResult()
    {
    }

    public ScheduleTimeZoneSettingResult(int offsetInMinutes, String timeZone)
    {
        this.offsetInMinutes = offsetInMinutes;
        this.timeZone = timeZone;
    }

    /**
     * Returns offset in minutes relatively to GMT time (for example, +5:30 hours counts as 5*60 + 30 minutes)
     */
    public int getOffsetInMinutes()
    {
        return offsetInMinutes;
    }

    /**
     * Returns time zone id
     */
    public String getTimeZone()
    {
        return timeZone;
    }
}
