/*
 * Wraps one program guide filter as a request for schedule data, answered by ScheduleResult.
 * GetScheduleCountAction carries the same filter to ask for a count instead.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;

/**
 * this class is for getting filtered schedule data in a provider.
 * 
 * 
 */
public class GetScheduleByPGFilterAction implements Action<ScheduleResult> {

	private UiProgramGuideFilter pgFilter;

	/**
	 * The filter stays null until setPgFilter is called.
	 */
	public GetScheduleByPGFilterAction() {
	}

	public GetScheduleByPGFilterAction(UiProgramGuideFilter pgFilter) {
		this.pgFilter = pgFilter;
	}

	public UiProgramGuideFilter getPgFilter() {
		return pgFilter;
	}

	public GetScheduleByPGFilterAction setPgFilter(UiProgramGuideFilter pgFilter) {
		this.pgFilter = pgFilter;
		return this;
	}

}
