/*
 * Builds the display strings of the program guide: a schedule's start and end range, its title,
 * multi-line tooltips for schedules and programs, and the station column's HTML label and
 * plain-text tooltip. The methods keep no state and share only static constants and the i18n
 * wrappers. Tooltip lines are joined with "\n". Both tip builders take their description line from
 * one shared helper that falls back and truncates. The station label and the station tip pass call
 * sign and affiliation through the same padding helper, so both show the same parts in the same
 * order.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

public class MessageBuilder {

	/**
	 * Divisor that turns the schedule duration, taken as seconds, into whole minutes for the
	 * tooltip.
	 */
	private static final int MINUTE_SECONDS = 60;

	private static final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();
	private static final EPGComponentMessagesWrapper MESSAGES = new EPGComponentMessagesWrapper();

	/**
	 * Descriptions longer than this are cut to this many characters and get "..." appended, so a
	 * tip shows at most 203 characters of description.
	 */
	private static final int PROGRAM_DESCRIPTION_MAX_LENGTH = 200;

	private static final String NEWLINE = "\n";

	/**
	 * Both ends go through the same formatter with the schedule's duration and time zone offset,
	 * so start and end share one format.
	 */
	public String buildStartEndTime(UiSchedule schedule) {
		return formateStartTime(schedule) + " - " + formateEndTime(schedule);
	}

	private String formateStartTime(UiSchedule schedule) {
		return ScheduleFormatter.formatByDuration(StandardDateFormatter.getGuideDateFormat(), schedule.getDuration(),
				schedule.getStartTime(), schedule.getScheduleTimeZoneOffset());
	}

	private String formateEndTime(UiSchedule schedule) {
		return ScheduleFormatter.formatByDuration(StandardDateFormatter.getGuideDateFormat(), schedule.getDuration(),
				schedule.getEndTime(), schedule.getScheduleTimeZoneOffset());
	}

	/**
	 * Update schedules get a title built from the referenced station id and reference start time.
	 * Other schedules show their program's title, so they need a program.
	 */
	public String buildProgramTitle(UiSchedule uiSchedule) {
		if (uiSchedule.isUpdateSchedule()) {
			String refProgramTitle = "Station Id: " + uiSchedule.getRefStationId() + ", Start Time: "
					+ ScheduleFormatter.formatTo12AM(uiSchedule.getRefStartTime(),
							uiSchedule.getScheduleTimeZoneOffset());
			return MESSAGES.updateScheduleTitle(refProgramTitle);
		} else {
			return uiSchedule.getUiProgram().getTitle();

		}
	}

	/**
	 * Returns "" when the schedule or its program is null. Otherwise it builds four lines:
	 * heading, time range, duration in minutes and description.
	 */
	public String buildDetailScheduleTip(UiSchedule uiSchedule) {
		if (uiSchedule != null && uiSchedule.getUiProgram() != null) {
			UiProgram uiProgram = uiSchedule.getUiProgram();
			StringBuilder tips = new StringBuilder();
			if (uiSchedule.isUpdateSchedule()) {
				// The pattern starts with a space, so the formatted reference time carries a
				// leading blank into the message.
				String startTime = DateTimeFormat.getFormat(" yyyy-MM-dd HH:mm").format(uiSchedule.getRefStartTime());
				tips.append(MESSAGES.updateScheduleTip(startTime, uiSchedule.getRefStationId()));

			} else {
				tips.append(buildProgramTitle(uiSchedule));
			}
			tips.append(NEWLINE);
			tips.append(formateStartTime(uiSchedule));
			tips.append(" - ");
			tips.append(formateEndTime(uiSchedule));
			tips.append(NEWLINE);
			// Integer division drops any remaining seconds: 5400 gives 90, and 119 gives 1.
			tips.append(CONSTANTS.programGuideDuration() + ": " + uiSchedule.getDuration().longValue() / MINUTE_SECONDS);
			tips.append(" ");
			tips.append(CONSTANTS.minutes());
			tips.append(NEWLINE);
			tips.append(CONSTANTS.lblDescription());
			tips.append(": ");
			tips.append(getProgramDescriptionTips(uiProgram));
			return tips.toString();
		} else {
			return "";
		}
	}

	public String buildProgramTip(UiProgram uiProgram) {
		if (uiProgram == null) {
			return "";
		}
		StringBuilder tips = new StringBuilder();
		tips.append(uiProgram.getTitle());
		tips.append(NEWLINE);
		tips.append(CONSTANTS.lblDescription());
		tips.append(": ");
		tips.append(getProgramDescriptionTips(uiProgram));
		return tips.toString();
	}

	/**
	 * Uses Description1, but when it equals "NA" in any case it falls back to Description2. A null
	 * Description1 skips the fallback and, like any empty result, ends up as "NA".
	 */
	private String getProgramDescriptionTips(UiProgram uiProgram) {
		String description = uiProgram.getDescription1();

		if (description != null) {
			if ("NA".equalsIgnoreCase(description)) {
				description = uiProgram.getDescription2();
			}
		}

		if (StringUtils.isEmpty(description)) {
			description = "NA";
		}

		// Example: a 250-character description becomes its first 200 characters plus "...".
		if (description.length() > PROGRAM_DESCRIPTION_MAX_LENGTH) {
			description = description.substring(0, PROGRAM_DESCRIPTION_MAX_LENGTH) + "...";
		}
		return description;
	}

	/**
	 * Each piece is HTML-escaped on its own while the div and br markup around them stays literal,
	 * so the result is meant for an HTML widget. Call sign "ABC", id 123 and affiliation "XYZ"
	 * give the name, then "ABC 123 <br>", then " XYZ".
	 */
	public String buildStationDisplayTitle(UiStation station) {
		String stationName = station.getStationName() != null ? station.getStationName() + "" : "";
		String callSign = isBlankOrNa(station.getCallSign(), false);
		String affiliation = isBlankOrNa(station.getAffiliation(), true);

		return "<div class='epg-table-program-guide-stations-name'>" + SafeHtmlUtils.htmlEscape(stationName)
				+ " </div><br>" + SafeHtmlUtils.htmlEscape(callSign)
				+ SafeHtmlUtils.htmlEscape(String.valueOf(station.getStationId())) + " <br>"
				+ SafeHtmlUtils.htmlEscape(affiliation);

	}

	/**
	 * Plain-text counterpart of the title for hover tips: the same parts, unescaped, with newlines
	 * in place of the markup.
	 */
	public String buildStationDisplayTip(UiStation station) {
		String stationName = station.getStationName() != null ? station.getStationName() + "" : "";
		String callSign = isBlankOrNa(station.getCallSign(), false);
		String affiliation = isBlankOrNa(station.getAffiliation(), true);

		return stationName + " " + NEWLINE + callSign + station.getStationId() +" "+NEWLINE + affiliation;

	}

	/**
	 * Returns "" for a blank value or "NA" in any case. Otherwise it pads the value with one space
	 * in front when frontEmpty is set, or behind it when not, so a missing value leaves no stray
	 * separator next to its neighbour.
	 */
	private String isBlankOrNa(String filed, boolean frontEmpty) {
		String data = "";
		if (!StringUtils.isBlank(filed) && !"NA".equalsIgnoreCase(filed)) {
			if (frontEmpty) {
				data = " " + filed;
			} else {
				data = filed + " ";
			}

		}
		return data;
	}

}
