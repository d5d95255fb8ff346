package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;

/**
 * The schedule of a job as the schedule lists show it.
 */
public class SchedulingWidget {

	/** The schedule rule in words, e.g. "Every 2 days at 06:00"; empty for none. */
	public static String getScheduleInfoString(ScheduleInfo info) {
		if (info == null || info.getScheduleType() == null) {
			return "";
		}
		String at = info.getSpecificTime() == null ? "" : " at " + info.getSpecificTime();
		switch (info.getScheduleType()) {
		case ON_DATE:
			return "On " + info.getSpecificDate() + at;
		case EVERY_N_DAYS:
			return "Every " + info.getnDays() + " day(s)" + at;
		case ON_DAY_EVERY_N_WEEKS:
			return "Every " + info.getnWeeks() + " week(s) on " + info.getDayOfWeek() + at;
		case N_DAYS_FROM_METADATA:
			return info.getnDays() + " day(s) " + info.getBeforeAfter() + " " + info.getMetadataField() + at;
		case EVERY_N_HOURMINS:
			return "Every " + info.getnHourMins() + " " + info.getTimeUnit();
		default:
			return info.getScheduleType().toString();
		}
	}
}
