/*
 * Holds the search criteria of the program guide screen and travels over GWT RPC.
 * ProgramGuideDataProvider passes it to findProgramsByFilter and copies its duration, time, time
 * key and headend onto the first result it returns.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

public class UiProgramGuideFilter implements IsSerializable {

    private String headendId;
    private String headend;
    /**
     * The setter and constructor store the Date by reference, so later changes to the caller's
     * Date object also change the filter.
     */
    private Date startDate;
    private String time;
    private String timeKey;
    private String duration;
    /**
     * Must be non-null before a search, because the data provider calls toString on it to build
     * the sort argument.
     */
    private PGSortPropertyEnum sortType;
    private boolean isAscending;

    public UiProgramGuideFilter() {
        super();
    }

    /**
     * Leaves headend and timeKey null; set them through their setters if the returned result
     * should carry them.
     */
    public UiProgramGuideFilter(String headendId, Date startDate, String time, String duration,
            PGSortPropertyEnum sortType, boolean isAscending) {
        this.headendId = headendId;
        this.startDate = startDate;
        this.time = time;
        this.duration = duration;
        this.sortType = sortType;
        this.isAscending = isAscending;
    }

    public String getHeadend() {
        return headend;
    }

    public void setHeadend(String headend) {
        this.headend = headend;
    }

    public String getHeadendId() {
        return headendId;
    }

    public void setHeadendId(String headendId) {
        this.headendId = headendId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public PGSortPropertyEnum getSortType() {
        return sortType;
    }

    public void setSortType(PGSortPropertyEnum sortType) {
        this.sortType = sortType;
    }

    public boolean isAscending() {
        return isAscending;
    }

    public void setAscending(boolean isAscending) {
        this.isAscending = isAscending;
    }

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }

    public String getTimeKey() {
        return timeKey;
    }
}
