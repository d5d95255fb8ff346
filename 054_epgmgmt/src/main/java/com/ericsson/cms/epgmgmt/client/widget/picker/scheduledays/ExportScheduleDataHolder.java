/*
 * Holds the past and future day counts behind the export schedule drop-down, plus the day count
 * the pickers use, and turns the two counts into a localized label. save() sends that label to the
 * ISave target given at construction. Callers set values first and call save() afterwards for a
 * change to reach the target.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.scheduledays;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ISave;

/**
 * <pre>
 * This class is a Data-wrapper of three sub widget which are allocated to 
 * DropDownExportScheduleWidget.
 * </pre>
 * 
 * 
 */
public class ExportScheduleDataHolder {
    /**
     * Shared message source; the two title constants below are read from it once, when the class
     * loads.
     */
    private static final EPGComponentMessagesWrapper CONSTANTS_MSG = new EPGComponentMessagesWrapper();
    public static final String SCHEDULE_TIME_DAYS_IN_PAST = CONSTANTS_MSG.scheduleTimeDaysInPast();
    public static final String SCHEDULE_TIME_DAYS_IN_FUTURE = CONSTANTS_MSG.scheduleTimeDaysInFuture();
    private int daysInPast;
    private int daysInFuture;
    /**
     * Not part of the label; it is passed to the picker popup with each count when its tables are
     * built.
     */
    private int dayCount;
    private final ISave save;   
    
    public ExportScheduleDataHolder(final ISave save) {
        this.save = save;
    }
    
    public int getDaysInPast() {
        return daysInPast;
    }
    
    public void setDaysInPast(final int daysInPast) {
        this.daysInPast = daysInPast;
    }
    
    public int getDaysInFuture() {
        return daysInFuture;
    }
    
    public void setDaysInFuture(final int daysInFuture) {
        this.daysInFuture = daysInFuture;
    }
    
    @Override
    public String toString() {
        // Picks one of eight message variants: zero and zero first, then one side zero, then the
        // singular and plural combinations. For example, past 1 and future 3 reach
        // exportScheduleDayStyle12, and past 2 and future 0 reach exportScheduleDayStyle22.
        String msg;
        if (daysInPast == 0 && daysInFuture == 0) { // 0 & 0
            msg = CONSTANTS_MSG.exportScheduleDayStyle4();
        } else if (daysInPast == 0) {
            if (daysInFuture == 1) { // the days is singular
                msg = CONSTANTS_MSG.exportScheduleDayStyle31(String.valueOf(daysInFuture));
            } else {
                msg = CONSTANTS_MSG.exportScheduleDayStyle32(String.valueOf(daysInFuture));
            }
        } else if (daysInFuture == 0) {
            if (daysInPast == 1) { // the day is singular
                msg = CONSTANTS_MSG.exportScheduleDayStyle21(String.valueOf(daysInPast));
            } else {
                msg = CONSTANTS_MSG.exportScheduleDayStyle22(String.valueOf(daysInPast));
            }
        } else if (daysInFuture == 1 && daysInPast == 1) { // Both singular
            msg = CONSTANTS_MSG.exportScheduleDayStyle11(String.valueOf(daysInPast), String.valueOf(daysInFuture));
        } else if (daysInPast == 1 && daysInFuture != 1) { // Day in past singular but not days in future
            msg = CONSTANTS_MSG.exportScheduleDayStyle12(String.valueOf(daysInPast), String.valueOf(daysInFuture));
        } else if (daysInPast != 1 && daysInFuture == 1) { // days in past not singular but days in future singular
            msg = CONSTANTS_MSG.exportScheduleDayStyle13(String.valueOf(daysInPast), String.valueOf(daysInFuture));
        } else { // both are not singular
            msg = CONSTANTS_MSG.exportScheduleDayStyle14(String.valueOf(daysInPast), String.valueOf(daysInFuture));
        }
        return msg;
    }
    
    
    public int getDayCount() {
        return dayCount;
    }
    
    public void setDayCount(final int dayCount) {
        this.dayCount = dayCount;
    }
    
    /**
     * Setters alone do not refresh the target; this must run after them.
     */
    public void save() {
        this.save.save(toString());
    }
}
