/*
 * Reply that carries a list of schedules.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

import java.util.ArrayList;
import java.util.List;

/**Defines result for action to get schedule*/
public class ScheduleResult implements Result
{
    /**
     * Starts as an empty list, so the no-arg form yields an empty list rather than null; the other
     * constructor and the setter store the given list itself, null included.
     */
    private List<UiSchedule> schedules = new ArrayList<UiSchedule>();

    public ScheduleResult()
    {
    }

    public ScheduleResult(List<UiSchedule> schedules)
    {
        this.schedules = schedules;
    }

    public List<UiSchedule> getSchedules()
    {
        return schedules;
    }

    public void setSchedules(List<UiSchedule> schedules)
    {
        this.schedules = schedules;
    }
}
