/*
 * Immutable, serializable bundle of export parameters: an id, a station filter mode, station and
 * headend ids, and start and end times held as strings.
 */
package com.ericsson.cms.epgmgmt.service;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class EPGExecuteExportSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long id;
	private final String stationIdFilterType;
	private final String stationId;
	private final String headendId;
	private final String startTime;
	private final String endTime;

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public static final String SPLITTER = ",";
	
	public static enum FilterType {
		INCLUDE, EXCLUDE
	}

	/**
	 * Constructor of EPGExecuteExportSetting
	 */
	public EPGExecuteExportSetting(long id, String stationIdFilterType, String stationId, String headendId, String startTime, String endTime) {
		this.id = id;
		this.stationIdFilterType = stationIdFilterType;
		this.stationId = stationId;
		this.headendId = headendId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getId() {
		return id;
	}

	/**
	 * @return the filterType
	 */
	public String getStationIdFilterType() {
		return stationIdFilterType;
	}

	/**
	 * @return stationId
	 */
	public String getStationId() {
		return stationId;
	}
	
	public String getHeadendId() {
		return headendId;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	
	/**
	 * A missing filter type counts as include. Otherwise only the text "include" in any letter
	 * case gives true, so "Include" gives true while "EXCLUDE" or an unknown value gives false.
	 */
	public boolean isIncludeStationIdFilter() {
		if (stationIdFilterType == null) {
			return true;
		}
		
		return FilterType.INCLUDE.toString().equalsIgnoreCase(stationIdFilterType);
	}

	/**
	 * Returns a string representation of this object; useful for testing and
	 * debugging.
	 */
	@Override
	public String toString() {
		// Built by reflection over the fields, so a field added later shows up without changing
		// this method.
		return ToStringBuilder.reflectionToString(this);
	}
}
