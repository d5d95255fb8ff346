package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

/**
 * One page of a list: the page asked for (number and size, from the UI), the rows to read (start
 * and count, worked out from the total), and the sort.
 */
public class PageFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNumber;
	private int pageSize;
	private int start;
	private int count;
	private int totalCount;
	private String sortProperty;
	private boolean ascending;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getSortProperty() {
		return sortProperty;
	}

	public void setSortProperty(String sortProperty, boolean ascending) {
		this.sortProperty = sortProperty;
		this.ascending = ascending;
	}

	public boolean isAscending() {
		return ascending;
	}
}
