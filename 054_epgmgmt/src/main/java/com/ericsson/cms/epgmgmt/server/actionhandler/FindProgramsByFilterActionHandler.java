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
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.server.utils.StationUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.FindProgramsByFilterAction;
import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Answers a program guide filter with one page of stations and their schedules between the
 * filter's start and end dates. It also returns the total station count so the client can page.
 */
@Component
@Lazy
public class FindProgramsByFilterActionHandler extends ProgramGuideActionHandlerBase
        implements ActionHandler<FindProgramsByFilterAction, ProgramGuideSearchResult> {

	@Override
	public Class<FindProgramsByFilterAction> getActionType() {
		return FindProgramsByFilterAction.class;
	}

	@Override
	public ProgramGuideSearchResult execute(FindProgramsByFilterAction action) throws DispatchException {

		UiProgramGuideResult result = new UiProgramGuideResult();

		// An empty string leaves the station lookup unrestricted. Only a non-empty id list becomes
		// an "in(...)" clause; for example "12, 34" becomes in('12','34').
		String stationIdsSql = "";
		String stationIds = action.getProgramGuideFilter().getStationIds();
		// if the stationIds is null, or empty, all the stations will match to
		// return.
		if (stationIds != null && stationIds.length() > 0) {
			String quotedStationIds = addSingleQuote(stationIds);
			stationIdsSql = "in(" + quotedStationIds + ")";
		}
		/*
		 * Looks up the stations matching the current filter criteria.
		 */
		List<Station> stationResult = getStationManager().getStationsWithSpecifiedStationIds(getFilterProviderId(action),
				0, 0, getProgramSortProperty(action), action.getProgramGuideFilter().isAscending(), stationIdsSql);
		// Requested ids that the provider lookup did not return are appended as "NA" placeholder
		// stations, so they are counted and paged like real ones.
		stationResult = addNoRecodStations(action, stationResult);
		// Sort the StationResult in the backend.
		sortStationResult(action, stationResult);
		/*
		 * Process of searching the stations - Looks up for a specific 'page' of stations for
		 * the criteria.
		 */
		List<Station> currentPageStations = getStationByPage(stationResult, action.getStart(), action.getLength());
		/*
		 * Process of searching the stations - Looks up for program guide result for a page of
		 * stations
		 */
		Date startDate = new Date(action.getProgramGuideFilter().getStartDateInMilliSeconds());
		Date endDate = new Date(action.getProgramGuideFilter().getEndDateInMilliSeconds());
		// Schedules are loaded only for the stations on the current page, not for the whole
		// result.
		List<UiProgramGuideRow> guide = getProgramGuides(getFilterProviderId(action), currentPageStations, startDate,
				endDate);
		result.setGuide(guide);
		result.setStartDate(startDate.getTime());

		// The count is taken before paging, so it is the total over all pages, placeholders
		// included.
		int count = stationResult.size();

		// Construct the final search result
		ProgramGuideSearchResult programGuideSearchResult = new ProgramGuideSearchResult(count);
		programGuideSearchResult.setProgramGuides(result);

		return programGuideSearchResult;
	}

	/**
	 * Wraps each id of a comma separated list in single quotes for use in an SQL "in" clause.
	 * 
	 * @param idListStr comma separated ids
	 * @return the quoted ids, comma separated, or an empty string
	 */
	public static String addSingleQuote(String idListStr) {
		if (StringUtils.isEmpty(idListStr)) {
			return "";
		}
		// split drops trailing empty strings, so "12," yields only '12'. An inner empty entry such
		// as "12,,34" still yields ''.
		String[] idArr = idListStr.split(",");
		List<String> strList = new ArrayList<String>(idArr.length);
		for (String id : idArr) {
			// Escape embedded quotes so an id cannot end the SQL literal.
			strList.add("'" + id.trim().replace("'", "''") + "'");
		}
		return StringUtils.join(strList, ",");
	}

	/**
	 * Returns the stations of the requested page; a start beyond the list returns the last page.
	 */
	private List<Station> getStationByPage(List<Station> stations, int start, int count) {
		// With a start past the end, the last page is returned instead. Example: 25 stations,
		// start 30, count 10 gives stations 15 to 24. Math.max keeps the index at 0 or above when
		// count exceeds the size.
		if (start > stations.size()) {
			return stations.subList(Math.max(0, stations.size() - count), stations.size());
		}
		// The end is clamped for a short last page. Example: 25 stations, start 20, count 10 gives
		// stations 20 to 24. subList returns a view backed by the full list.
		if (getEndIndex(start, count) >= stations.size()) {
			return stations.subList(start, stations.size());
		}
		return stations.subList(start, getEndIndex(start, count));
	}

	/**
	 * The end index is exclusive, matching subList.
	 */
	public int getEndIndex(int start, int count) {
		return start + count;
	}

	/**
	 * Get the Provider Id From the FindProgramsByFilterAction
	 * 
	 * @param action
	 * @return Provider Id
	 */
	private String getFilterProviderId(FindProgramsByFilterAction action) {
		return action.getProgramGuideFilter().getProviderId();
	}

	public PGSortPropertyEnum getProgramSortProperty(FindProgramsByFilterAction action) {
		return ProgramGuideUtil.createSort(action.getProgramGuideFilter());
	}

	/**
	 * Sorts the list in place. Sort properties other than these three keep the order returned by
	 * the station manager, with placeholders at the end.
	 */
	private void sortStationResult(FindProgramsByFilterAction action, List<Station> result) {
		final boolean isAsc = action.getProgramGuideFilter().isAscending();
		switch (this.getProgramSortProperty(action)) {
		case CALLSIGN:
			Collections.sort(result, new Comparator<Station>() {
				@Override
				public int compare(Station o1, Station o2) {
					// Placeholder stations ("NA") go first when ascending, last when descending.
					if (o1.getCallSign().equals("NA") || o2.getCallSign().equals("NA")) {
						int na = Boolean.compare(o2.getCallSign().equals("NA"), o1.getCallSign().equals("NA"));
						return isAsc ? na : -na;
					}
					return isAsc ? o1.getCallSign().compareTo(o2.getCallSign())
							: o2.getCallSign().compareTo(o1.getCallSign());
				}
			});
			break;

		case STATIONID:
			Collections.sort(result, new Comparator<Station>() {
				@Override
				public int compare(Station o1, Station o2) {
					// Must be a number, convert into a long.
					long staitionId1 = Long.parseLong(o1.getStationId().getStationId());
					long staitionId2 = Long.parseLong(o2.getStationId().getStationId());
					return (int) (isAsc ? (staitionId1 - staitionId2) : (staitionId2 - staitionId1));
				}
			});
			break;

		case AFFILIATION:
			Collections.sort(result, new Comparator<Station>() {
				@Override
				public int compare(Station o1, Station o2) {
					// Placeholder stations ("NA") go first when ascending, last when descending.
					if (o1.getAffiliation().equals("NA") || o2.getAffiliation().equals("NA")) {
						int na = Boolean.compare(o2.getAffiliation().equals("NA"), o1.getAffiliation().equals("NA"));
						return isAsc ? na : -na;
					}
					return isAsc ? o1.getAffiliation().compareTo(o2.getAffiliation())
							: o2.getAffiliation().compareTo(o1.getAffiliation());
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a new list and leaves the given one untouched; null is treated as empty. Found
	 * stations come first, then one placeholder per missing id. Selected ids take precedence, and
	 * the full id list is used only when none are selected.
	 */
	public List<Station> addNoRecodStations(FindProgramsByFilterAction action, List<Station> stationResult) {
		List<String> foundStationIds = new ArrayList<String>();
		List<Station> newStationResult = new ArrayList<Station>();
		// Work on a copy to avoid side effects on the given list.
		if (null != stationResult) {
			newStationResult.addAll(stationResult);
		}
		for (Station station : newStationResult) {
			foundStationIds.add(station.getStationId().getStationId());
		}
		if (StringUtils.isNotBlank(action.getProgramGuideFilter().getStationIds())) {
			List<String> selectStationList = this.getStationIdsNotExistForCurrentProvider(
					action.getProgramGuideFilter().getStationIds(), foundStationIds);
			newStationResult.addAll(createStationsFromIds(getFilterProviderId(action), selectStationList));
		} else if (StringUtils.isNotBlank(action.getProgramGuideFilter().getAllStationIds())) {
			List<String> selectStationList = this.getStationIdsNotExistForCurrentProvider(
					action.getProgramGuideFilter().getAllStationIds(), foundStationIds);
			newStationResult.addAll(createStationsFromIds(getFilterProviderId(action), selectStationList));
		}
		return newStationResult;
	}

	/**
	 * Example: "1,2,3" with found ["2"] gives ["1","3"]. Ids are trimmed after splitting, as in
	 * the SQL clause, and every matching occurrence is removed.
	 */
	public List<String> getStationIdsNotExistForCurrentProvider(String stationIdsString, List<String> foundStationIds) {
		List<String> selectStationList = new ArrayList<String>();
		for (String id : stationIdsString.split(",")) {
			selectStationList.add(id.trim());
		}
		selectStationList.removeAll(foundStationIds);
		return selectStationList;
	}

	/**
	 * Placeholders carry only the key plus "NA" as call sign and affiliation. The CALLSIGN and
	 * AFFILIATION sorts recognise them by that value.
	 */
	private List<Station> createStationsFromIds(String providerId, List<String> stationIds) {
		List<Station> stations = new ArrayList<Station>();
		for (String stationId : stationIds) {
			Station station = new Station();
			station.setStationId(new StationPK(providerId, stationId));
			station.setCallSign("NA");
			station.setAffiliation("NA");
			stations.add(station);
		}
		return stations;
	}

	private List<UiProgramGuideRow> getProgramGuides(String providerId, List<Station> stationResult, Date startDate,
			Date endDate) {
		List<UiProgramGuideRow> guide = new LinkedList<UiProgramGuideRow>();

		// The mapping lists are fetched once per request and shared by every schedule on the page.
		List<UiEntityMapping> scheduleUserDatas = getSortedUserDataMappings("SCHEDULE", providerId);
		List<UiEntityMapping> programsUserDatas = getSortedUserDataMappings("PROGRAM", providerId);
		for (Station station : stationResult) {

			UiStation uiStation = StationUtil.createBasicUiStation(station);

			// One schedule query is made per station on the page.
			List<Schedule> scheduleResult = getScheduleManager().getSchedules(providerId, startDate, endDate, station);

			List<UiSchedule> scheduleList = new ArrayList<UiSchedule>();
			for (Schedule schedule : scheduleResult) {

				UiSchedule uiSchedule = UiScheduleHelper.createUiSchedule(schedule, getProgramManager());
				uiSchedule.setUserDataNames(scheduleUserDatas);
				uiSchedule.getUiProgram().setUserDataNames(programsUserDatas);

				scheduleList.add(uiSchedule);
			}
			// A station without schedules still gets a row, with an empty list.
			guide.add(new UiProgramGuideRow(uiStation, scheduleList));
		}
		return guide;
	}

}
