package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One month of a site partner's pitch schedules: the weekday the month begins on (1 for Sunday),
 * its number of days, and the schedules of each day of the month.
 */
public class SchedulesCalendarData implements IsSerializable {

	private int beginningDay;
	private int numDays;
	private Map<Integer, List<UISchedule>> schedules = new HashMap<Integer, List<UISchedule>>();

	public int getBeginningDay() { return beginningDay; }
	public void setBeginningDay(int beginningDay) { this.beginningDay = beginningDay; }
	public int getNumDays() { return numDays; }
	public void setNumDays(int numDays) { this.numDays = numDays; }

	public void add(int date, UISchedule schedule) {
		List<UISchedule> day = schedules.get(date);
		if (day == null) {
			day = new ArrayList<UISchedule>();
			schedules.put(date, day);
		}
		day.add(schedule);
	}

	/** The schedules of a day of the month; empty when there are none. */
	public List<UISchedule> getSchedules(int date) {
		List<UISchedule> day = schedules.get(date);
		return day == null ? new ArrayList<UISchedule>() : day;
	}
}
