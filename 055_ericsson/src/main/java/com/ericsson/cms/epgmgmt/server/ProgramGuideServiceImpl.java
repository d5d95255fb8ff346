/*
 * Builds program guide data for the UI: headends as key/name pairs, and a page of a headend's
 * stations, each with its schedules in a date range. findProgramsByFilter fetches a sorted page of
 * stations, then asks the schedule manager for each station's schedules between the filter dates.
 * It converts the schedules and their programs through ObjectsConverter. It records each station's
 * schedule count in an array that follows the station order. Both calls check the EPGManager_View
 * permission before reading data.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.ProgramGuideSearchResult;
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
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IHeadendManager;
import com.ericsson.cms.epgmgmt.service.IStationManager;
import com.sysavio.neptune.util.InjectionUtil;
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
	 * Local Bean instance for Headend Mananager.
	 */
	private IHeadendManager headendManager = (IHeadendManager) InjectionUtil.injectInstance("cms/HeadendManager/local", IHeadendManager.class);

	/**
	 * Local Bean instance for StationManager Manager.
	 */
	private IStationManager stationManager = (IStationManager) InjectionUtil.injectInstance("cms/StationManager/local", IStationManager.class);

	/**
	 * Local Bean instance for EPG Schedule Manager.
	 */
	private IEPGScheduleManager scheduleManager = (IEPGScheduleManager) InjectionUtil.injectInstance("cms/EPGScheduleManager/local", IEPGScheduleManager.class);

	@Override
	public List<UiKeyName> getHeadendKeyNameList() throws NeptuneException {
		// The permission check runs before any headend is read.
		NeptuneAuthorizationManager.isAuthorized("EPGManager_View");
		List<UiKeyName> heList = new ArrayList<UiKeyName>();
		List<Headend> headends = headendManager.getAllHeadends();
		for (Headend he : headends) {
			// The display name joins location and time zone, for example "Downtown(EST)".
			heList.add(new UiKeyName(he.getHeadendId(), he.getHeadendLocation() + "(" + he.getTimeZone() + ")"));
		}
		return heList;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRelativePath() {
		return "service/epgmgmt/IProgramGuideService";
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public ProgramGuideSearchResult findProgramsByFilter(int start, int length, String sortProperty, UiProgramGuideFilter uiProgramGuideFilter) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("EPGManager_View");
		UiProgramGuideResult result = new UiProgramGuideResult();
		// A LinkedHashMap keeps stations in query order, so map entries line up with sizeList
		// positions.
		Map<UiStation, List<UiSchedule>> guide = new LinkedHashMap<UiStation, List<UiSchedule>>();
		// A Headend holding only its id serves as the filter for the station queries.
		Headend headend = new Headend();
		headend.setHeadendId(uiProgramGuideFilter.getHeadendId());

		PGSortPropertyEnum sort = null;
		// Only callSign, stationId and affiliation map to a sort property, and any other sort type
		// leaves sort null.
		switch (uiProgramGuideFilter.getSortType()) {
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
		List<Station> stationResult = stationManager.getStations(start, length, headend, sort, uiProgramGuideFilter.isAscending());
		// Holds one entry per returned station, the number of schedules found for it in the date
		// range.
		int[] sizeList = new int[stationResult.size()];
		Date startDate = new Date(uiProgramGuideFilter.getStartDateInMilliSeconds());
		Date endDate = new Date(uiProgramGuideFilter.getEndDateInMilliSeconds());
		int pos = 0;
		for (Station station : stationResult) {
			UiStation uiStation = ObjectsConverter.createBasicUiStation(station);
			List<Schedule> scheduleResult = scheduleManager.getSchedules(startDate, endDate, station);
			List<UiSchedule> scheduleList = new ArrayList<UiSchedule>();
			for (Schedule schedule : scheduleResult) {
				UiSchedule uiSchedule = ObjectsConverter.createUiSchedule(schedule);
				// The program is converted separately and attached to each schedule.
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
		// The total counts all stations for the headend, not just this page of start and length.
		int count = stationManager.count(headend, sort, uiProgramGuideFilter.isAscending());
		// The result wraps a single guide in a list, together with the station total.
		ProgramGuideSearchResult programGuideSearchResult = new ProgramGuideSearchResult(new ArrayList<UiProgramGuideResult>(0), count);
		programGuideSearchResult.getUiProgramGuideResultList().add(result);
		return programGuideSearchResult;
	}
}
