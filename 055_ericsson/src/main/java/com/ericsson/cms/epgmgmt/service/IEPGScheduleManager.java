/*
 * Local EJB contract for storing Schedule entries and for reading one Station's schedules between
 * two dates, plus a schedule window as text.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IEPGScheduleManager {
    
    public List<Schedule> getSchedules(Date startDate, Date endDate, Station station);

    public void create(Schedule schedule);

    public void update(Schedule schedule);

    public String getScheduleWindow();
    
}
