package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.ScheduleEventId;
import com.ericsson.cms.epgmgmt.entity.ScheduleGeneric;
import com.ericsson.cms.epgmgmt.entity.ScheduleSeriesAttribute;
import com.ericsson.cms.epgmgmt.entity.Station;

import java.util.Date;
import java.util.List;

/**
 * The two getSchedules overloads order arguments differently. The first takes the dates before a
 * Station object. The second takes a stationId string before the dates.
 */
public interface IEPGScheduleManager {
	/**
	 * Get all schedules of a provider for a time range.
	 * 
	 * @param pid
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	List<Schedule> getSchedules(String pid, Date startDate, Date endDate, Station station);
	
	/**
	 * Get all schedules of a provider's station for a time range.
	 * 
	 * @param providerId
	 * @param stationId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	List<Schedule> getSchedules(String providerId, String stationId, Date startDate, Date endDate);

	/**
	 * When retrieving schedules using web-service, startTime is higher than end time arrived at. And if all stations having identical end time, then schedule.startTime == station.endTime. Max schedule doesn't have tail schedule, so this method is using to get max schedule.
	 * 
	 * @param providerId
	 * @param stationId
	 * @param cutoffDate
	 * @return
	 */
	Date getMaxScheduleDate(String providerId, String stationId, Date cutoffDate);
	
	String getScheduleWindow();
	
	/**
	 * Takes several station ids and returns the range as a list of dates.
	 */
	List<Date> getScheduleTimeRange(String providerId, List<String> stationIds);

	void create(Schedule s);

	void update(Schedule newSchedule);

	void deleteScheduleById(String scheduleId, String providerId);

	/**
	 * Lookup needs startDate as well as scheduleId and providerId.
	 */
	public Schedule getSchedule(String scheduleId, String providerId, Date startDate);

	public List<String> getStationsIds(String providerId);

	public Schedule copyScheduleToProvider(Schedule schedule, String providerId);

	public List<ScheduleGeneric> getScheduleGenerics(String scheduleId, String providerId);

    void removeUnwantedFirstLastRecords(List<Schedule> resultList, Date startTime, Date endTime);

    void copyScheduleSeriesAttributeToSchedule(Schedule toSchedule, List<ScheduleSeriesAttribute> scheduleSeriesAttributes);

    void copyScheduleEventIdToSchedule(Schedule toSchedule, ScheduleEventId eventId);

    List<ScheduleSeriesAttribute> getScheduleSeriesAttribute(Schedule schedule);

    ScheduleEventId getScheduleEventId(Schedule schedule);
}
