/*
 * Builds a one-station program guide for a range of days, plus the number of days through which
 * the guide can be paged. The station comes from the filter's provider and current station ids. A
 * placeholder is used when the id is given but unknown, and an empty guide is returned when no
 * station remains. Schedules in the window are converted to UI schedules, each stamped with
 * schedule and program user-data mappings and the schedule time zone. The page count is the day
 * span from the filter start to the station's latest schedule date.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiScheduleHelper;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.StationPK;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.StationUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.FindMonthlyProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class FindMonthlyProgramsByFilterActionHandler extends ProgramGuideActionHandlerBase implements
		ActionHandler<FindMonthlyProgramsByFilterAction, ProgramGuideSearchResult> {

	@Override
	public Class<FindMonthlyProgramsByFilterAction> getActionType() {
		return FindMonthlyProgramsByFilterAction.class;
	}

	@Override
	public ProgramGuideSearchResult execute(FindMonthlyProgramsByFilterAction action) throws DispatchException {
		UiProgramGuideResult result = new UiProgramGuideResult();
		List<UiProgramGuideRow> guide = new LinkedList<UiProgramGuideRow>();

		String providerId = action.getProgramGuideFilter().getProviderId();
		String currentStationId = action.getProgramGuideFilter().getCurrentStationId();
		Station station = getStationManager().findStationById(providerId, currentStationId);
		// An unknown but non-blank station id still gets a row. A placeholder with call sign and
		// affiliation NA lets its schedules be queried.
		if (station == null && StringUtils.isNotBlank(currentStationId)) {
			station = new Station();
			station.setStationId(new StationPK(providerId, currentStationId));
			station.setCallSign("NA");
			station.setAffiliation("NA");
		}
		// Reached only when the id is blank and no station was found. The result has an empty
		// guide and a page count of 1.
		if (station == null) {
			result.setGuide(guide);
			ProgramGuideSearchResult emptySearchResult = new ProgramGuideSearchResult(1);
			emptySearchResult.setProgramGuides(result);
			return emptySearchResult;
		}

		Calendar startCal = Calendar.getInstance();
		startCal.setTime(new Date(action.getProgramGuideFilter().getStartDateInMilliSeconds()));
		// The action's start is a 1-based day offset from the filter start. Start 1 keeps the
		// filter's day, and start 3 moves two days later.
		startCal.add(Calendar.DAY_OF_MONTH, action.getStart() - 1);

		Calendar endCal = Calendar.getInstance();
		endCal.setTime(startCal.getTime());
		// The window end adds the hour duration and then length days to the shifted start. An hour
		// duration of 24 with length 7 ends eight days after the shifted start.
		endCal.add(Calendar.HOUR_OF_DAY, action.getProgramGuideFilter().getHourDuration());
		endCal.add(Calendar.DAY_OF_MONTH, action.getLength());
		UiStation uiStation = StationUtil.createBasicUiStation(station);

		List<Schedule> scheduleResult = getScheduleManager().getSchedules(providerId,
				station.getStationId().getStationId(), startCal.getTime(), endCal.getTime());
		// The mappings are fetched once and shared by every schedule in the loop.
		List<UiEntityMapping> scheduleUserDataMappings = getSortedUserDataMappings("SCHEDULE", providerId);
		List<UiEntityMapping> programUserDataMappings = getSortedUserDataMappings("PROGRAM", providerId);

		List<UiSchedule> scheduleList = new ArrayList<UiSchedule>();
		for (Schedule schedule : scheduleResult) {
			UiSchedule uiSchedule = UiScheduleHelper.createUiSchedule(schedule, getProgramManager());
			uiSchedule.setUserDataNames(scheduleUserDataMappings);
			uiSchedule.getUiProgram().setUserDataNames(programUserDataMappings);
			uiSchedule.setScheduleTimeZoneOffset(getScheduleTimeZoneOffset());
			uiSchedule.setScheduleTimeZone(getScheduleTimeZone());
			scheduleList.add(uiSchedule);
		}

		// The guide holds exactly one row, for the selected or placeholder station.
		guide.add(new UiProgramGuideRow(uiStation, scheduleList));

		result.setGuide(guide);
		// The shifted start, not the filter start, is reported as the guide's start, in epoch
		// milliseconds.
		result.setStartDate(startCal.getTime().getTime());
		result.setScheduleTimeZoneOffset(getScheduleTimeZoneOffset());

		// The latest schedule date is looked up from the unshifted filter start, so it does not
		// depend on which day is requested.
		Date maxDate = getScheduleManager().getMaxScheduleDate(providerId, station.getStationId().getStationId(),
				action.getProgramGuideFilter().getStartDate());

		long days = 1;
		if (maxDate != null) {
			// Both dates are truncated to the start of their day before subtracting, then 2 is
			// added. A latest schedule nine days after the start gives 9 + 2 = 11, and with no
			// schedule date the count stays 1.
			days = TimeUnit.MILLISECONDS.toDays(DateUtils.truncate(maxDate, Calendar.DAY_OF_MONTH).getTime()
					- DateUtils.truncate(action.getProgramGuideFilter().getStartDate(), Calendar.DAY_OF_MONTH)
							.getTime()) + 2;
		}

		// The day count is narrowed to int for the page total of the result.
		ProgramGuideSearchResult programGuideSearchResult = new ProgramGuideSearchResult((int) days);
		programGuideSearchResult.setProgramGuides(result);

		return programGuideSearchResult;
	}

}
