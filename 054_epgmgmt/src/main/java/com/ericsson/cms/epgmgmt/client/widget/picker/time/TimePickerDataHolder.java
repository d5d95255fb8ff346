/*
 * Holds the values behind a time picker, namely hour, minute, a day of month or week, or an entry
 * from a fixed list, and formats them as the label for the owning drop-down. The mode decides
 * which fields the label uses, and save() sends toString() to the ISave target given at
 * construction. Week-day and month-day captions come from localized constants loaded into a static
 * map and a per-instance array. Start values for the hour and minute pickers are kept here and
 * read by the popup.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.time;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TimeEnum;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ISave;
import com.ericsson.cms.epgmgmt.client.widget.picker.PickerTable;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class is a Data-wrapper of three sub widget which are allocated to TimePicker widget. Including
 * DropDownTimeWidget. , TimePickerPopupPanel , DropDownButton.
 * </p>
 * 
 */
public class TimePickerDataHolder {
    /**
     * Keyed 1 to 7 and filled once in the static block from captionDay0 to captionDay6; keys
     * outside that range have no entry.
     */
    private static Map<Integer, String> daysInWeekMap = Maps.newHashMap();
    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * Month-day captions split from one localized string; calendar-style day n reads index n-1.
     */
    private String[] daysInMonth = StringUtils.split(constants.captionDayInMonth());
    private int minute;
    private int hour;
    private int dayOfMonthOrWeek;
    private List<String> fixationNums;
    private String selectedFixationNum;
    private final TimePickerPopupPanelMode mode;
    private final ISave save;
    /**
     * When true, month day 1 shows the first calendar caption and 0 shows N/A. When false, days
     * render as a number with a unit, 0 included.
     */
    private boolean isCalendarStyle = true;
    /**
     * Passed to the popup's minute and hour tables as their start values; both default to 0.
     */
    private int minuteStartValue;
    private int hourStartValue;
    static {
        daysInWeekMap.put(1, constants.captionDay0());
        daysInWeekMap.put(2, constants.captionDay1());
        daysInWeekMap.put(3, constants.captionDay2());
        daysInWeekMap.put(4, constants.captionDay3());
        daysInWeekMap.put(5, constants.captionDay4());
        daysInWeekMap.put(6, constants.captionDay5());
        daysInWeekMap.put(7, constants.captionDay6());
    }
    
    public TimePickerDataHolder(final ISave save, final TimePickerPopupPanelMode mode) {
        this.save = save;
        this.mode = mode;
    }
    
    public void setCalendarStyle(final boolean isCalendarStyle) {
        this.isCalendarStyle = isCalendarStyle;
    }
    
    public boolean isCalendarStyle() {
        return isCalendarStyle;
    }
    
    public void setMinute(final int minute) {
        this.minute = minute;
    }
    
    public int getMinuteStartValue() {
        return minuteStartValue;
    }
    
    public int getHourStartValue() {
        return hourStartValue;
    }
    
    public void setHourStartValue(final int hourStartValue) {
        this.hourStartValue = hourStartValue;
    }
    
    public int getMinute() {
        return minute;
    }
    
    public void setHour(final int hour) {
        this.hour = hour;
    }
    
    public int getHour() {
        return hour;
    }
    
    public int getDayOfMonthOrWeek() {
        return dayOfMonthOrWeek;
    }
    
    public void setDayOfMonthOrWeek(final int dayOfMonthOrWeek) {
        this.dayOfMonthOrWeek = dayOfMonthOrWeek;
    }
    
    public TimePickerPopupPanelMode getMode() {
        return mode;
    }
    
    public List<String> getFixationNums() {
        return fixationNums;
    }
    
    public void setFixationNums(final List<String> fixationNums) {
        this.fixationNums = fixationNums;
    }
    
    public String getSelectedFixationNum() {
        return selectedFixationNum;
    }
    
    public void setSelectedFixationNum(final String selectedFixationNum) {
        this.selectedFixationNum = selectedFixationNum;
    }
    
    @Override
    public String toString() {
        // Built for every mode, though FIXATION_NUM, HOUR_ONLY and NORMAL_STYLE2 ignore it. NORMAL
        // and any unlisted mode fall to default and show only hour:minute.
        final String timeHourMinute = PickerTable.TIME_FORMAT.format(hour) + ":" + PickerTable.TIME_FORMAT.format(minute);
        String string;
        switch (mode) {
        case FIXATION_NUM:
            string = selectedFixationNum;
            break;
        case HOUR_ONLY:
            string = TimeEnum.getTextByValue(hour);
            break;
        case NORMAL_STYLE2:
            string = messages.triggerFrequency(hour, minute);
            break;
        case HAS_DAYS_OF_MONTH:
            // For example, in calendar style with hour 9, minute 30 and day 2, this gives the
            // hour:minute text, a comma, and the second month-day caption.
            string = timeHourMinute + ", " + getDayNameInMonth(dayOfMonthOrWeek);
            break;
        case HAS_DAYS_OF_WEEK:
            string = timeHourMinute + ", " + getWeekDayName(dayOfMonthOrWeek);
            break;
        default:
            string = timeHourMinute;
            break;
        }
        return string;
    }
    
    /**
     * the input of the method should be in the integer range of [1-7]
     * 
     * @param value
     * @return weekDayName
     */
    private String getWeekDayName(final int value) {
        final String dayDisplayName = daysInWeekMap.get(value);
        // A missing key, such as 0 or 8, yields an empty string rather than null.
        return StringUtils.isNotBlank(dayDisplayName) ? dayDisplayName : "";
    }
    
    /**
     * The input of the method should be in the integer range [0-31]
     * 
     * @param value
     * @return dayName
     */
    private String getDayNameInMonth(final int value) {
        // Out-of-range values return the literal Invalid instead of throwing.
        if (value < 0 || value > 31) {
            return "Invalid";
        }
        if (isCalendarStyle) {
            // Maps 1 to daysInMonth[0] and 31 to daysInMonth[30]; 0 shows N/A.
            return value == 0 ? "N/A" : daysInMonth[value - 1];
        }
        // For example, 5 becomes 5, a space, and the localized day unit.
        return value == 0 ? "0 " + constants.dayUnit() : value + " " + constants.dayUnit();// data range from 0 to 31
    }
    
    public void save() {
        this.save.save(toString());
    }
}
