/*
 * Answers the program-guide remote calls: it lists headends as key/label pairs and builds one page
 * of a guide that maps each station to its schedules inside a date window. The three manager beans
 * are fetched once in the constructor and shared by every call. findProgramsByFilter turns the
 * filter's headend and station id lists into SQL fragments and fetches a page of stations. It then
 * queries and converts each station's schedules, and wraps the guide together with the total
 * station count.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.ericsson.cms.epgmgmt.client.model.UiKeyName;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideService;
import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.server.actionhandler.FindProgramsByFilterActionHandler;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;
import com.ericsson.cms.epgmgmt.service.IStationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgramGuideServiceImpl implements IProgramGuideService, NeptuneRemoteService {

	/**
	 * Headend manager.
	 */
	private final IHeadendManager headendManager;

	/**
	 * Station manager.
	 */
	private final IStationManager stationManager;

	/**
	 * EPG schedule manager.
	 */
	private final IEPGScheduleManager scheduleManager;

	/**
	 * Constructor
	 */
	public ProgramGuideServiceImpl() {
		this.headendManager = (IHeadendManager) ApplicationContextUtil.getBean("headendManager", IHeadendManager.class);
		this.stationManager = (IStationManager) ApplicationContextUtil.getBean("stationManager", IStationManager.class);
		this.scheduleManager = (IEPGScheduleManager) ApplicationContextUtil.getBean("epgScheduleManager",
				IEPGScheduleManager.class);
	}

	/** {@inheritDoc} */
	@Override
	public List<UiKeyName> getHeadendKeyNameList() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		List<UiKeyName> heList = new ArrayList<UiKeyName>();
		List<Headend> headends = this.headendManager.getAllHeadends();
		for (Headend he : headends) {
			// The label is the location followed by the time zone in parentheses; for example,
			// location "Denver" with zone "MST" gives "Denver(MST)".
			heList.add(new UiKeyName(he.getHeadendId(), he.getHeadendLocation() + "(" + he.getTimeZone() + ")"));
		}
		return heList;
	}

	/** {@inheritDoc} */
	public String getRelativePath() {
		// Path under which the remote-service framework publishes this service; the other services
		// here use the same service/epgmgmt/<interface> pattern.
		return "service/epgmgmt/IProgramGuideService";
	}

	/** {@inheritDoc} */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/**
	 * Query
	 * @param start the start index
	 * @param length the length
	 * @param sortProperty the sort property
	 * @param uiProgramGuideFilter the program guide filter
	 * @return the program guide search result
	 * @throws NeptuneException if there is any error during the process
	 */
	@Override
	public ProgramGuideSearchResult findProgramsByFilter(int start, int length, String sortProperty, UiProgramGuideFilter uiProgramGuideFilter) throws NeptuneException { //NOSONAR
		// The authorization manager is consulted for the view permission before any data is read;
		// its return value is not used here.
		NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });
		UiProgramGuideResult result = new UiProgramGuideResult();
		// A LinkedHashMap keeps the stations in the order the query returned them, so the
		// requested sort reaches the client and entry i lines up with sizeList[i].
		Map<UiStation, List<UiSchedule>> guide = new LinkedHashMap<UiStation, List<UiSchedule>>();
		// For a sort type outside the three handled cases this is null, and that null is passed on
		// to the station query.
		PGSortPropertyEnum sort = createSort(uiProgramGuideFilter);
		String providerId = uiProgramGuideFilter.getProviderId();
		String headendIdsSql = "";
		// A null or empty id list leaves the fragment empty. Otherwise it becomes "in(...) ", or
		// "not in(...) " when exclusion is set. The headend fragment ends with a space; the
		// station fragment does not.
		if (uiProgramGuideFilter.getHeadendIds() != null && uiProgramGuideFilter.getHeadendIds().length() > 0) {
			headendIdsSql = "in(" + FindProgramsByFilterActionHandler.addSingleQuote(uiProgramGuideFilter.getHeadendIds()) + ") ";
			boolean headendExclude = uiProgramGuideFilter.isHeandendExclude();
			if (headendExclude) {
				headendIdsSql = "not " + headendIdsSql;
			}
		}
		String stationIdsSql = "";
		if (uiProgramGuideFilter.getStationIds() != null && uiProgramGuideFilter.getStationIds().length() > 0) {
			stationIdsSql = "in(" + FindProgramsByFilterActionHandler.addSingleQuote(uiProgramGuideFilter.getStationIds()) + ")";
			boolean stationExclude = uiProgramGuideFilter.isStationExclude();
			if (stationExclude) {
				stationIdsSql = "not " + stationIdsSql;
			}
		}
		// start and length page the stations, not the schedules; each station on the page then has
		// its full schedule list loaded.
		List<Station> stationResult = this.stationManager.getStationsByHeadendIds(providerId, start, length,
				headendIdsSql, sort, uiProgramGuideFilter.isAscending(), stationIdsSql);
		// Holds one schedule count per station on this page, in map order.
		int[] sizeList = new int[stationResult.size()];
		// The filter carries both bounds as epoch milliseconds; the same Date objects are echoed
		// back in the result.
		Date startDate = new Date(uiProgramGuideFilter.getStartDateInMilliSeconds());
		Date endDate = new Date(uiProgramGuideFilter.getEndDateInMilliSeconds());
		int pos = 0;
		for (Station station : stationResult) {
			UiStation uiStation = ObjectsConverter.createBasicUiStation(station);
			// Runs one schedule query per station, so a page of 20 stations costs 20 schedule
			// queries.
			List<Schedule> scheduleResult = this.scheduleManager.getSchedules(providerId, startDate, endDate, station);
			List<UiSchedule> scheduleList = new ArrayList<UiSchedule>();
			for (Schedule schedule : scheduleResult) {
				UiSchedule uiSchedule = ObjectsConverter.createUiSchedule(schedule);
				// The program is converted separately and attached, because createUiSchedule is
				// given only the schedule.
				uiSchedule.setUiProgram(ObjectsConverter.createUiProgram(schedule.getProgram()));
				scheduleList.add(uiSchedule);
			}
			sizeList[pos++] = scheduleList.size();
			guide.put(uiStation, scheduleList);
		}
		result.setGuide(guide);
		result.setTotalCount(sizeList);
		result.setStartDate(startDate);
		result.setEndDate(endDate);
		// The count reuses the same headend and station fragments, so it is the total number of
		// matching stations across all pages and drives paging; sizeList counts schedules instead.
		int count = this.stationManager.count(providerId, headendIdsSql, stationIdsSql);
		ProgramGuideSearchResult programGuideSearchResult = new ProgramGuideSearchResult(
				new ArrayList<UiProgramGuideResult>(0), count);
		programGuideSearchResult.getUiProgramGuideResultList().add(result);
		return programGuideSearchResult;
	}

	/**
	 * Create the sort property
	 * @param uiProgramGuideFilter program guide filter
	 * @return the sort property
	 */
	private PGSortPropertyEnum createSort(UiProgramGuideFilter uiProgramGuideFilter) {
		PGSortPropertyEnum sort = null;
		// The sort type is an enum, so a null value here raises a NullPointerException before any
		// case is tried.
		switch (uiProgramGuideFilter.getSortType()) { //NOSONAR
		case callSign:
			sort = PGSortPropertyEnum.callSign;
			break;
		case stationId:
			sort = PGSortPropertyEnum.stationId;
			break;
		case affiliation:
			sort = PGSortPropertyEnum.affiliation;
			break;
		default:
			break;
		}
		return sort;
	}
}
