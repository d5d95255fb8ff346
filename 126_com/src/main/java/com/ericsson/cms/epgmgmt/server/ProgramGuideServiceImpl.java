/*
 * Backs the program guide screen: it lists headends, and for a filter fetches one sorted page of a
 * headend's stations, each with its schedules and their programs inside a time window. Schedules
 * are fetched station by station, so a page costs one schedule query per station plus a count
 * query. The window starts at the filter's date and time of day and lasts the filter's duration in
 * hours, computed by convertDate in the server's default time zone.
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
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgramGuideServiceImpl implements IProgramGuideService, NeptuneRemoteService {

    //====================================================================================================
    //  Field(s)
    //====================================================================================================
    private IHeadendManager headendManager = (IHeadendManager) InjectionUtil.injectInstance("cms/HeadendManager/local",IHeadendManager.class);
    private IStationManager stationManager =(IStationManager) InjectionUtil.injectInstance("cms/StationManager/local",IStationManager.class);
    private IEPGScheduleManager scheduleManager =(IEPGScheduleManager) InjectionUtil.injectInstance("cms/EPGScheduleManager/local",IEPGScheduleManager.class);


    @Override
    public List<UiKeyName> getHeadendKeyNameList() throws NeptuneException {
        List<UiKeyName> heList = new ArrayList<UiKeyName>();
        List<Headend> headends = headendManager.getAllHeadends();
        for(Headend he: headends) {
            // The display name appends the time zone in parentheses, e.g. location "Downtown" with
            // zone "EST" gives "Downtown(EST)".
            heList.add(new UiKeyName(he.getHeadendId(), he.getHeadendLocation() + "("+ he.getTimeZone()+")" ) );
        }
        return  heList;
    }

    public String getRelativePath() {
        return "service/epgmgmt/IProgramGuideService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

	@Override
	public ProgramGuideSearchResult findProgramsByFilter(int start, int length, String sortProperty, UiProgramGuideFilter uiProgramGuideFilter)
			throws NeptuneException
	{
        UiProgramGuideResult result = new UiProgramGuideResult();
        Map<UiStation, List<UiSchedule>> guide = new LinkedHashMap<>();

        Headend headend = new Headend();
        // Only the id is set; this headend serves as the key for the station query and the count.
        headend.setHeadendId(uiProgramGuideFilter.getHeadendId());

        PGSortPropertyEnum sort=null;
        // A sort type other than these three leaves sort null, and a null sort type throws a
        // NullPointerException from the switch.
        switch(uiProgramGuideFilter.getSortType()) {
        	case callSign:
                sort=PGSortPropertyEnum.callSign;
        		break;
        	case stationId:
                sort=PGSortPropertyEnum.stationId;
        		break;
        	case affiliation:
                sort=PGSortPropertyEnum.affiliation;
        		break;
        }

        // Query on stations using paging, then for each fetch the schedule set.
        List <Station> stationResult=stationManager.getStations(start, length, headend, sort, uiProgramGuideFilter.isAscending());

        // One schedule count per station in page order; the LinkedHashMap keeps insertion order,
        // so the i-th count belongs to the i-th station put into the map.
        int [] sizeList =new int[ stationResult.size() ];

        Date startDate=convertDate(uiProgramGuideFilter.getStartDate(), 0, uiProgramGuideFilter.getTime());
        // Start 8:00 PM with duration 3 gives an end of 11:00 PM; duration 0 makes both ends
        // equal.
        Date endDate=convertDate(startDate, new Integer(uiProgramGuideFilter.getDuration()).intValue(), null);

        int pos=0;
        for (Station station : stationResult) {
            UiStation uiStation = ObjectsConverter.createBasicUiStation(station);
            List<Schedule> scheduleResult = scheduleManager.getSchedules(startDate, endDate, station);
            List<UiSchedule> scheduleList = new ArrayList<UiSchedule>();
            for (Schedule schedule : scheduleResult) {
            	UiSchedule uiSchedule = ObjectsConverter.createUiSchedule(schedule);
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

		// Same headend and sort arguments as the page query but without start and length; the
		// result becomes the search result's count.
		int count= stationManager.count(headend, sort, uiProgramGuideFilter.isAscending());
		ProgramGuideSearchResult programGuideSearchResult = new ProgramGuideSearchResult(new ArrayList<>(0), count);
		programGuideSearchResult.getUiProgramGuideResultList().add(result);
		return programGuideSearchResult;
	}
	
	
	
	/**
	 * Sets hour and minute of date from a 12-hour string such as "3:15 PM", keeping its day,
	 * seconds and milliseconds, then adds shift hours; with fullTime null only the shift applies,
	 * and a string without a space or colon throws ArrayIndexOutOfBoundsException.
	 */
	private Date convertDate(Date date, int shift, String fullTime) {
		Calendar cal = new GregorianCalendar();
		if( fullTime != null) {
			String parts[]=fullTime.split(" ");
			String[] timeParts=parts[0].split(":");
			
			cal.setTime(date);
			// Anything but "PM" after trimming, lowercase "pm" included, is taken as AM.
			if(parts[1].trim().equals("PM")) {
				cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Calendar.HOUR runs 0 to 11, so "12:30 PM" becomes 12:30 noon and "12:30 AM" becomes
			// 00:30.
			if(timeParts[0].equals("12")) {
				timeParts[0] = "0";
			}
			cal.set(Calendar.HOUR, Integer.parseInt(timeParts[0].trim()));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1].trim()));
		} else {
			cal.setTime(date);
		}

		// Calendar.add rolls the day over, so 10:00 PM plus 4 gives 2:00 AM the next day.
		if(shift != 0) {
			cal.add(Calendar.HOUR, shift);
		}
		return cal.getTime();
	}

}
