package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A calendar day sent to the schedules tab: day of month, month (0 for January, as
 * java.util.Calendar counts) and year.
 */
public class Date implements IsSerializable {

	private int date;
	private int month;
	private int year;

	public int getDate() { return date; }
	public void setDate(int date) { this.date = date; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
}
