package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.datepicker.client.DatePicker;
import com.google.gwt.user.datepicker.client.DefaultCalendarView;
import com.google.gwt.user.datepicker.client.DefaultMonthSelector;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MonthWeekCalendarModel;

import java.util.Date;

/**
 * This class is an enhancement of DatePicker which can highlight today.
 * 
 * 
 */
public class DatePickerWidget extends DatePicker {

	/**
	 * This style is applied to today date.
	 */
	private static final String DATE_PICKER_DAY_IS_TODAY = "datePickerDayIsToday";

	/**
	 * Null until the first activeDayClickEvent call. After that it holds the previously
	 * highlighted date.
	 */
	private Date lastActiveDate;

	/**
	 * Set the date set style.
	 */
	public DatePickerWidget() {
		super(new DefaultMonthSelector(), new DefaultCalendarView(),
				new MonthWeekCalendarModel());
	}

	/**
	 * Implement the function to remove last clicked date style and focusing on
	 * current date.
	 * 
	 * @param current
	 *            the current date to be focused
	 */
	public void activeDayClickEvent(Date current) {
		// Moves to current's month first, so the highlighted day is on the shown page.
		setCurrentMonth(current);
		Date dummyDateOn1970 = new Date(0);

		// Selecting the epoch date moves the selected-day state off the real days. The today style
		// is then stripped from that date as well.
		this.setValue(dummyDateOn1970);
		removeStyleFromDates(DATE_PICKER_DAY_IS_TODAY, dummyDateOn1970);
		// remove the default highlight from today
		removeStyleFromDates(DATE_PICKER_DAY_IS_TODAY, new Date());
		// use this style to highlight current date
		addStyleToDates(DATE_PICKER_DAY_IS_TODAY, current);
		// remove last highlighted status for style for better display
		if ((lastActiveDate != null)
				&& (lastActiveDate.getTime() != current.getTime()))
			removeStyleFromDates(DATE_PICKER_DAY_IS_TODAY, lastActiveDate);
		// Remembered so the next call can remove this highlight. Dates are compared by getTime, so
		// re-highlighting the same instant keeps its style.
		lastActiveDate = current;
	}
}
