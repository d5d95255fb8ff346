/*
 * Carries the parameters of a program guide query: provider, station ids, start date and time, a
 * duration in hours, sort order and time zone. The copy constructor builds a second filter from an
 * existing one, isParamMissing decides whether the required values are set, and the two end-date
 * methods derive the end of the window from the millisecond start plus the hour duration.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.List;

public class UiProgramGuideFilter implements IsSerializable {

	private String providerId;
	private String stationIds;
	private String currentStationId;		
	private String allStationIds;
	private Date startDate;
	private String time;
	private String timeKey;
	private int hourDuration;
	private PGSortPropertyEnum sortType;
	private boolean isAscending;
	private Date updateDate;
	/**
	 * Marked transient, so serialization skips it and it arrives empty on the other side of a
	 * call.
	 */
	private transient List<UiStation> selectedStations;
	
	/**
	 * Zero means the start has not been set; isParamMissing reports zero as a missing parameter.
	 */
	private long startDateInMilliSeconds = 0;
	private int timeZoneOffsetInMinutes;
	/**
	 * The zone defaults to UTC, and the offset in minutes defaults to 0.
	 */
	private String timeZone = "UTC";

	public UiProgramGuideFilter() {

	}

	/**
	 * Copies references, so the start Date and the station list are shared with the source filter.
	 * currentStationId, timeZone and the offset are not copied and keep their defaults.
	 */
	public UiProgramGuideFilter(UiProgramGuideFilter aFilter) {
		this.providerId = aFilter.getProviderId();
		this.stationIds = aFilter.getStationIds();
		this.allStationIds = aFilter.getAllStationIds();
		this.startDate = aFilter.getStartDate();
		this.time = aFilter.getTime();
		this.timeKey = aFilter.getTimeKey();
		this.hourDuration = aFilter.getHourDuration();
		this.sortType = aFilter.getSortType();
		this.isAscending = aFilter.isAscending;
		this.startDateInMilliSeconds = aFilter.getStartDateInMilliSeconds();
		this.selectedStations = aFilter.getSelectedStations();
		this.updateDate=aFilter.updateDate;
	}

	public List<UiStation> getSelectedStations() {
		return selectedStations;
	}

	public void setSelectedStations(List<UiStation> selectedStations) {
		this.selectedStations = selectedStations;
	}

	public String getProviderId() {
		return this.providerId;
	}

	/**
	 * Long.parseLong throws NumberFormatException when providerId is null or not a decimal number.
	 */
	public long getProviderIdLongValue() {
		return Long.parseLong(this.providerId);

	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getStationIds() {
		return this.stationIds;
	}
	
	public String getAllStationIds() {
		return this.allStationIds;
	}
	
	public void setAllStationIds(String allStationIds) {
			this.allStationIds=allStationIds;
	}

	public void setStationIds(String stationsIds) {
		this.stationIds = stationsIds;
	
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getHourDuration() {
		return this.hourDuration;
	}

	/**
	 * The value is read as hours by the end-date methods.
	 */
	public void setDuration(int duration) {
		this.hourDuration = duration;
	}

	public PGSortPropertyEnum getSortType() {
		return this.sortType;
	}

	public void setSortType(PGSortPropertyEnum sort) {
		this.sortType = sort;
	}

	public boolean isAscending() {
		return this.isAscending;
	}

	public void setAscending(boolean ascending) {
		this.isAscending = ascending;
	}

	public void setTimeKey(String timeKey) {
		this.timeKey = timeKey;
	}

	public String getTimeKey() {
		return this.timeKey;
	}

	public long getStartDateInMilliSeconds() {
		return this.startDateInMilliSeconds;
	}
	public long getEndDateInMilliSeconds() {
		// 3600000 is milliseconds per hour; start 1,000,000 with 2 hours gives 1,000,000 +
		// 7,200,000 = 8,200,000. The product is computed as an int before it is added to the long,
		// so the result is correct only while hours times 3600000 fits in an int, which holds up
		// to 596 hours.
		return startDateInMilliSeconds + getHourDuration()*3600000;
	}


	public void setStartDateInMilliSeconds(long startDate) {
		this.startDateInMilliSeconds = startDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}
	
	public void setUpdateDate(Date aUpdateDate) {
		this.updateDate=aUpdateDate;
	}
	
	/**
	 * Checks the values in order and flags the first gap: a null providerId, startDate, time,
	 * timeKey or sortType, a duration of zero or less, or a zero millisecond start. stationIds is
	 * not checked.
	 */
	public boolean isParamMissing() {

		boolean isParamMissing=false;

		if (this.providerId == null) {
			isParamMissing=true;
		} else if (this.startDate == null) {

			isParamMissing=true;
		} else if (this.time == null) {

			isParamMissing=true;
		} else if (this.timeKey == null) {

			isParamMissing=true;
		} else if (this.hourDuration <= 0) {

			isParamMissing = true;
		} else if (this.sortType == null) {

			isParamMissing=true;

		}else if(this.startDateInMilliSeconds==0){
			isParamMissing=true;
		}

		return isParamMissing;
	}

	/**
	 * Returns the same value as getEndDateInMilliSeconds, boxed as a Long.
	 */
	public Long getEndDate() {
		return startDateInMilliSeconds + getHourDuration()*3600000;
	}

	public String getCurrentStationId() {
		return currentStationId;
	}

	public void setCurrentStationId(String currentStationId) {
		this.currentStationId = currentStationId;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setTimeZoneOffset(int timeZoneOffsetInMinutes) {
		this.timeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
	}

	public int getTimeZoneOffset() {
		return timeZoneOffsetInMinutes;
	}

	
}
