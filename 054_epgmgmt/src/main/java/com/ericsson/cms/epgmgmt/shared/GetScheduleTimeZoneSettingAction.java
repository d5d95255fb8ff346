package com.ericsson.cms.epgmgmt.shared;

/**
 * Action class to get the schedule timezone settings.
 * 
 */
public class GetScheduleTimeZoneSettingAction implements
		Action<ScheduleTimeZoneSettingResult> {

	/**
	 * Has no parameters, so the request is identified by its class alone.
	 */
	public GetScheduleTimeZoneSettingAction() {
	}
}
