/*
 * Declares the database operations used to resolve overlaps per station: listing station IDs,
 * reading one station's schedule times, batch-updating durations and deleting schedules by start
 * time, with export and staging implementations.
 */
package com.ericsson.cms.epgmgmt.custom.manager.interfaces;

import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;

import java.sql.Timestamp;
import java.util.List;

/**
 * DB operation interface for exporting and ingesting schedule tables
 *
 */
public interface IScheduleDBOperation {
    public List<Timestamp> queryScheduleByStation(String stationID);

    public List<String> queryStationID();

    public void batchUpdateSchedule(List<ScheduleDuration> scheduleDurations, String stationID);

    public boolean batchDeleteSchedule(List<Timestamp> conflictTimestamps, String stationID);

}
