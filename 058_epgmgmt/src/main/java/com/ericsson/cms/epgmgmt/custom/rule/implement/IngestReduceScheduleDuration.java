/*
 * Implements IScheduleDBOperation against the staging tables stg_schedule and stg_station, scoping
 * every statement to the partner ID given at construction. The constructor also fixes an optional
 * start-time window, which setStartTimeRange builds into a SQL suffix plus up to two bound
 * timestamps; only queryScheduleByStation applies it. Updates and deletes match schedules by
 * partner, station and original start time, and deletes log each affected row first.
 */
package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.custom.manager.interfaces.IScheduleDBOperation;
import com.ericsson.cms.epgmgmt.custom.rule.ISqlExecutor;
import com.ericsson.cms.epgmgmt.custom.rule.db.executor.SqlExecutorImpl;
import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;
import com.ericsson.cms.epgmgmt.entity.ScheduleTimeExtractor;
import com.ericsson.cms.epgmgmt.entity.StationIDMappingExtractor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * The custom rule to reduce the overlapping of the schedule duration,and this
 * class is mainly for DB operation
 *
 */
public class IngestReduceScheduleDuration implements IScheduleDBOperation {

    /**
     * endtime is computed as start_time plus duration seconds, so a row starting at 10:00 with
     * duration 1800 ends at 10:30.
     */
    private static final String STG_SELECT_TIME_SQL = "SELECT start_time, TIMESTAMPADD(SECOND, duration, start_time) AS endtime FROM stg_schedule WHERE provider_id =? AND station_id =?";
    private static final String STG_SELECT_STATION_SQL = "SELECT DISTINCT station_id FROM stg_station WHERE provider_id =? ORDER BY station_id";
    /**
     * Only duration and start time are written, since the end time read back by the time query is
     * derived from them.
     */
    private static final String STG_UPDATE_DURATION_SQL = "UPDATE stg_schedule SET duration=?, start_time=?  WHERE provider_id=? and station_id=? AND start_time=? ";
    private static final String STG_SELECT_SCHEDULE_SQL = "SELECT FILENAME, SCHEDULE_ID, PROGRAM_ID, START_TIME, DURATION FROM stg_schedule WHERE provider_id =? AND station_id =? ";
    private static final String STG_DELETE_SCHEDULE_SQL = "DELETE FROM stg_schedule WHERE provider_id =? AND station_id =? ";

    private SqlExecutorImpl sqlExecutorImpl;
    private ScheduleDurationUtil filterOverlappingSchedule;

    /**
     * SQL suffix appended to the time query. It holds the optional range conditions and ends with
     * ORDER BY start_time once the constructor has run.
     */
    private String startTimeRangeForSQL = "";
    private long partnerId = 0;
    private Logger logger;

    /**
     * Lower and upper start-time bounds. Each stays null when its day count is null or negative,
     * in which case no placeholder was added for it.
     */
    private Timestamp beforCurrentTimestamp = null;
    private Timestamp afterCurrentTimestamp = null;

    public IngestReduceScheduleDuration(Logger logger, ISqlExecutor sqlExecutor, long partnerId, Integer beforTodayDays, Integer afterTodayDays) {
        this.logger = logger;
        this.sqlExecutorImpl = (SqlExecutorImpl) sqlExecutor;
        this.partnerId = partnerId;
        this.filterOverlappingSchedule = new ScheduleDurationUtil();
        setStartTimeRange(beforTodayDays, afterTodayDays);
    }

    // Set the start time range of schedules to operate on
    public void setStartTimeRange(Integer beforTodayDays, Integer afterTodayDays) {
        logger.info("StartTime beforTodayDays:{},afterTodayDays:{}", beforTodayDays, afterTodayDays);
        // Zero counts are accepted, while negative or null ones skip the bound. The lower bound is
        // appended before the upper one, matching the binding order in queryScheduleByStation.
        if (beforTodayDays != null && beforTodayDays >= 0) {
            startTimeRangeForSQL += (" AND start_time > ? ");
            beforCurrentTimestamp = filterOverlappingSchedule.getBeforCurrentTimestamp(beforTodayDays);
        }
        if (afterTodayDays != null && afterTodayDays >= 0) {
            startTimeRangeForSQL += (" AND start_time < ? ");
            afterCurrentTimestamp = filterOverlappingSchedule.getAfterCurrentTimestamp(afterTodayDays);
        }
        // ORDER BY goes last because the range conditions must precede it. The field is appended
        // to rather than reset on each call.
        startTimeRangeForSQL += " ORDER BY start_time";
    }

    public List<Timestamp> queryScheduleByStation(final String stationID) {
        PreparedStatementSetter pss = new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setLong(1, partnerId);
                ps.setString(2, stationID);
                // Range timestamps fill the placeholders after partner and station in the order
                // they were appended; with only afterTodayDays set, the upper bound takes index 3.
                int parameterIndex = 3;

                if (beforCurrentTimestamp != null) {
                    ps.setTimestamp(parameterIndex, beforCurrentTimestamp);
                    parameterIndex++;
                }
                if (afterCurrentTimestamp != null) {
                    ps.setTimestamp(parameterIndex, afterCurrentTimestamp);
                }
            }
        };
        return sqlExecutorImpl.getTemplate().query(STG_SELECT_TIME_SQL + startTimeRangeForSQL, pss,
                new ScheduleTimeExtractor());

    }

    public void batchUpdateSchedule(final List<ScheduleDuration> scheduleDurations, final String stationID) {
        logger.info("Batch update schedule batch size is {} of station {}", scheduleDurations.size(), stationID);

        // Each entry becomes one UPDATE matched by partner, station and original start time,
        // setting the new start time and duration. The result array holds the per-statement update
        // counts.
        int[] results = sqlExecutorImpl.getTemplate().batchUpdate(STG_UPDATE_DURATION_SQL, new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setLong(1, scheduleDurations.get(i).getDuration());
                ps.setTimestamp(2, scheduleDurations.get(i).getNewStartTime());
                ps.setLong(3, partnerId);
                ps.setString(4, stationID);
                ps.setTimestamp(5, scheduleDurations.get(i).getStartTime());

                logger.info("Update the schedule: original StartTime{} new StartTime{} Duration{} on stationID {} of partnerId {}",
                        scheduleDurations.get(i).getStartTime(), scheduleDurations.get(i).getNewStartTime(), scheduleDurations.get(i)
                                .getDuration(), stationID, partnerId);
            }

            public int getBatchSize() {
                return scheduleDurations.size();
            }
        });
        logger.info("batchUpdateSchedule result:{}", Arrays.toString(results));
    };

    public boolean batchDeleteSchedule(final List<Timestamp> conflictTimestamps, final String stationID) {
        // An empty list returns false without querying, the same result as a failed delete.
        if (conflictTimestamps.isEmpty()) {
            return false;
        }
        PreparedStatementSetter pss = new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setLong(1, partnerId);
                ps.setString(2, stationID);
                // Conflicting timestamps bind from index 3 in list order, so the clause from
                // getStartTimeIn must have one placeholder per timestamp. The start-time window is
                // not applied here.
                int parameterIndex = 3;
                for (Timestamp timestamp : conflictTimestamps) {
                    ps.setTimestamp(parameterIndex, timestamp);
                    parameterIndex++;
                }

            }
        };

        RowCallbackHandler rcb = new RowCallbackHandler() {

            public void processRow(ResultSet rs) throws SQLException {
                logger.warn("[{},{},{},{},{},{},{}]", partnerId, rs.getString(1), rs.getString(2), rs.getString(3), stationID,
                        rs.getTimestamp(4), rs.getLong(5));

            }

        };
        String starttimeInSql = filterOverlappingSchedule.getStartTimeIn(conflictTimestamps.size());
        try {
            logger.warn(" [{}] schedules was deleted", conflictTimestamps.size());
            logger.warn("PROVIDER_ID, FILENAME, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION");
            // The logging select runs first with the same setter, so deleted rows are recorded
            // while they still exist. Any exception is logged and returns false.
            sqlExecutorImpl.getTemplate().query(STG_SELECT_SCHEDULE_SQL + starttimeInSql, pss, rcb);
            sqlExecutorImpl.getTemplate().update(STG_DELETE_SCHEDULE_SQL + starttimeInSql, pss);
        } catch (Exception e) {
            logger.error("The schedules delete Exception", e);
            return false;
        }
        return true;
    }

    public List<String> queryStationID() {

        PreparedStatementSetter pss = new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                // Only the partner is bound; station IDs are not restricted by the start-time
                // window.
                ps.setLong(1, partnerId);
            }
        };

        return sqlExecutorImpl.getTemplate().query(STG_SELECT_STATION_SQL, pss, new StationIDMappingExtractor());
    }

}
