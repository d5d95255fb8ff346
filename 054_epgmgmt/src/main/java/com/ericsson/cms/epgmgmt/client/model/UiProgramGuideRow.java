package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * One row of the program guide: a station and its schedules.
 */
public class UiProgramGuideRow implements IsSerializable {

    private UiStation station;

    private List<UiSchedule> schedules;

    // Transient fields are not serialized by GWT RPC.
    private transient long startTime;

    private transient long endTime;

    private transient int  timezoneOffset;

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up in this
     * row.
     */
    public UiProgramGuideRow(UiStation uiStation,
            List<UiSchedule> scheduleList) {
        this.station = uiStation;
        this.schedules = scheduleList;
    }

    /**
     * GWT RPC needs a no-argument constructor to rebuild the row on the receiving side. Station
     * and schedules stay null until set.
     */
    public UiProgramGuideRow() {

    }

    public UiStation getStation() {
        return station;
    }

    public void setStation(UiStation station) {
        this.station = station;
    }

    /**
     * Returns the stored list, which is null if no list was ever set.
     */
    public List<UiSchedule> getSchedule() {
        return schedules;
    }

    public void setSchedule(List<UiSchedule> schedule) {
        this.schedules = schedule;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param timezoneOffset the timezoneOffset to set
     */
    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public int getTimezoneOffset(){
        return this.timezoneOffset;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
