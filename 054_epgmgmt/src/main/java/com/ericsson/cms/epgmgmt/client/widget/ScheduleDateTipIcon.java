/*
 * Shows a tip icon, hidden until the server reports schedule data, whose tooltip gives the
 * available schedule time range for a provider and its stations. When the range arrives, the
 * search panel's start date is also moved to the range start if it lies outside the range. Times
 * are shifted in milliseconds and formatted with the server's time zone offset in minutes.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.programguide.ProgramGuideSearchPanel;
import com.ericsson.cms.epgmgmt.client.programguide.ScheduleFormatter;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.ericsson.cms.epgmgmt.shared.GetScheduleTimeRangeAction;
import com.ericsson.cms.epgmgmt.shared.ScheduleDataTimeRangeResult;

import java.util.Date;
import java.util.List;

public class ScheduleDateTipIcon extends ToggleImage<Object> {
	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

	private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

	private static final String SCHEDULE_START_DATE_MINUTE_FORMAT = "mm";

	private ProgramGuideSearchPanel epgProgramGuideSearchPanel;

	public ScheduleDateTipIcon(final ProgramGuideSearchPanel epgProgramGuideSearchPanel) {
		super("cms_epgmgmt_ui/images/tip_black_16px.svg", "");
		setVisible(false);

		this.epgProgramGuideSearchPanel = epgProgramGuideSearchPanel;
	}

	/**
	 * The call is asynchronous, so the icon's title and visibility change only when the reply
	 * arrives and keep their earlier state until then.
	 */
	public void initScheduleTimeTip(String providerKey, List<String> stationIds) {
		dispatchService.execute(new GetScheduleTimeRangeAction(providerKey, stationIds),
				new UIHandler<ScheduleDataTimeRangeResult>() {
					@Override
					public void onSuccess(ScheduleDataTimeRangeResult result) {
						// 0 mean that have no data to show.
						if (result.getStartTime() > 0) {
							int offset = result.getTimezoneOffsetInMinutes();
							String minStartDate = ScheduleFormatter.formatTo24HourSharp(result.getStartTime(), offset);
							// Only the displayed end is rounded up; the range check below uses the
							// raw end time.
							Date endTime = recalculateMaxEndTime(new Date(result.getEndTime()));
							String maxEndDate = ScheduleFormatter.formatTo24HourSharp(endTime, offset);
							setTitle(messages.pgAvailDataRange() + "\n[ " + minStartDate + " - " + maxEndDate + " ]");
							setVisible(true);

							resetAvailabeDataRange(new Date(result.getStartTime()), new Date(result.getEndTime()),
									offset);

						} else {
							setVisible(false);
						}
					}
				});
	}

	/*
	 * check if Availabe data Range. if out of available, reset.
	 */
	public void resetAvailabeDataRange(Date minStartDate, Date maxStartDate, int offset) {
		Date startDate = epgProgramGuideSearchPanel.getSearchStartTime();
		// Example: with a range of 06:00 to 23:30 and a search start of 05:00, the start date is
		// reset to 06:00 and the hour field to the formatted hour of 06:00; a start of 10:00 is
		// left alone.
		boolean needToReset = startDate.before(minStartDate) || startDate.after(maxStartDate);
		if (needToReset) {
			startDate = minStartDate;
			String startHour = ScheduleFormatter.formatToHourOnly(minStartDate, offset);
			epgProgramGuideSearchPanel.updateStartDate(startDate);
			epgProgramGuideSearchPanel.updateStartTime(startHour);
		}
	}

	/*
	 * If the firsts schedule start time is xxx:00:00 then we need to subtract
	 * one hour from the first schedule start time.
	 */
	public Date recalculateStartDate(Date startDate) {
		Date tmpdate = startDate;
		if (isSharpHour(startDate)) {
			tmpdate = addHours(startDate, -1);
		}
		return tmpdate;
	}

	private static Date addHours(Date maxEndTime, int hours) {
		// Shifts by whole hours in milliseconds; with small hour counts the int product stays in
		// range.
		return new Date(maxEndTime.getTime() + hours * 60 * 60 * 1000);
	}

	/*
	 * If the last schedule end time is not on the hour then we need to add one
	 * hour to the last schedule end time
	 */
	public Date recalculateMaxEndTime(Date maxEndTime) {
		// Example: an end at 10:30 becomes 11:30, while an end at 11:00 is left unchanged.
		Date tmpdate = maxEndTime;
		if (!isSharpHour(maxEndTime)) {
			tmpdate = addHours(maxEndTime, 1);
		}
		return tmpdate;
	}

	private static boolean isSharpHour(Date startDate) {
		// Only the minute field is checked, so 10:00:45 counts as on the hour; the minute is
		// formatted as text and parsed back to an int.
		return Integer.parseInt(DateConvert.formatDate(SCHEDULE_START_DATE_MINUTE_FORMAT, startDate)) == 0;
	}
}
