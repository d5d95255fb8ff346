/*
 * Implements IScheduleDBOperation against the export tables exp_schedule and exp_station through
 * the Spring JdbcTemplate of the given SqlExecutorImpl. It lists distinct station IDs and returns
 * one station's schedule times ordered by start time. It rewrites start time, end time and
 * duration for schedules matched by their original start time, and it deletes schedules by start
 * time after logging each one. The delete statements use ScheduleDurationUtil to build the
 * start-time list appended to the base SQL.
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
public class ExportReduceScheduleDuration implements IScheduleDBOperation {

    /**
     * Aliasing end_time to endtime gives this query the same column names as the staging query,
     * which shares ScheduleTimeExtractor.
     */
    private static final String EXP_SELECT_TIME_SQL = "SELECT start_time, end_time AS endtime FROM exp_schedule WHERE station_id=? ORDER BY start_time";
    private static final String EXP_SELECT_STATION_SQL = "SELECT DISTINCT station_id FROM exp_station ORDER BY station_id";
    private static final String EXP_UPDATE_DURATION_SQL = "UPDATE exp_schedule SET duration=?, start_time=?, end_time=? WHERE station_id=? AND start_time=? ";
    /**
     * Both statements stop at the station condition; batchDeleteSchedule appends the start-time
     * clause, so the logging select and the delete hit the same rows.
     */
    private static final String EXP_SELECT_SCHEDULE_SQL = "SELECT SCHEDULE_ID, PROGRAM_ID, START_TIME, DURATION FROM exp_schedule WHERE station_id =? ";
    private static final String EXP_DELETE_SCHEDULE_SQL = "DELETE FROM exp_schedule WHERE station_id =? ";

    private SqlExecutorImpl sqlExecutorImpl;

    private Logger logger;

    private ScheduleDurationUtil filterOverlappingSchedule;

    public ExportReduceScheduleDuration(Logger logger, ISqlExecutor sqlExecutor) {
        this.logger = logger;
        // Casts to SqlExecutorImpl to reach getTemplate, so any other ISqlExecutor implementation
        // fails here with ClassCastException.
        this.sqlExecutorImpl = (SqlExecutorImpl) sqlExecutor;
        this.filterOverlappingSchedule = new ScheduleDurationUtil();

    }

    @Override
    public List<Timestamp> queryScheduleByStation(final String stationID) {
        PreparedStatementSetter pss = new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setString(1, stationID);

            }
        };
        return sqlExecutorImpl.getTemplate().query(EXP_SELECT_TIME_SQL, pss, new ScheduleTimeExtractor());

    }

    public boolean batchDeleteSchedule(final List<Timestamp> conflictTimestamps, final String stationID) {
        // An empty list returns false without touching the database, the same result as a failed
        // delete.
        if (conflictTimestamps.isEmpty()) {
            return false;
        }
        PreparedStatementSetter pss = new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setString(1, stationID);
                // Timestamps bind from index 2 in list order after the station ID, so the clause
                // from getStartTimeIn must carry exactly one placeholder per timestamp. With three
                // conflicts, indexes 2, 3 and 4 are filled.
                int parameterIndex = 2;
                for (Timestamp timestamp : conflictTimestamps) {
                    ps.setTimestamp(parameterIndex, timestamp);
                    parameterIndex++;
                }

            }
        };
        RowCallbackHandler rcb = new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                logger.warn("[{},{},{},{},{}]", rs.getString(1), rs.getString(2), stationID, rs.getTimestamp(3), rs.getLong(4));
            }

        };
        String starttimeInSql = filterOverlappingSchedule.getStartTimeIn(conflictTimestamps.size());
        try {
            logger.warn(" [{}] schedules was deleted", conflictTimestamps.size());
            logger.warn("SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION");
            // The select runs before the delete with the same setter, so each row to be removed is
            // logged while it still exists. An exception in either statement is logged and
            // reported as false.
            sqlExecutorImpl.getTemplate().query(EXP_SELECT_SCHEDULE_SQL + starttimeInSql, pss, rcb);
            sqlExecutorImpl.getTemplate().update(EXP_DELETE_SCHEDULE_SQL + starttimeInSql, pss);
        } catch (Exception e) {
            logger.error("The schedules delete Exception", e);
            return false;
        }
        return true;
    }

    public List<String> queryStationID() {
        return sqlExecutorImpl.getTemplate().query(EXP_SELECT_STATION_SQL, new StationIDMappingExtractor());
    }

    public void batchUpdateSchedule(final List<ScheduleDuration> scheduleDurations, final String stationID) {
        logger.info("Batch update schedule batch size is {} of station {}", scheduleDurations.size(), stationID);

        // Runs one statement per entry: each row is found by its original start time and rewritten
        // with the new start time, end time and duration. The returned array holds the
        // per-statement update counts.
        int[] results = sqlExecutorImpl.getTemplate().batchUpdate(EXP_UPDATE_DURATION_SQL, new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setLong(1, scheduleDurations.get(i).getDuration());
                ps.setTimestamp(2, scheduleDurations.get(i).getNewStartTime());
                ps.setTimestamp(3, scheduleDurations.get(i).getEndTime());
                ps.setString(4, stationID);
                ps.setTimestamp(5, scheduleDurations.get(i).getStartTime());
                logger.info("Update the schedule: original StartTime{} new StartTime{} Duration{} on stationID {} ", scheduleDurations
                        .get(i).getStartTime(), scheduleDurations.get(i).getNewStartTime(), scheduleDurations.get(i).getDuration(),
                        stationID);
            }

            public int getBatchSize() {
                return scheduleDurations.size();
            }
        });
        if (logger.isInfoEnabled()) {
            logger.info("batchUpdateSchedule result:{}", Arrays.toString(results));
        }
    };

}
