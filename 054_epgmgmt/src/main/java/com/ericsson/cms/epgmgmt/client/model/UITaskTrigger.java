/*
 * Describes when a task runs: a TriggerType and, for schedules, a ScheduleType with a count and
 * arrays of days or weeks, hours and minutes. It also holds an entity trigger value and the
 * partner and task names kept as triggeredByPartner and triggeredByTask. The is... methods turn
 * the two enums into yes/no tests. The trigger-type tests and the schedule-type tests read
 * separate fields, so they are meant to be used together.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.ScheduleType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UITaskTrigger implements IsSerializable
{
    public UITaskTrigger()
    {
    }

    /**
     * Copies the fields of the given UITaskTrigger.
     */
    public UITaskTrigger(UITaskTrigger other)
    {
        this.id = other.id;
        this.triggerType = other.triggerType;
        this.scheduleType = other.scheduleType;
        this.scheduleCount = other.scheduleCount;
        // The three long arrays are assigned as references, so the copy and its source share them,
        // and changing an element in one changes the other.
        this.scheduleDaysOrWeeks = other.scheduleDaysOrWeeks;
        this.scheduleHours = other.scheduleHours;
        this.scheduleMinutes = other.scheduleMinutes;
        this.entityTriggerValue = other.entityTriggerValue;
        this.triggeredByPartner = other.triggeredByPartner;
        this.triggeredByTask = other.triggeredByTask;
    }

    /**
     * A primitive long, so a new trigger has id 0 rather than null.
     */
    private long id;
    // a new task starts on demand (the trigger form selects and reads it)
    private TriggerType triggerType = TriggerType.ONDEMAND;
    /**
     * Daily by default, so even an on-demand trigger answers true to isDailySchedule.
     */
    private ScheduleType scheduleType = ScheduleType.DAILY;
    private int scheduleCount;
    /**
     * The arrays are null until set, and their getters return the arrays themselves, so callers
     * who change elements change this trigger.
     */
    private long[] scheduleDaysOrWeeks;
    private long[] scheduleHours;
    private long[] scheduleMinutes;
    private String entityTriggerValue;
    private String triggeredByPartner;
    private String triggeredByTask;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public TriggerType getTriggerType()
    {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType)
    {
        this.triggerType = triggerType;
    }

    public ScheduleType getScheduleType()
    {
        return scheduleType;
    }

    public void setScheduleType(ScheduleType scheduleType)
    {
        this.scheduleType = scheduleType;
    }

    public int getScheduleCount()
    {
        return scheduleCount;
    }

    public void setScheduleCount(int scheduleCount)
    {
        this.scheduleCount = scheduleCount;
    }

    public long[] getScheduleDaysOrWeeks()
    {
        return scheduleDaysOrWeeks;
    }

    public void setScheduleDaysOrWeeks(long[] scheduleDaysOrWeeks)
    {
        this.scheduleDaysOrWeeks = scheduleDaysOrWeeks;
    }

    public long[] getScheduleHours()
    {
        return scheduleHours;
    }

    public void setScheduleHours(long[] scheduleHours)
    {
        this.scheduleHours = scheduleHours;
    }

    public long[] getScheduleMinutes()
    {
        return scheduleMinutes;
    }

    public void setScheduleMinutes(long[] scheduleMinutes)
    {
        this.scheduleMinutes = scheduleMinutes;
    }

    public String getEntityTriggerValue()
    {
        return entityTriggerValue;
    }

    public void setEntityTriggerValue(String entityTriggerValue)
    {
        this.entityTriggerValue = entityTriggerValue;
    }

    public String getTriggeredByPartner()
    {
        return triggeredByPartner;
    }

    public void setTriggeredByPartner(String triggeredByPartner)
    {
        this.triggeredByPartner = triggeredByPartner;
    }

    public String getTriggeredByTask()
    {
        return triggeredByTask;
    }

    public void setTriggeredByTask(String triggeredByTask)
    {
        this.triggeredByTask = triggeredByTask;
    }

    /** Whether the task runs only when started (by hand, by its REST call or by another task). */
    public boolean isOnDemandType()
    {
        return triggerType == TriggerType.ONDEMAND;
    }

    /** Whether the task runs on a schedule (rather than on demand or at a frequency). */
    public boolean isScheduleType()
    {
        // Enum constants are compared by identity; a null triggerType gives false here and in
        // isOnDemandType.
        return triggerType == TriggerType.SCHEDULE;
    }

    public boolean isDailySchedule()
    {
        // Looks only at scheduleType, not at triggerType, so callers check isScheduleType first.
        // At most one of the three schedule tests is true, and none is true when scheduleType is
        // null.
        return scheduleType == ScheduleType.DAILY;
    }

    public boolean isWeeklySchedule()
    {
        return scheduleType == ScheduleType.WEEKLY;
    }

    public boolean isMonthlySchedule()
    {
        return scheduleType == ScheduleType.MONTHLY;
    }
}
