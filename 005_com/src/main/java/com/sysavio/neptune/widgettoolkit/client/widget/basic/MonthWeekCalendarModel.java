package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.CalendarModel;

/**
 * Calendar model of the toolkit's date pickers: a month shown as its weeks.
 */
public class MonthWeekCalendarModel extends CalendarModel {

    public MonthWeekCalendarModel() {
        super();
    }
}
