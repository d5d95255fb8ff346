/*
 * Holds one named step of an execution with its start date, end date, execution time and status,
 * all kept as Strings with plain accessors.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIExecutionStep implements IsSerializable
{
    private String name;
    /**
     * The dates and the duration are text, so nothing here parses, checks or compares them; they
     * keep whatever format the setter was given.
     */
    private String startDate;
    private String endDate;
    private String executionTime;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getStartDate()
    {
        return startDate;
    }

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

    public String getExecutionTime()
    {
        return executionTime;
    }

    public void setExecutionTime(String executionTime)
    {
        this.executionTime = executionTime;
    }

    /**
     * Declared after the accessors; the position of a field has no effect on the class.
     */
    private String status;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
