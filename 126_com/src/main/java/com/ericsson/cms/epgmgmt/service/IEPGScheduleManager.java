/*
 * Local EJB contract for schedules: a query for one station between a start date and a stop date,
 * and create and update.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IEPGScheduleManager {
	List<Schedule> getSchedules(Date startDate, Date stopDate, Station station);
	void create(Schedule schedule);
	void update(Schedule schedule);
}
