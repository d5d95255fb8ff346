/*
 * Builds the merged EPG data set that an export task publishes. Primary-provider rows are read
 * from the master database into an in-memory map per table. Supplemental-provider rows for
 * station, program and schedule tables are then merged over them by dedicated mergers, and the
 * result is copied into freshly created and truncated H2 export tables. innerProcess drives the
 * whole run, and init must run before any loading because it creates the merged map and the
 * database store that every helper uses. The primary and supplemental models, built from the
 * task's export settings, are passed as parameters to every table read. Program merging must
 * precede program-generic merging, and schedule must precede schedule-generic, because the generic
 * mergers are built from id maps that the first merger leaves behind.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.processor.merger.AdditionalDataMerger;
import com.ericsson.cms.epgmgmt.camel.processor.merger.AdditionalGenericDataMerger;
import com.ericsson.cms.epgmgmt.camel.processor.merger.AdditionalProgramGenericDataMerger;
import com.ericsson.cms.epgmgmt.camel.processor.merger.AdditionalScheduleGenericDataMerger;
import com.ericsson.cms.epgmgmt.camel.processor.merger.ProgramAdditionalMerger;
import com.ericsson.cms.epgmgmt.camel.processor.merger.ScheduleAdditionalDataMerger;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.MergeProvidersDataException;
import com.ericsson.cms.epgmgmt.export.ExportTaskHelper;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.ExportTableType;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.PublishFilterSource;
import com.ericsson.cms.epgmgmt.simplelog.SimpleLoggerFactory;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoaderResult;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;
import com.ericsson.cms.epgmgmt.utility.time.StackTimer;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.camel.Exchange;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class MergeProvidersDataProcessor extends AbstractManageableProcessor {
    /**
     * Obtained from the same class as logger, so both write under one logger name. This one
     * receives only the short failure message, while logger also gets the stack trace.
     */
    private static Logger auditLogger = LoggerFactory.getLogger(MergeProvidersDataProcessor.class);

    private static Logger logger = LoggerFactory.getLogger(MergeProvidersDataProcessor.class);

    /**
     * data base operations
     */
    private EpgDbStoreFactory dbOperationFactory;

    /**
     * Created by init from the factory for each run. It is null until then, which cancel checks
     * before shutting down its replicator.
     */
    private EpgDbStore epgDbOperation;

    /**
     * Chosen per run from the primary model. Its string form is the bean id passed to
     * getExportTables, and with the image type appended it selects the image tables.
     */
    private ExportTableType exportTableType;

    /**
     * primary provider and supplemental provider's models
     */
    private Map<String, Object> primaryModel;
    /**
     * Parameters used when reading supplemental-provider tables, whereas primaryModel
     * parameterizes the primary reads. Both come from PublishFilterSource and are emptied by
     * clear.
     */
    private Map<String, Object> supplementalModel;

    /**
     * the merged result
     */
    private Map<Table, Map<String, Object[]>> mergedDatas;

    /**
     * Shared injected merger for the STATION table. Its unmatch logger is replaced on each merge.
     */
    private AdditionalDataMerger additionalMerger;

    /**
     * Runs the SCHEDULE merge and keeps the id list and maps that mergeScheduleGeneric later
     * reads, so it must process SCHEDULE before SCHEDULE_GENERIC.
     */
    private ScheduleAdditionalDataMerger scheduleAdditionalMerger;

    /**
     * Runs the PROGRAM merge. Its reference program id map is passed to the program-generic merger
     * afterwards.
     */
    private ProgramAdditionalMerger programAdditionalMerger;

    private SimpleLoggerFactory simpleLoggerFactory;

    private ExportTaskHelper exportTaskHelper;

    private IJobManager jobManager;

    private static final String STATION_GENERIC = "STATION_GENERIC";
    private static final String PROGRAM_GENERIC = "PROGRAM_GENERIC";
    private static final String SCHEDULE_GENERIC = "SCHEDULE_GENERIC";

    private static final String STATION = "STATION";
    private static final String PROGRAM = "PROGRAM";
    private static final String SCHEDULE = "SCHEDULE";

    /**
     * Upper-case names of the only tables mergeAdditional merges. Names are upper-cased before
     * lookup, so "schedule_generic" also matches.
     */
    private static final Set<String> MERGE_TABLES = Sets.newHashSet("STATION", STATION_GENERIC, "PROGRAM",
            PROGRAM_GENERIC, "SCHEDULE", SCHEDULE_GENERIC);

    @Override
    public void innerProcess(Exchange exchange) throws Exception {
        try {
            StackTimer stackTimer = new StackTimer();

            stackTimer.mark();

            /* Mark 5% progress has done before core process, then continue with remaining progress. */
            stackTimer.mark();
            setProgress(5);

            logger.info("exec mergeProvidersDataProcessor");

            Task task = getJob().getTask();

            PublishFilterSource exportSettings = new PublishFilterSource();
            exportSettings.setJobManager(jobManager);

            // Export settings are derived from the task before anything is loaded, since the
            // models, the supplemental table list and the graphic flag all come from them.
            exportSettings.init(exportTaskHelper.extractTaskInfo(task));

            // Stores the partner id for this thread; the logInfo calls below read it back through
            // getPartnerId.
            PartnerIdThreadLocal.setPartnerId(task.getPartner().getId());
            // checkCancel is called between expensive steps, so a cancelled job stops before the
            // next load or merge.
            checkCancel();

            // Must run before any load: it creates the merged-data map and the database store the
            // helpers use.
            init();

            // The models must be set before isFilterByUpdateTime and before any table read, which
            // passes them as query parameters.
            primaryModel = exportSettings.createPrimaryModel();
            supplementalModel = exportSettings.createSupplementalModel();

            /* When filter by updated time, only table EXPORT_BY_UPDDATED_TIME_TABLES need be loaded */
            exportTableType = this.isFilterByUpdateTime() ? ExportTableType.EXPORT_BY_UPDDATED_TIME_TABLES
                    : ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES;

            // Every primary table is copied into mergedDatas, so tables without supplemental data
            // are exported unchanged. Merged tables later overwrite their entry under the same
            // Table key.
            Map<Table, DataLoaderResult<Object[]>> allPrimaryData = this.loadAllPrimaryData();

            dumpToMergedData(allPrimaryData);
            // Re-indexes the primary results and Table objects by table name, so mergeAdditional
            // can pair each supplemental table with its primary counterpart. If two tables share a
            // name, only one survives.
            Map<String, DataLoaderResult<Object[]>> primaryDataResults = new HashMap<>();
            Map<String, Table> primaryTables = new HashMap<>();
            for (Entry<Table, DataLoaderResult<Object[]>> entry : allPrimaryData.entrySet()) {
                String tableName = entry.getKey().getTableName();
                primaryDataResults.put(tableName, entry.getValue());
                primaryTables.put(tableName, entry.getKey());
            }

            checkCancel();

            // Membership is matched exactly, so "Station", "Program" and "Schedule" must appear
            // with this capitalization. The merges run in the order Station, Program, Schedule.
            List<String> supplementalProviderData = exportSettings.getAdditionalProviderData();
            if (supplementalProviderData.contains("Station")) {
                this.mergeAdditional(primaryDataResults, primaryTables, EtvTableType.STATION.toString());
            }

            checkCancel();

            if (supplementalProviderData.contains("Program")) {
                this.mergeAdditional(primaryDataResults, primaryTables, EtvTableType.PROGRAM.toString());
            }

            checkCancel();

            if (supplementalProviderData.contains("Schedule")) {
                this.mergeAdditional(primaryDataResults, primaryTables, EtvTableType.SCHEDULE.toString());
            }

            checkCancel();

            // Image tables are loaded only when the settings ask for graphic info. They go
            // straight into mergedDatas without merging.
            boolean isExportVOD = exportSettings.isExportGraphicInfo();
            if (isExportVOD) {
                loadImagePrimaryDatas();
            }

            String info = String.format("Data is loaded and merged in %s.",
                    TimeUtil.getTimeTook(stackTimer.timeItInMillisAndMark()));
            epgDbOperation.logInfo(info, PluginLogComponent.MERGE_DATA_FOR_EXPORT, PartnerIdThreadLocal.getPartnerId(),
                    PartnerTypeEnum.Receiver);

            // Export tables are created and emptied before copying, so each run's copy starts from
            // empty tables.
            epgDbOperation.createH2ExpTables();

            epgDbOperation.truncateH2Exp();

            copyRecordsToH2ExpTables();

            info = String.format("Data is copied from Master DB to memory in %s.",
                    TimeUtil.getTimeTook(stackTimer.timeItInMillis()));
            epgDbOperation.logInfo(info, PluginLogComponent.MERGE_DATA_FOR_EXPORT, PartnerIdThreadLocal.getPartnerId(),
                    PartnerTypeEnum.Receiver);

            setProgress(100);

            info = String.format("Load and merge data finished (took %s).",
                    TimeUtil.getTimeTook(stackTimer.timeItInMillis()));
            epgDbOperation.logInfo(info, PluginLogComponent.MERGE_DATA_FOR_EXPORT, PartnerIdThreadLocal.getPartnerId(),
                    PartnerTypeEnum.Receiver);
        } catch (Exception e) {
            // Any failure is logged, queued as a CRITICAL message entry and rethrown wrapped in
            // MergeProvidersDataException. The completion log after this block is therefore
            // reached only on success.
            final String errMsg = "Failed to load and merge EPG data for exporting";
            auditLogger.error(errMsg);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.CRITICAL, "", errMsg,
                    PluginLogComponent.MERGE_DATA_FOR_EXPORT));
            logger.error(errMsg, e);
            throw new MergeProvidersDataException(errMsg, e);
        }
        logger.info("Load and merge data for exporting done");
    }

    private boolean isFilterByUpdateTime() {
        // Needs primaryModel already set. ObjectUtils.toString turns a missing updatedTime into an
        // empty string, so with no such key the result is false and schedule-time tables are used.
        return StringUtils.isNotBlank(ObjectUtils.toString(this.primaryModel.get("updatedTime")));
    }

    /* all data include Lineup, Headend, Station, Program, Schedule, Series, Season and date entry definition */
    private Map<Table, DataLoaderResult<Object[]>> loadAllPrimaryData() throws Exception {
        Map<Table, DataLoaderResult<Object[]>> allPrimaryData = new HashMap<Table, DataLoaderResult<Object[]>>();

        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.LINEUP.toString()));

        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.HEADEND.toString()));

        checkCancel();

        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.STATION.toString()));
        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.PROGRAM.toString()));

        checkCancel();

        // Schedule is loaded before season, series and entry definition but added to the map last.
        // For a key equal under Table's equality, its result replaces any earlier one.
        Map<Table, DataLoaderResult<Object[]>> primaryScheduleData = this.loadPrimaryData(
                this.exportTableType.toString(), EtvTableType.SCHEDULE.toString());

        checkCancel();

        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.SEASON.toString()));
        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.SERIES.toString()));
        allPrimaryData.putAll(this.loadPrimaryData(this.exportTableType.toString(), EtvTableType.ENTRY_DEFINITION
                .toString()));
        allPrimaryData.putAll(primaryScheduleData);

        return allPrimaryData;
    }

    private void dumpToMergedData(Map<Table, DataLoaderResult<Object[]>> targetData) {
        final Iterator<Entry<Table, DataLoaderResult<Object[]>>> iter = targetData.entrySet().iterator();

        while (iter.hasNext()) {
            Entry<Table, DataLoaderResult<Object[]>> entry = iter.next();
            // toSimpleMap turns the loader result into records keyed by string. An existing entry
            // for the same Table is replaced.
            mergedDatas.put(entry.getKey(), entry.getValue().toSimpleMap());
        }
    }

    /**
     * Non-thread safe
     */
    @Override
    protected void clear() {
        // Releases the per-run state; init must run again before the maps are used.
        super.clear();

        if (primaryModel != null) {
            primaryModel.clear();
            primaryModel = null;
        }

        if (supplementalModel != null) {
            supplementalModel.clear();
            supplementalModel = null;
        }

        if (mergedDatas != null) {
            mergedDatas.clear();
            mergedDatas = null;
        }
    }

    private void init() {
        // A fresh map for each run, which clear later sets back to null.
        mergedDatas = new HashMap<Table, Map<String, Object[]>>();

        epgDbOperation = dbOperationFactory.create();
    }

    private void copyRecordsToH2ExpTables() throws ExecutionException, SQLException {
        final Iterator<Entry<Table, Map<String, Object[]>>> iter = mergedDatas.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Table, Map<String, Object[]>> entry = iter.next();
            // Only each table's record values are copied into its export table; the string keys of
            // the map are not written.
            epgDbOperation.copyRecordsToExportTable(entry.getValue().values(), entry.getKey());
        }
    }

    private Map<Table, DataLoaderResult<Object[]>> loadPrimaryData(String tableBeanId, String tableFilter)
            throws SQLException {
        Table[] tables = epgDbOperation.getExportTables(tableBeanId, tableFilter);

        Map<Table, DataLoaderResult<Object[]>> data = new HashMap<Table, DataLoaderResult<Object[]>>();
        DataLoaderResult<Object[]> datas = null;

        for (Table table : tables) {
            // The model is set on the table and also passed to the read, the same pattern
            // loadMasterData uses.
            table.setModel(primaryModel);
            datas = epgDbOperation.readMasterTable(table, primaryModel, new GeneralRowExtractor());
            data.put(table, datas);
        }

        return data;
    }

    private void loadImagePrimaryDatas() throws SQLException {
        Table[] tables = epgDbOperation.getExportTables(this.exportTableType.toString() + EtvTableType.IMAGE.toString(),
                EtvTableType.IMAGE.toString());

        DataLoaderResult<Object[]> datas = null;

        for (Table table : tables) {
            table.setModel(primaryModel);
            datas = epgDbOperation.readMasterTable(table, primaryModel, new GeneralRowExtractor());
            // Image results are written straight into mergedDatas, replacing any earlier entry for
            // an equal Table.
            mergedDatas.put(table, datas.toSimpleMap());
        }
    }

    private void mergeAdditional(Map<String, DataLoaderResult<Object[]>> primaryData,
            Map<String, Table> primaryTables, String etvType) throws SQLException {
        // Arrays.asList gives a fixed-size list backed by the array, which Collections.sort can
        // still reorder in place.
        List<Table> tables = Arrays.asList(epgDbOperation.getExportTables(this.exportTableType.toString(), etvType));

        /** Schedule should do table: schedule and schedule_generic orderly */
        sortScheduleTables(tables, etvType);

        for (Table table : tables) {
            String tableName = table.getTableName();
            // Only the six MERGE_TABLES are merged; other tables of this type keep their primary
            // copy in mergedDatas.
            if (!isTableMergeRequired(tableName)) {
                continue;
            }

            // Lookup uses the exact supplemental table name, so the primary side must report the
            // same spelling.
            Table pTable = primaryTables.get(tableName);
            DataLoaderResult<Object[]> datas = primaryData.get(tableName);

            // Supplemental rows are read with supplementalModel, so the same table definition is
            // queried with the supplemental provider's parameters.
            doMergeWork(pTable, datas, loadMasterData(table, supplementalModel));
        }
    }

    private List<Table> sortScheduleTables(List<Table> tables, String etvType) {
        // Sorting by name puts SCHEDULE before SCHEDULE_GENERIC, because a string that is a prefix
        // of another compares lower. Tables of other types keep the order getExportTables
        // returned.
        if ("schedule".equalsIgnoreCase(etvType)) {
            Collections.sort(tables, new Comparator<Table>() {
                @Override
                public int compare(Table o1, Table o2) {

                    /** Keep order: schedule table before schedule_generic table */
                    return o1.getTableName().compareTo(o2.getTableName());
                }
            });
        }
        return tables;
    }

    private static boolean isTableMergeRequired(String tableName) {
        // For example, "Program_Generic" becomes "PROGRAM_GENERIC" and matches, while "SERIES"
        // does not.
        return MERGE_TABLES.contains(tableName.toUpperCase());
    }

    /**
     * Rereads the primary SCHEDULE table from the master database instead of reusing the loaded
     * result. It returns data for the first table whose name matches case-insensitively, or null
     * if none does.
     */
    private DataLoaderResult<Object[]> loadPrimarySchedule() throws SQLException {
        Table[] scheduleTables = epgDbOperation.getExportTables(this.exportTableType.toString(),
                EtvTableType.SCHEDULE.toString());
        for (Table table : scheduleTables) {
            if (SCHEDULE.equalsIgnoreCase(table.getTableName())) {
                return loadMasterData(table, primaryModel);
            }
        }

        return null;
    }

    private void doMergeWork(Table table, DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas) throws SQLException {
        // Dispatch is by case-insensitive table name. The six names are distinct, so at most one
        // branch runs, and any other name leaves mergedDatas untouched. The result replaces the
        // primary copy stored under the primary Table.
        Task task = this.getJob().getTask();

        if (STATION.equalsIgnoreCase(table.getTableName())) {
            additionalMerger.setUnmatchLogger(simpleLoggerFactory.getMergerSimpleLogger(task, table.getTableName()));
            mergedDatas.put(table, this.additionalMerger.doMergeWork(primaryDatas, additionalDatas));
        }

        if (STATION_GENERIC.equalsIgnoreCase(table.getTableName())) {
            // A new generic merger is created on every call, so it carries no state between tables
            // or runs.
            mergedDatas.put(table, new AdditionalGenericDataMerger().doMergeWork(primaryDatas, additionalDatas));
        }

        if (PROGRAM.equalsIgnoreCase(table.getTableName())) {
            mergeProgram(table, primaryDatas, additionalDatas, task);
        }

        if (PROGRAM_GENERIC.equalsIgnoreCase(table.getTableName())) {
            mergeProgramGeneric(table, primaryDatas, additionalDatas);
        }

        if (SCHEDULE.equalsIgnoreCase(table.getTableName())) {
            mergeSchedule(table, primaryDatas, additionalDatas, task);
        }

        if (SCHEDULE_GENERIC.equalsIgnoreCase(table.getTableName())) {
            mergeScheduleGeneric(table, primaryDatas, additionalDatas);
        }
    }

    private void mergeProgramGeneric(Table table, DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas) {
        // Depends on programAdditionalMerger having merged PROGRAM earlier in the same run, since
        // its reference id map is read here.
        AdditionalProgramGenericDataMerger programGenericMerger = new AdditionalProgramGenericDataMerger(
                programAdditionalMerger.getRefProgramIdMap());
        mergedDatas.put(table, programGenericMerger.doMergeWork(primaryDatas, additionalDatas));
    }

    private void mergeScheduleGeneric(Table table, DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas) {
        // All three id collections come from the preceding SCHEDULE merge, which
        // sortScheduleTables places first.
        AdditionalScheduleGenericDataMerger scheduleGenericMerger = new AdditionalScheduleGenericDataMerger(
                scheduleAdditionalMerger.getAllAddedScheduleIdList(),
                scheduleAdditionalMerger.getAllPrimaryToAdditionalScheduleIdMap(),
                scheduleAdditionalMerger.getAllReferenceToAdditionalScheduleIdMap());
        mergedDatas.put(table, scheduleGenericMerger.doMergeWork(primaryDatas, additionalDatas));
    }

    private void mergeProgram(Table table, DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas, Task task) throws SQLException {
        // Before it runs, the program merger is given the primary schedule rows, the database
        // store, the provider id from primaryModel and a per-table unmatch logger.
        programAdditionalMerger.setScheduleData(this.loadPrimarySchedule());
        programAdditionalMerger.setDbStore(epgDbOperation);

        programAdditionalMerger.setProviderId((String) primaryModel.get("provider_id"));
        programAdditionalMerger.setUnmatchLogger(simpleLoggerFactory.getMergerSimpleLogger(task, table.getTableName()));
        mergedDatas.put(table, programAdditionalMerger.doMergeWork(primaryDatas, additionalDatas));
    }

    private void mergeSchedule(Table table, DataLoaderResult<Object[]> primaryDatas,
            DataLoaderResult<Object[]> additionalDatas, Task task) {
        // Receives the live mergedDatas map, which by now holds the primary tables and any station
        // or program merge results.
        scheduleAdditionalMerger
                .setMergedDataAndProviderId(mergedDatas, (String) primaryModel.get("provider_id"));
        scheduleAdditionalMerger.setDbStore(epgDbOperation);
        scheduleAdditionalMerger.setUnmatchLogger(simpleLoggerFactory.getMergerSimpleLogger(task, table.getTableName()));
        mergedDatas.put(table, this.scheduleAdditionalMerger.doMergeWork(primaryDatas, additionalDatas));
    }

    private DataLoaderResult<Object[]> loadMasterData(Table table, Map<String, Object> model) throws SQLException {
        // Sets the model on the Table object as a side effect, so the table keeps whichever model
        // was set last.
        table.setModel(model);
        return epgDbOperation.readMasterTable(table, model, new GeneralRowExtractor());
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbOperationFactory = dbOperationFactory;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Before init has run, epgDbOperation is null and only the base cancel happens. Otherwise
        // the store's replicator is shut down as well.
        if (epgDbOperation != null) {
            epgDbOperation.shutdownReplicator();
        }
    }

    @Required
    @Autowired
    public void setAdditionalMerger(AdditionalDataMerger additionalMerger) {
        this.additionalMerger = additionalMerger;
    }

    @Required
    @Autowired
    public void setScheduleAdditionalMerger(ScheduleAdditionalDataMerger scheduleAdditionalMerger) {
        this.scheduleAdditionalMerger = scheduleAdditionalMerger;
    }

    @Autowired
    public void setSimpleLoggerFactory(SimpleLoggerFactory simpleLoggerFactory) {
        this.simpleLoggerFactory = simpleLoggerFactory;
    }

    @Required
    @Autowired
    public void setProgramAdditionalMerger(ProgramAdditionalMerger programAdditionalMerger) {
        this.programAdditionalMerger = programAdditionalMerger;
    }

    @Autowired
    public void setJobTraceManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    @Autowired
    public void setExportTaskHelper(ExportTaskHelper exportTaskHelper) {
        this.exportTaskHelper = exportTaskHelper;
    }

}
