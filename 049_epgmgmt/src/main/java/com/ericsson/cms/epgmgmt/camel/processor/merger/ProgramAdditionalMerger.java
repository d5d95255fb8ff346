/*
 * Merges additional-provider program rows into the primary program rows, which are keyed by
 * program id. A row with no reference station or no reference start time is merged under its own
 * program id. Otherwise the row's reference station and start time locate a schedule, first in the
 * schedule data and then by querying the master database. The row then takes that schedule's
 * program id before merging. Rows that find no schedule or no primary program are only logged.
 * Original-to-reference id pairs are collected for callers. setScheduleData, setDbStore and
 * setProviderId must be called before doMergeWork.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoaderResult;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;
import com.ericsson.cms.epgmgmt.utility.misc.MergerUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Program from provider records may equals to Program from master db.
 * If so, then only the missing fields will be added.
 */
public class ProgramAdditionalMerger extends AdditionalDataMerger {
    /**
     * Read at the start of doMergeWork, so it must be set first.
     */
    private DataLoaderResult<Object[]> scheduleData;
    private EpgDbStore epgDbOperation;
    private String providerId;
    /**
     * Never cleared, so pairs accumulate across doMergeWork calls on the same instance.
     */
    Map<String, String> refProgramIdMap = new HashMap<>();

    @Override
    public Map<String, Object[]> doMergeWork(DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas) {
        Map<String, Object[]> primaryRecords = primaryDatas.toSimpleMap();
        Map<String, Object[]> scheduleRecords = scheduleData.toSimpleMap();
        // The primary key's column position is also used to read the id from additional rows, so
        // both row kinds share one column layout.
        int idxOfProgramIdInProgram = primaryDatas.getKeysIndices().get(0);
        int idxRefStartTime = additionalDatas.getMarkedColumnIndex().get("REF_START_TIME");
        int idxRefStationId = additionalDatas.getMarkedColumnIndex().get("REF_STATION_ID");

        // The two reference columns are passed to the merge as columns to ignore.
        List<Integer> ignoreColumns = new ArrayList<>();
        ignoreColumns.add(idxRefStationId);
        ignoreColumns.add(idxRefStartTime);

        int idxProgramId = scheduleData.getMarkedColumnIndex().get("PROGRAM_ID");

        for (Object[] additional : additionalDatas.getDatas().getList()) {
            String refStationId = (String) additional[idxRefStationId];
            Timestamp refStartTime = (Timestamp) additional[idxRefStartTime];

            // Either reference value being null is enough to fall back to merging by the row's own
            // id.
            if (refStationId == null || refStartTime == null) {
                mergeProgram(primaryRecords, additional, (String) additional[idxOfProgramIdInProgram], ignoreColumns);
                continue;
            }
            Object[] scheduleRec = getSchedule(scheduleRecords, refStationId, refStartTime);
            if (scheduleRec == null) {
                // A row with no matching schedule is logged and skipped without being merged.
                log(additional, (String) additional[idxOfProgramIdInProgram]);
                continue;
            }

            // update the additional program id by the reference program id
            String refProgramId = (String) scheduleRec[idxProgramId];
            String originalAdditionalProgramId = (String) additional[idxOfProgramIdInProgram];
            // The row itself is changed so the merged record carries the primary program id.
            additional[idxOfProgramIdInProgram] = refProgramId;

            mergeProgram(primaryRecords, additional, refProgramId, ignoreColumns);

            // A pair is recorded only when the original id is non-blank and the primary records
            // contain the reference id.
            saveToRefProgramIdMap(primaryRecords, refProgramId, originalAdditionalProgramId);
        }
        return primaryRecords;
    }

    private void saveToRefProgramIdMap(Map<String, Object[]> primaryRecords, String refProgramId, String originalAdditionalProgramId) {
        if (StringUtils.isNotBlank(originalAdditionalProgramId)
                && primaryRecords.get(refProgramId) != null) {
            refProgramIdMap.put(originalAdditionalProgramId, refProgramId);
        }
    }

    private Object[] getSchedule(Map<String, Object[]> scheduleRecords, String stationId, Timestamp startTime) {
        String refKey = MergerUtils.getReferenceKey(stationId, startTime);
        // A cached schedule is returned at once; only a miss reaches the database query.
        Object[] scheduleRec = scheduleRecords.get(refKey);
        if (scheduleRec != null) {
            return scheduleRec;
        }
        Table table = epgDbOperation.getTable("S_P_TO_E_SCHEDULE");

        Map<String, Object> model = new HashMap<>();
        model.put("filterByChannels", Boolean.TRUE);
        // quotes are doubled so the station id stays a SQL string literal
        model.put("channelFilter", "='" + StringUtils.replace(stationId, "'", "''") + "'");
        model.put("filterByDate", Boolean.TRUE);
        model.put("filterByHeadends", Boolean.FALSE);
        model.put("provider_id", providerId);
        // Example: a start time of 10:00:00 gives the filter start_time >= 10:00:00 and start_time
        // < 10:00:01, so only schedules starting in that exact second match.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        cal.add(Calendar.SECOND, 1);
        model.put("dateFilter", "start_time >= "
                + DateUtils.dateToSqlTimeWitTimezone(startTime)
                + " and start_time < "
                + DateUtils.dateToSqlTimeWitTimezone(cal.getTime()));
        table.setModel(model);

        try {
            DataLoaderResult<Object[]> result = this.epgDbOperation.readMasterTable(table, model,
                    new GeneralRowExtractor());
            List<Object[]> data = result.getDatas().getList();
            // When several rows match, only the first is used.
            if (!CollectionUtils.isEmpty(data)) {
                scheduleRec = data.get(0);
            }

        } catch (SQLException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }

        return scheduleRec;
    }

    private void mergeProgram(Map<String, Object[]> primaryRecords,
                              Object[] additional,
                              String programId,
                              List<Integer> ignoreColumns) {
        // A blank id cannot match a primary record, so the row is logged with an empty id instead.
        if (StringUtils.isBlank(programId)) {
            log(additional, "");
            return;
        }

        Object[] primaryRec = primaryRecords.get(programId);
        if (primaryRec == null) {
            log(additional, programId);
        } else {
            // the primary record is replaced by a newly merged record
            primaryRecords.remove(programId);
            primaryRecords.put(programId, MergerUtils.getNotNullMergedRecord(primaryRec, additional, ignoreColumns));
        }
    }

    private void log(Object[] record, String programId) {
        logger.log(Level.WARNING, "[program_id =" + programId + "]" + StringUtils.join(record, ","));
    }

    public void setScheduleData(DataLoaderResult<Object[]> scheduleData) {
        this.scheduleData = scheduleData;
    }

    public void setDbStore(EpgDbStore epgDbOperation) {
        this.epgDbOperation = epgDbOperation;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getRefProgramIdMap() {
        return refProgramIdMap;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
