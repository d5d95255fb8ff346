/*
 * Wraps one schedule to update, with BooleanResult as the reply. The schedule stays null after the
 * no-arg constructor until setSchedule, which returns this.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

public class UpdateScheduleAction implements Action<BooleanResult>
{

    private UiSchedule schedule;

    public UpdateScheduleAction()
    {
    }

    public UpdateScheduleAction(UiSchedule schedule)
    {
        this.schedule = schedule;
    }

    public UiSchedule getSchedule()
    {
        return schedule;
    }

    public UpdateScheduleAction setSchedule(UiSchedule schedule)
    {
        this.schedule = schedule;
        return this;
    }
}
