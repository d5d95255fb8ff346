/*
 * Merges an additional provider's schedules into the primary provider's schedules. doMergeWork
 * reads the column positions once from the primary data's marked columns. It then hands every
 * additional schedule, together with those positions and this merger, to a calculator. Each
 * calculator changes the primary schedule map, and that map is returned. The added-id set and the
 * two id maps are recreated at the start of each doMergeWork, so the getters report only the
 * latest call. Program lookups use the mergedDatas map given through setMergedDataAndProviderId.
 * loadProgramFromMasterDB adds rows to that map, so setMergedDataAndProviderId and setDbStore must
 * be called before any lookup.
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

/**
 * Merges the schedules of an additional provider into the primary schedules.
 * Each additional schedule is handled by an {@link AdditionalProviderScheduleCalculator}, which uses this merger
 * to look up and load programs and to collect the added schedule ids and the
 * primary-to-additional and reference-to-additional schedule id mappings.
 */
public class ScheduleAdditionalDataMerger extends AdditionalDataMerger {

    private static Logger log = LoggerFactory.getLogger(ScheduleAdditionalDataMerger.class);

    /**
     * Holds the caller's map itself, so programs loaded here become visible to the caller. Each
     * table maps to its rows keyed by id.
     */
    private Map<Table, Map<String, Object[]>> mergedDatas;
    private EpgDbStore epgDbOperation;
    /**
     * Restricts the master database reads to this provider's programs.
     */
    private String primaryProviderId;
    /**
     * This field and the next two are replaced with empty collections on every doMergeWork call.
     */
    private Set<String> allAddedScheduleIdList;
    private Map<String, String> allPrimaryToAdditionalScheduleIdMap;
    private Map<String, String> allReferenceToAdditionalScheduleIdMap;

    @Override
    public Map<String, Object[]> doMergeWork(DataLoaderResult<Object[]> primaryDatas,
                                             DataLoaderResult<Object[]> additionalDatas) {
        AdditionalProviderScheduleParameter parameter = new AdditionalProviderScheduleParameter();
        // The positions are read once from the primary data and shared by every calculator built
        // below.
        parameter.setStationIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("STATION_ID"));
        parameter.setStartTimeColumnIndex(primaryDatas.getMarkedColumnIndex().get("START_TIME"));
        parameter.setDurationColumnIndex(primaryDatas.getMarkedColumnIndex().get("DURATION"));
        parameter.setProgramIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("PROGRAM_ID"));
        parameter.setRefStartTimeColumnIndex(primaryDatas.getMarkedColumnIndex().get("REF_START_TIME"));
        parameter.setRefStationIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("REF_STATION_ID"));
        parameter.setScheduleIdColumnIndex(primaryDatas.getMarkedColumnIndex().get("SCHEDULE_ID"));

        Map<String, Object[]> additionalRecords = additionalDatas.toSimpleMap();
        Map<String, Object[]> primaryRecords = primaryDatas.toSimpleMap();

        this.allAddedScheduleIdList = new HashSet<>();
        this.allPrimaryToAdditionalScheduleIdMap = new HashMap<>();
        this.allReferenceToAdditionalScheduleIdMap = new HashMap<>();

        // A new calculator is made for each additional schedule. All of them work on the same
        // primaryRecords map, so changes by one are seen by the next.
        for (Map.Entry<String, Object[]> entry : additionalRecords.entrySet()) {
            AdditionalProviderScheduleCalculator calculator = new AdditionalProviderScheduleCalculator(entry.getKey(), entry.getValue(), parameter, this);
            // The logger inherited from AdditionalDataMerger is passed on to the calculator.
            calculator.calculate(primaryRecords, super.logger);
        }
        return primaryRecords;
    }

    public boolean isProgramLoaded(String programId) {
        Map<String, Object[]> programData = getLoadedProgramData();
        // Without a Program table in mergedDatas, no program counts as loaded.
        if (null == programData) {
            return false;
        }
        return programData.containsKey(programId);
    }

    private Map<String, Object[]> getLoadedProgramData() {
        Map<String, Object[]> data = null;
        // The first table named Program, in any letter case, is used; null means none was found.
        for (Map.Entry<Table, Map<String, Object[]>> entry : this.mergedDatas.entrySet()) {
            if (isProgramMasterTable(entry.getKey())) {
                data = entry.getValue();
                break;
            }
        }
        return data;
    }

    private static boolean isProgramMasterTable(final Table table) {
        return "Program".equalsIgnoreCase(table.getTableName());
    }

    /**
     * Reads one program of the primary provider from every program export table and adds the rows
     * to mergedDatas. It returns false only when the Program table finds nothing or cannot be read. It then stops,
     * although tables read before it stay merged.
     */
    public boolean loadProgramFromMasterDB(String programId) {
        Map<String, Object> model = new HashMap<>();
        model.put("programStationRelatedSchedule", Boolean.FALSE);
        model.put("filterByChannels", Boolean.FALSE);
        model.put("filterByHeadends", Boolean.FALSE);
        // Asks the table queries for one program, matched through programIdFilter, and turns off
        // the channel and headend filters.
        model.put("getSpecificProgram", Boolean.TRUE);
        model.put("provider_id", this.primaryProviderId);
        // quotes are doubled so the program id stays a SQL string literal
        model.put("programIdFilter", "= '" + StringUtils.replace(programId, "'", "''") + "'");

        Table[] prodScheduleTables = this.epgDbOperation.getExportTables(ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES.toString(),
                EtvTableType.PROGRAM.toString());
        // An SQL error is logged and skips that table; a failed Program read sets this to false.
        boolean isProgramFoundInMasterTable = true;
        // The same model is set on every table, so each table is filtered by the same program and
        // provider.
        for (Table table : prodScheduleTables) {
            table.setModel(model);
            try {
                DataLoaderResult<Object[]> result = this.epgDbOperation.readMasterTable(table,
                        model, new GeneralRowExtractor());

                // Only the Program table is checked for emptiness; an empty result from another
                // table simply adds no rows.
                if (isProgramMasterTable(table) && CollectionUtils.isEmpty(result.toSimpleMap())) {
                    isProgramFoundInMasterTable = false;
                    break;
                }
                Map<String, Object[]> loadedPrograms = this.mergedDatas.get(table);
                // A table's row map is created on first use; putAll then replaces any rows already
                // stored under the same keys.
                if (null == loadedPrograms) {
                    loadedPrograms = new HashMap<>();
                    this.mergedDatas.put(table, loadedPrograms);
                }
                loadedPrograms.putAll(result.toSimpleMap());
            } catch (SQLException e) {
                String errorMsg = String.format(
                        "Can not get the specific proram for program id : %s, provider id: %s, tableName: %s",
                        programId, this.primaryProviderId, table.getTableName());
                log.error(errorMsg, e);
                // An SQL error on any other table is logged and the loop moves on to the next
                // table.
                if (isProgramMasterTable(table)) {
                    isProgramFoundInMasterTable = false;
                    break;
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
