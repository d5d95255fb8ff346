package com.ericsson.cms.epgmgmt.shared;

import java.util.List;

/**
 * Action class to get the schedule time range data in a provider.
 * 
 */
public class GetScheduleTimeRangeAction implements
		Action<ScheduleDataTimeRangeResult> {

	private String providerId;
	/**
	 * The list is stored as passed, not copied. A null or empty list is kept unchanged, since
	 * nothing here checks it.
	 */
	private List<String> stationIds;

	public GetScheduleTimeRangeAction() {
	}

	public GetScheduleTimeRangeAction(String providerId,
	                                  List<String> stationIds) {
		this.providerId = providerId;
		this.stationIds = stationIds;
    }

	public String getProviderId() {
		return providerId;
	}

	public List<String> getStationIds() {
		return stationIds;
	}
}
