/*
 * Asks for a count of the schedules that match a program guide filter, answered by LongResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;

public class GetScheduleCountAction implements Action<LongResult> {

	private UiProgramGuideFilter pgFilter;

	/**
	 * Leaves the filter null. setPgFilter returns this action for chaining.
	 */
	public GetScheduleCountAction() {
	}

	public GetScheduleCountAction(UiProgramGuideFilter pgFilter) {
		this.pgFilter = pgFilter;
	}

	public UiProgramGuideFilter getPgFilter() {
		return pgFilter;
	}

	public GetScheduleCountAction setPgFilter(UiProgramGuideFilter pgFilter) {
		this.pgFilter = pgFilter;
		return this;
	}
}
