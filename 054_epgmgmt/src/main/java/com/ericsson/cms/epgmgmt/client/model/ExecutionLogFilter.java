/*
 * Carries the query for a page of execution log entries over GWT RPC: optional partner, task,
 * status and date filters, plus paging and sort settings. Every field starts as null, 0 or false
 * until it is set. setPageInfo sets the four paging and sort fields in one call.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ExecutionLogFilter implements IsSerializable
{
    /**
     * The ids are boxed Long, so null means not set, which differs from 0.
     */
    private Long partnerId;
    private String partnerType;
    private Long taskId;
    private String status;
    /**
     * Dates are kept as strings, and no format is checked here.
     */
    private String startDate;
    private String endDate;
    /**
     * These primitives default to 0 until set.
     */
    private int pageNumber;
    private int pageSize;
    private String sortProperty;
    /**
     * Defaults to false until set.
     */
    private boolean ascending;

    public Long getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(Long partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getPartnerType()
    {
        return partnerType;
    }

    public void setPartnerType(String partnerType)
    {
        this.partnerType = partnerType;
    }

    public Long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(Long taskId)
    {
        this.taskId = taskId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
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

    public int getPageNumber()
    {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public String getSortProperty()
    {
        return sortProperty;
    }

    public void setSortProperty(String sortProperty)
    {
        this.sortProperty = sortProperty;
    }

    public boolean isAscending()
    {
        return ascending;
    }

    public void setAscending(boolean ascending)
    {
        this.ascending = ascending;
    }

    /** The page (number and size) and the sort (property, direction) of the log table. */
    public void setPageInfo(int pageNumber, int pageSize, String sortProperty, boolean ascending)
    {
        // Goes through the public setters, so a subclass that overrides them also affects this
        // method.
        setPageNumber(pageNumber);
        setPageSize(pageSize);
        setSortProperty(sortProperty);
        setAscending(ascending);
    }
}
