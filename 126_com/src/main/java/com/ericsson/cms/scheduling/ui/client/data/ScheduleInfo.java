/*
 * Holds the values for every kind of schedule at once; which of them count depends on
 * scheduleType. Setting the type neither clears nor checks the other values. The counts are
 * primitive ints, so an unused count reads 0, while the strings and enums read null.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A schedule as the screens edit it: its kind and the values that kind uses (date and time,
 * every n days, a day every n weeks, n days before or after a metadata date, every n hours or
 * minutes), with an optional start and end date (yyyy-MM-dd).
 */
public class ScheduleInfo implements IsSerializable {

    private ScheduleType scheduleType;
    /**
     * Date and time are kept as separate strings, and no parsing happens in this class.
     */
    private String specificDate;
    private String specificTime;
    /**
     * Used with the every-n-days kind, and also with the before/after kind, where it is the
     * distance from the metadata date. For example, 3 with AFTER means three days after that date.
     */
    private int nDays;
    private DayOfWeek dayOfWeek;
    private int nWeeks;
    private BeforeAfter beforeAfter;
    private String metadataField;
    /**
     * One count serves both the hourly and the minute kinds, and timeUnit tells which. For
     * example, 30 with a minute unit means every 30 minutes.
     */
    private int nHourMins;
    private String timeUnit;
    /**
     * No order between start and end is checked here, and either date may be left null.
     */
    private String strStartDate;
    private String strEndDate;

    public ScheduleInfo() {
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getSpecificDate() {
        return specificDate;
    }

    public void setSpecificDate(String specificDate) {
        this.specificDate = specificDate;
    }

    public String getSpecificTime() {
        return specificTime;
    }

    public void setSpecificTime(String specificTime) {
        this.specificTime = specificTime;
    }

    public int getnDays() {
        return nDays;
    }

    public void setnDays(int nDays) {
        this.nDays = nDays;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getnWeeks() {
        return nWeeks;
    }

    public void setnWeeks(int nWeeks) {
        this.nWeeks = nWeeks;
    }

    public BeforeAfter getBeforeAfter() {
        return beforeAfter;
    }

    public void setBeforeAfter(BeforeAfter beforeAfter) {
        this.beforeAfter = beforeAfter;
    }

    public String getMetadataField() {
        return metadataField;
    }

    public void setMetadataField(String metadataField) {
        this.metadataField = metadataField;
    }

    public int getnHourMins() {
        return nHourMins;
    }

    public void setnHourMins(int nHourMins) {
        this.nHourMins = nHourMins;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    public String getStrStartDate() {
        return strStartDate;
    }

    public void setStrStartDate(String strStartDate) {
        this.strStartDate = strStartDate;
    }

    public String getStrEndDate() {
        return strEndDate;
    }

    public void setStrEndDate(String strEndDate) {
        this.strEndDate = strEndDate;
    }
}
