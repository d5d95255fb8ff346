/*
 * Merges additional-provider program rows into the primary program records, which are keyed by
 * program id. A row with no reference station or no reference start time merges on its own program
 * id. A row with both is resolved to a schedule, first from the cached schedule data and otherwise
 * from a one-second database query, and the schedule's program id replaces the row's id before the
 * merge. setScheduleData, setDbStore and setProviderId must be called before doMergeWork.
 * refProgramIdMap records each original-to-referenced program id mapping for callers to read
 * afterwards.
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

public class ProgramAdditionalMerger extends AdditionalDataMerger {
    private DataLoaderResult<Object[]> scheduleData;
    private EpgDbStore epgDbOperation;
    private String providerId;

    /**
     * Never cleared, so mappings build up across doMergeWork calls on the same instance.
     */
    Map<String, String> refProgramIdMap = new HashMap<>();

    @Override
    public Map<String, Object[]> doMergeWork(DataLoaderResult<Object[]> primaryDatas, DataLoaderResult<Object[]> additionalDatas) {
        Map<String, Object[]> primaryRecords = primaryDatas.toSimpleMap();
        Map<String, Object[]> scheduleRecords = this.scheduleData.toSimpleMap();

        // Treats the first key column of the primary data as the program id column and uses that
        // same index on the additional rows.
        int idxOfProgramIdInProgram = primaryDatas.getKeysIndices().get(0);
        int idxRefStartTime = additionalDatas.getMarkedColumnIndex().get("REF_START_TIME");
        int idxRefStationId = additionalDatas.getMarkedColumnIndex().get("REF_STATION_ID");

        // Both reference columns are passed to getNotNullMergedRecord as columns to ignore during
        // the merge.
        List<Integer> ignoreColumns = new ArrayList<>();
        ignoreColumns.add(idxRefStationId);
        ignoreColumns.add(idxRefStartTime);

        int idxProgramId = this.scheduleData.getMarkedColumnIndex().get("PROGRAM_ID");
        for (Object[] additional : additionalDatas.getDatas().getList()) {
            String refStationId = (String) additional[idxRefStationId];
            Timestamp refStartTime = (Timestamp) additional[idxRefStartTime];
            // A null in either reference column sends the row through a merge on its own program
            // id.
            if (refStationId == null || refStartTime == null) {
                String programId = (String) additional[idxOfProgramIdInProgram];
                mergeProgram(primaryRecords, additional, programId, ignoreColumns);
            } else {
                Object[] scheduleRec = getSchedule(scheduleRecords, refStationId, refStartTime);
                // A reference that matches no schedule is logged, and the row is skipped.
                if (scheduleRec == null) {
                    log(additional, (String) additional[idxOfProgramIdInProgram]);
                    continue;
                }
                String refProgramId = (String) scheduleRec[idxProgramId];
                String originalAdditionalProgramId = (String) additional[idxOfProgramIdInProgram];
                // Overwrites the row's program id in place, so the merged record carries the
                // referenced id.
                additional[idxOfProgramIdInProgram] = refProgramId;
                mergeProgram(primaryRecords, additional, refProgramId, ignoreColumns);
                saveToRefProgramIdMap(primaryRecords, refProgramId, originalAdditionalProgramId);
            }
        }
        logger.close();
        return primaryRecords;
    }

    private void saveToRefProgramIdMap(Map<String, Object[]> primaryRecords, String refProgramId,
            String originalAdditionalProgramId) {
        // Records the mapping only when the original id is not blank and a primary record exists
        // under the referenced id.
        if (StringUtils.isNotBlank(originalAdditionalProgramId) &&
                primaryRecords.get(refProgramId) != null) {
            refProgramIdMap.put(originalAdditionalProgramId, refProgramId);
        }
    }

    /**
     * Checks the cache under the key from MergerUtils.getReferenceKey. On a miss it queries the
     * schedule table for the station, with single quotes doubled, in a window from startTime up to
     * one second later: for 10:00:00 the filter is start_time >= 10:00:00 and start_time <
     * 10:00:01.
     */
    private Object[] getSchedule(Map<String, Object[]> scheduleRecords, String stationId, Timestamp startTime) {
        String refKey = MergerUtils.getReferenceKey(stationId, startTime);
        Object[] scheduleRec = scheduleRecords.get(refKey);
        if (scheduleRec != null) {
            return scheduleRec;
        }

        Table table = epgDbOperation.getTable("S_P_TO_E_SCHEDULE");
        Map<String, Object> model = new HashMap<>();
        model.put("filterByChannels", Boolean.TRUE);
        model.put("channelFilter", "='" + StringUtils.replace(stationId, "'", "''") + "'");
        model.put("filterByDate", Boolean.TRUE);
        model.put("filterByHeadends", Boolean.FALSE);
        model.put("provider_id", providerId);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        cal.add(Calendar.SECOND, 1);
        model.put("dateFilter",
                "start_time >= " + DateUtils.dateToSqlTime(startTime) + " and start_time < "
                        + DateUtils.dateToSqlTime(cal.getTime()));
        table.setModel(model);
        try {
            DataLoaderResult<Object[]> result =
                    epgDbOperation.readMasterTable(table, model, new GeneralRowExtractor());
            List<Object[]> data = result.getDatas().getList();
            // Takes only the first returned row. A row found in the database is not added to
            // scheduleRecords, so a later identical reference queries again.
            if (!CollectionUtils.isEmpty(data)) {
                scheduleRec = data.get(0);
            }
        } catch (SQLException e) {
            logger.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return scheduleRec;
    }

    private void mergeProgram(Map<String, Object[]> primaryRecords, Object[] additional, String programId,
            List<Integer> ignoreColumns) {
        // A blank id is logged with an empty id instead of being merged.
        if (StringUtils.isBlank(programId)) {
            log(additional, "");
            return;
        }
        Object[] primaryRec = primaryRecords.get(programId);
        if (primaryRec == null) {
            log(additional, programId);
        } else {
            // The old record is removed and a merged record is put in its place under the same id.
            primaryRecords.remove(programId);
            primaryRecords.put(programId, MergerUtils.getNotNullMergedRecord(primaryRec, additional, ignoreColumns));
        }
    }

    /**
     * Writes a warning with the program id and the comma-joined row values.
     */
    private void log(Object[] record, String programId) {
        this.logger.getLogger()
                .log(Level.WARNING, "[program_id =" + programId + "]" + StringUtils.join(record, ","));
    }

    public void setScheduleData(DataLoaderResult<Object[]> scheduleData) {
        this.scheduleData = scheduleData;
    }

    public void setDbStore(EpgDbStore epgDbOperation) {
        this.epgDbOperation = epgDbOperation;
    }

    public Map<String, String> getRefProgramIdMap() {
        return refProgramIdMap;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
