/*
 * Holds one activity log entry for GWT RPC: its id, time, component, description, partner name,
 * severity, source id and type, and a start and end date. It is a bean with no logic, and every
 * field stays null until it is set.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIActivityLog implements IsSerializable
{
    /**
     * The ids are boxed Long, so null means not set rather than 0.
     */
    private Long id;
    /**
     * All dates are kept as strings, and nothing here checks their format.
     */
    private String activityDate;
    private String component;
    private String description;
    private String partnerName;
    private String severity;
    /**
     * The source is given by an id together with a type string, and the two are set separately.
     */
    private Long sourceId;
    private String sourceType;
    private String startDate;
    private String endDate;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getActivityDate()
    {
        return activityDate;
    }

    public void setActivityDate(String activityDate)
    {
        this.activityDate = activityDate;
    }

    public String getComponent()
    {
        return component;
    }

    public void setComponent(String component)
    {
        this.component = component;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getPartnerName()
    {
        return partnerName;
    }

    public void setPartnerName(String partnerName)
    {
        this.partnerName = partnerName;
    }

    public String getSeverity()
    {
        return severity;
    }

    public void setSeverity(String severity)
    {
        this.severity = severity;
    }

    public Long getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(Long sourceId)
    {
        this.sourceId = sourceId;
    }

    public String getSourceType()
    {
        return sourceType;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    public String getStartDate()
    {
        return startDate;
    }

    /**
     * This setter and setEndDate store the given value as is, with no check that start comes
     * before end.
     */
    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }
}
