/*
 * Merges additional-provider schedule rows into the primary schedule records. For each additional
 * row it builds an AdditionalProviderScheduleCalculator that gets the row, column indices read
 * from the primary data's marked columns, and this merger. Through that reference, isProgramLoaded
 * and loadProgramFromMasterDB look up and fill the program tables in the shared mergedDatas map.
 * setMergedDataAndProviderId and setDbStore must be called before those lookups run, because
 * getLoadedProgramData iterates mergedDatas directly. The three schedule-id collections are
 * recreated at the start of each doMergeWork and exposed through getters.
 */
package com.ericsson.cms.epgmgmt.camel.processor.merger;

import com.ericsson.cms.epgmgmt.camel.processor.EtvTableType;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.ExportTableType;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoaderResult;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class ScheduleAdditionalDataMerger extends AdditionalDataMerger {
    private static Logger log = LoggerFactory.getLogger(ScheduleAdditionalDataMerger.class);

    /**
     * Shared map from each table to its rows by key. It is supplied by the caller and filled
     * further by loadProgramFromMasterDB.
     */
    private Map<Table, Map<String, Object[]>> mergedDatas;
    private EpgDbStore epgDbOperation;
    private String primaryProviderId;

    private Set<String> allAddedScheduleIdList;
    private Map<String, String> allPrimaryToAdditionalScheduleIdMap;
    private Map<String, String> allReferenceToAdditionalScheduleIdMap;

    @Override
    public Map<String, Object[]> doMergeWork(DataLoaderResult<Object[]> primaryDatas, DataLoaderResult<Object[]> additionalDatas) {
        AdditionalProviderScheduleParameter parameter = new AdditionalProviderScheduleParameter();
        // Every index, including the reference columns, is read from the primary data's marked
        // columns, so the additional rows are assumed to share that column layout.
        parameter.setStationIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("STATION_ID"));
        parameter.setStartTimeColumnIndex(primaryDatas.getMarkedColumnIndex().get("START_TIME"));
        parameter.setDurationColumnIndex(primaryDatas.getMarkedColumnIndex().get("DURATION"));
        parameter.setProgramIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("PROGRAM_ID"));
        parameter.setRefStartTimeColumnIndex(primaryDatas.getMarkedColumnIndex().get("REF_START_TIME"));
        parameter.setRefStationIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("REF_STATION_ID"));
        parameter.setScheduleIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("SCHEDULE_ID"));

        Map<String, Object[]> additionalRecords = additionalDatas.toSimpleMap();
        Map<String, Object[]> primaryRecords = primaryDatas.toSimpleMap();

        // New instances on each call, so the getters only reflect the most recent doMergeWork.
        allAddedScheduleIdList = new HashSet<>();
        allPrimaryToAdditionalScheduleIdMap = new HashMap<>();
        allReferenceToAdditionalScheduleIdMap = new HashMap<>();

        // One calculator per additional row. Each calculator receives the same primaryRecords map
        // and logger, so later rows see changes made by earlier ones.
        for (Map.Entry<String, Object[]> entry : additionalRecords.entrySet()) {
            AdditionalProviderScheduleCalculator calculator =
                    new AdditionalProviderScheduleCalculator(entry.getKey(), entry.getValue(), parameter, this);
            calculator.calculate(primaryRecords, logger);
        }
        logger.close();
        return primaryRecords;
    }

    /**
     * Returns false when no Program table is present in mergedDatas, and otherwise reports whether
     * that table holds the id as a key.
     */
    public boolean isProgramLoaded(String programId) {
        Map<String, Object[]> programData = getLoadedProgramData();
        if (programData == null) {
            return false;
        } else {
            return programData.containsKey(programId);
        }
    }

    /**
     * Picks the first table whose name equals "Program", ignoring case, and returns null when
     * there is none.
     */
    private Map<String, Object[]> getLoadedProgramData() {
        Map<String, Object[]> data = null;
        for (Map.Entry<Table, Map<String, Object[]>> entry : mergedDatas.entrySet()) {
            if (isProgramMasterTable(entry.getKey())) {
                data = entry.getValue();
                break;
            }
        }
        return data;
    }

    private static boolean isProgramMasterTable(Table table) {
        return ("Program".equalsIgnoreCase(table.getTableName()));
    }

    /**
     * Loads the program's rows from every program export table into mergedDatas. Returns false
     * only when the Program table itself has no match or cannot be read.
     */
    public boolean loadProgramFromMasterDB(String programId) {
        // Filters to this single program for the primary provider, with single quotes in the id
        // doubled.
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("programStationRelatedSchedule", false);
        model.put("filterByChannels", false);
        model.put("filterByHeadends", false);
        model.put("getSpecificProgram", true);
        model.put("provider_id", primaryProviderId);
        model.put("programIdFilter", "= '" + StringUtils.replace(programId, "'", "''") + "'");

        Table[] prodScheduleTables = epgDbOperation
                .getExportTables(ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES.toString(), EtvTableType.PROGRAM.toString());
        // A result for the Program table returns at once, so tables later in the array are not
        // loaded, while earlier ones have already been added to mergedDatas.
        boolean isProgramFoundInMasterTable = true;
        for (Table table : prodScheduleTables) {
            table.setModel(model);
            try {
                DataLoaderResult<Object[]> result = epgDbOperation.readMasterTable(table, model, new GeneralRowExtractor());
                // Program does not exist in the master table, so report it as not found.
                if (isProgramMasterTable(table) && CollectionUtils.isEmpty(result.toSimpleMap())) {
                    isProgramFoundInMasterTable = false;
                    return isProgramFoundInMasterTable;
                }
                // Creates the table's map on first use, then adds the new rows to any already
                // loaded. A row with an existing key replaces the old one.
                Map<String, Object[]> loadedPrograms = mergedDatas.get(table);
                if (loadedPrograms == null) {
                    loadedPrograms = new HashMap<String, Object[]>();
                    mergedDatas.put(table, loadedPrograms);
                }
                loadedPrograms.putAll(result.toSimpleMap());
            } catch (SQLException e) {
                String errorMsg =
                        String.format("Can not get the specific proram for program id : %s, provider id: %s, tableName: %s", programId,
                                primaryProviderId, table.getTableName());
                log.error(errorMsg, e);
                // A read failure on any other table is only logged, and the loop continues.
                if (isProgramMasterTable(table)) {
                    isProgramFoundInMasterTable = false;
                    return isProgramFoundInMasterTable;
                }
            }
        }
        return isProgramFoundInMasterTable;
    }

    public void setMergedDataAndProviderId(Map<Table, Map<String, Object[]>> mergedDatas, String primaryProviderId) {
        this.mergedDatas = mergedDatas;
        this.primaryProviderId = primaryProviderId;
    }

    public void setDbStore(EpgDbStore epgDbOperation) {
        this.epgDbOperation = epgDbOperation;
    }

    public Set<String> getAllAddedScheduleIdList() {
        return allAddedScheduleIdList;
    }

    public Map<String, String> getAllPrimaryToAdditionalScheduleIdMap() {
        return allPrimaryToAdditionalScheduleIdMap;
    }

    public Map<String, String> getAllReferenceToAdditionalScheduleIdMap() {
        return allReferenceToAdditionalScheduleIdMap;
    }

}
