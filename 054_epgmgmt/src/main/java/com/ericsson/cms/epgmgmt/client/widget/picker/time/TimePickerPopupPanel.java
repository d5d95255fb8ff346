/*
 * Popup that shows picker tables for a TimePickerDataHolder, laid out by the holder's mode. In
 * HOUR_ONLY and FIXATION_NUM one table becomes the popup's whole content, and a click on an entry
 * saves it and hides the popup at once. Other modes add an optional day table, then hour and
 * minute tables, and write back through onOK. Every write-back in the code shown ends with the
 * holder's save, which refreshes the drop-down text.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker.time;

import com.ericsson.cms.epgmgmt.client.widget.picker.AbstractPickerPopupPanel;
import com.ericsson.cms.epgmgmt.client.widget.picker.PickerTable;
import com.ericsson.cms.epgmgmt.client.widget.picker.PickerTableFactory;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class TimePickerPopupPanel extends AbstractPickerPopupPanel {
    private final TimePickerDataHolder timePickerData;
    private final TimePickerPopupPanelMode mode;
    private PickerTable hourTable;
    private PickerTable minuteTable;
    private PickerTable monthOrWeekTable;
    
    public TimePickerPopupPanel(final TimePickerDataHolder timePickerData) {
        this.timePickerData = timePickerData;
        this.mode = timePickerData.getMode();
        final int selectedHour = timePickerData.getHour();
        final int selectedMinute = timePickerData.getMinute();
        final int selectedDaysOfMonthOrWeek = timePickerData.getDayOfMonthOrWeek();
        // Auto-hide lets a click outside close the popup without writing anything back.
        this.setAutoHideEnabled(true);
        // for month or week table
        if (mode == TimePickerPopupPanelMode.HAS_DAYS_OF_MONTH) {
            final int startValue = timePickerData.isCalendarStyle() ? 1 : 0;// if isCalendarStyle==true, start
                                                                            // date is 1, else start date is 0;
            monthOrWeekTable = PickerTableFactory.createDayOfMonth(selectedDaysOfMonthOrWeek, startValue);
        } else if (mode == TimePickerPopupPanelMode.HAS_DAYS_OF_WEEK) {
            monthOrWeekTable = PickerTableFactory.createDayOfWeek(selectedDaysOfMonthOrWeek);
        }
        // Null in every mode except the two day modes, so only those get a leading day table.
        if (monthOrWeekTable != null) {
            this.addTable(monthOrWeekTable);
        }
        // Built for every mode, but FIXATION_NUM replaces it with the fixed-list table below.
        hourTable = PickerTableFactory.createHour(selectedHour, timePickerData.getHourStartValue());
        
        if (mode == TimePickerPopupPanelMode.HOUR_ONLY) {
            hourTable.setLabelClickHandler(createHourClickHandler());
            // The single table is the whole content; a click on one of its labels both saves and
            // closes.
            this.setWidget(hourTable);
        } else if (mode == TimePickerPopupPanelMode.FIXATION_NUM) {
            hourTable = PickerTableFactory.createFixationNum(timePickerData.getFixationNums(), timePickerData.getSelectedFixationNum());
            hourTable.setLabelClickHandler(createFixationNumClickHandler());
            this.setWidget(hourTable);
        } else {
            minuteTable = PickerTableFactory.createMinute(selectedMinute, timePickerData.getMinuteStartValue());// by
                                                                                                                // default
                                                                                                                // value
                                                                                                                // is zero
            this.addTable(hourTable);
            this.addTable(minuteTable);
        }
    }
    
    /**
     * Create FixationNum click handler
     * 
     * @return ClickHandler
     */
    private ClickHandler createFixationNumClickHandler() {
        return new ClickHandler() {
            public void onClick(final ClickEvent event) {
                // Stores the clicked text as-is, with no parsing, because fixed-list entries are
                // kept as strings.
                timePickerData.setSelectedFixationNum(hourTable.getSelectedText());
                timePickerData.save();
                hide();
            }
        };
    }
    
    /**
     * Create hour click handler
     * 
     * @return ClickHandler
     */
    private ClickHandler createHourClickHandler() {
        return new ClickHandler() {
            public void onClick(final ClickEvent event) {
                // The hour text must parse as an integer before it is saved.
                timePickerData.setHour(Integer.parseInt(hourTable.getSelectedText()));
                timePickerData.save();
                hide();
            }
        };
    }
    
    @Override
    protected void onOK() {
        // Requires minuteTable, which is built only outside HOUR_ONLY and FIXATION_NUM.
        timePickerData.setHour(Integer.parseInt(hourTable.getSelectedText()));
        timePickerData.setMinute(Integer.parseInt(minuteTable.getSelectedText()));
        if (mode == TimePickerPopupPanelMode.HAS_DAYS_OF_MONTH) {
            // Month days are parsed from the selected text; week days are read through
            // getSelectedValue instead.
            timePickerData.setDayOfMonthOrWeek(Integer.parseInt(monthOrWeekTable.getSelectedText()));
        } else if (mode == TimePickerPopupPanelMode.HAS_DAYS_OF_WEEK) {
            timePickerData.setDayOfMonthOrWeek(monthOrWeekTable.getSelectedValue());
        }
        timePickerData.save();
        this.hide();
    }
}
