/*
 * Query for activity logs matching a sample UIActivityLog, with a page number, a length, a sort
 * property and a direction, answered with a FindActivityLogByFilterResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;

public class FindActivityLogByFilterAction implements Action<FindActivityLogByFilterResult> {

	/**
	 * There is no explicit constructor, so every field starts at 0, false or null and is filled
	 * through the chained setters.
	 */
	private int pageNumber;

	private int length;

	private String sortProperty;

	/**
	 * Stays false unless setAscending(true) is called.
	 */
	private boolean isAscending;

	private UIActivityLog activityLog;

	public int getPageNumber() {
		return pageNumber;
	}

	public FindActivityLogByFilterAction setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
		return this;
	}

	public int getLength() {
		return length;
	}

	public FindActivityLogByFilterAction setLength(int length) {
		this.length = length;
		return this;
	}

	public String getSortProperty() {
		return sortProperty;
	}

	public FindActivityLogByFilterAction setSortProperty(String sortProperty) {
		this.sortProperty = sortProperty;
		return this;
	}

	public boolean isAscending() {
		return isAscending;
	}

	public FindActivityLogByFilterAction setAscending(boolean isAscending) {
		this.isAscending = isAscending;
		return this;
	}

	public UIActivityLog getActivityLog() {
		return activityLog;
	}

	public FindActivityLogByFilterAction setActivityLog(UIActivityLog activityLog) {
		this.activityLog = activityLog;
		return this;
	}

}
