/*
 * Serializable result of a guide query: the guide rows, plus the window start, duration and
 * schedule time-zone offset. isContainSchedule tells whether any row has a schedule to show.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UiProgramGuideResult implements IsSerializable {

	private List<UiProgramGuideRow> guide;
	private long startDate;
	private int duration;
	/**
	 * Defaults to 0 when the offset is never set.
	 */
	private int scheduleTimeZoneOffset = 0;

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param aDuration
	 *            the duration to set
	 */
	public void setDuration(int aDuration) {
		this.duration = aDuration;
	}

	public List<UiProgramGuideRow> getGuide() {
		return guide;
	}
	

	public void setGuide(List<UiProgramGuideRow> guide) {
		this.guide = guide;
	}

	public long getStartDate() {
		return startDate;
	}
	
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	
	/**
	 * @return the scheduleTimeZoneOffset
	 */
	public int getScheduleTimeZoneOffset() {
		return scheduleTimeZoneOffset;
	}

	/**
	 * @param scheduleTimeZoneOffset
	 *            the scheduleTimeZoneOffset to set
	 */
	public void setScheduleTimeZoneOffset(int scheduleTimeZoneOffset) {
		this.scheduleTimeZoneOffset = scheduleTimeZoneOffset;
	}

	/**
	 * Returns false when the guide is null or when every row's schedule list is null or empty.
	 * Stops at the first row that has at least one schedule.
	 */
	public boolean isContainSchedule() {
		
		if(getGuide()==null){
			return false;
		}
		
		boolean isContainSchedule = false;
		for (UiProgramGuideRow uiRow : getGuide()) {

			List<UiSchedule> uiSchedules = uiRow.getSchedule();
			if (uiSchedules != null && !uiSchedules.isEmpty()) {
				isContainSchedule = true;
				break;
			}
		}
		
		return isContainSchedule;
	}
	
}
