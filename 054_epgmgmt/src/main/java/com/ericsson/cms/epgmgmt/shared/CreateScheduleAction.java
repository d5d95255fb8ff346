/*
 * Request to create the given UiSchedule, answered with a BooleanResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

public class CreateScheduleAction implements Action<BooleanResult> {

	private UiSchedule schedule;

	/**
	 * No-argument constructor for GWT RPC; schedule stays null until set.
	 */
	public CreateScheduleAction() {
	}

	public CreateScheduleAction(UiSchedule schedule) {
		this.schedule = schedule;
	}

	public UiSchedule getSchedule() {
		return schedule;
	}

	public CreateScheduleAction setSchedule(UiSchedule schedule) {
		this.schedule = schedule;
		return this;
	}

}
