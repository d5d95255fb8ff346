package com.ericsson.cms.epgmgmt.client.model;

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
        this.scheduleDaysOrWeeks = other.scheduleDaysOrWeeks;
        this.scheduleHours = other.scheduleHours;
        this.scheduleMinutes = other.scheduleMinutes;
        this.entityTriggerValue = other.entityTriggerValue;
        this.triggeredByPartner = other.triggeredByPartner;
        this.triggeredByTask = other.triggeredByTask;
    }

    private long id;
    private TriggerType triggerType;
    private String scheduleType;
    private int scheduleCount;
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

    public String getScheduleType()
    {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType)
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
}
