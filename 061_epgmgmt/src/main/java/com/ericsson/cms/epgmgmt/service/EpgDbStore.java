/*
 * Moves EPG data between a master database (oracleDataSource) and an in-memory H2 database.
 * Staging rows are copied from master into H2 staging tables and merged into H2 production tables.
 * Those are then written back to master production, and master production rows also fill H2 export
 * tables. Each table set is a list of bean ids resolved to Table beans, and every transfer first
 * gives each Table a model map that renders its SQL before a DBReplicator call. Static flags
 * record whether H2 tables exist and whether staging is loaded, so all instances share them; the
 * drop and cleanup methods reset them.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.ThreadLocalCancelChecker;
import com.ericsson.cms.epgmgmt.job.ThreadLocalProgressMonitor;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;
import com.ericsson.cms.epgmgmt.util.TableMerger;
import com.ericsson.cms.epgmgmt.utility.db.ScriptRunner;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoaderResult;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.DBReplicationConfig;
import com.ericsson.cms.epgmgmt.utility.db.replicator.DBReplicator;
import com.ericsson.cms.epgmgmt.utility.db.replicator.RecordListReader;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;
import com.ericsson.cms.epgmgmt.utility.misc.StringLoader;
import com.ericsson.cms.epgmgmt.utility.time.StackTimer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class EpgDbStore {

    private static Logger logger = Logger.getLogger(EpgDbStore.class);
    private final StringLoader sqlCmdLoader = (StringLoader) ApplicationContextUtil.getBean("stringLoader");
    /**
     * Bean ids of the staging tables; getTables turns them into Table beans, and generateStageInfo
     * also uses them directly as H2 table names.
     */
    private final String[] stgTables = ApplicationContextUtil.getStrArray("stagingTables");
    /**
     * Production table ids; truncateOracleProduction and logMasterDBProductSummaryInfo also use
     * them as master table names in SQL.
     */
    private final String[] prodTables = ApplicationContextUtil.getStrArray("productionTables");
    private final String[] productionToExpTables = ApplicationContextUtil.getStrArray("productionToExpTables");

    /**
     * Thread count given to the DBReplicator built in the constructor.
     */
    private static final int H2O_WRITE_THREAD_COUNT = 15;
    /**
     * Batch size passed as the last argument of every replicate call in this class.
     */
    private static final int H2O_RECORDS_PER_THREAD = 800;
    private static final int O2H_RECORD_PER_THREAD = 800;

    // Data Sources
    private final DataSource h2DataSource;
    private final DataSource oracleDataSource;

    // JDBCTemplate
    private final JdbcTemplate h2JdbcTemplate;
    private final JdbcTemplate masterDBJdbcTemplate;
    private ScriptRunner scriptRunner;

    // static data
    private static MutableBoolean h2StgTablesCreated = new MutableBoolean(false);
    private static MutableBoolean h2ProdTablesCreated = new MutableBoolean(false);
    private static MutableBoolean h2ExpTablesCreated = new MutableBoolean(false);
    /**
     * Set before the staging copy and cleared if the copy fails. While true and not forced,
     * copyMasterDBStgToH2Stg does not reload.
     */
    private static boolean stgLoaded = false;

    // Database replicator
    private final DBReplicator replicator;

    /**
     * Builds one JdbcTemplate per data source and a replicator with 15 write threads, which it
     * holds until shutdownReplicator.
     */
    public EpgDbStore(DataSource oracleDataSource, DataSource h2DataSource, ScriptRunner scriptRunner) {
        this.oracleDataSource = oracleDataSource;
        this.h2DataSource = h2DataSource;
        this.scriptRunner = scriptRunner;
        h2JdbcTemplate = new JdbcTemplate(h2DataSource);
        masterDBJdbcTemplate = new JdbcTemplate(oracleDataSource);
        replicator = new DBReplicator(H2O_WRITE_THREAD_COUNT);
    }

    /**
     * Once every H2 object is dropped, all four flags must be reset; otherwise createTableHelper
     * would skip scripts for tables that no longer exist, and staging would be treated as loaded.
     */
    public void cleanupAllH2Objects() throws SQLException {
        h2JdbcTemplate.execute("drop all objects;");
        h2StgTablesCreated.setValue(false);
        h2ProdTablesCreated.setValue(false);
        h2ExpTablesCreated.setValue(false);
        stgLoaded = false;
    }

    /**
     * Copy records from master database staging tables to memory staging tables
     *
     * @param forceLoad      whether to load staging data forcibly
     */
    public void copyMasterDBStgToH2Stg(boolean forceLoad, long providerId) throws IOException,
            SQLException {
        // Checked before anything is dropped, so a cancelled job leaves the H2 staging tables as
        // they were.
        ThreadLocalCancelChecker.checkCancel();

        // Example: forceLoad false with stgLoaded true only logs. forceLoad true, or no previous
        // load, drops the tables and copies again.
        if (forceLoad == false && stgLoaded == true) {
            logger.info("Master staging data has been loaded. No need to load it again.");
        } else {
        	// Dropping resets h2StgTablesCreated, so createStgTable runs its creation script again
        	// and the copy starts from empty tables.
        	dropH2Stg(); // clean up
            createStgTable();
            stgLoaded = true;
            try {
            	copyOracleStgToH2StgImpl(providerId);
            } catch(Exception e) {
            	logger.error(e.getMessage());
            	dropH2Stg(); // clean up
            	stgLoaded = false;
            	// RuntimeException and SQLException are rethrown unchanged; InterruptedException
            	// and ExecutionException from the replicator are wrapped in a SQLException that
            	// keeps them as the cause.
            	if (e instanceof RuntimeException) {
            	    throw (RuntimeException) e;
            	}
            	if (e instanceof SQLException) {
            	    throw (SQLException) e;
            	}
            	throw new SQLException("Failed to copy master staging tables to memory staging tables", e);
            }

        }
    }

    private void copyOracleStgToH2StgImpl(long providerId) throws InterruptedException,
    ExecutionException, SQLException {
        // Each staging Table's select is rendered with provider_id, and the rows are copied master
        // to H2 in STG_TO_STG mode.
        Map<String, Object> model = new HashMap<String, Object>();
    	model.put("provider_id", providerId);    	
    	Table[] mastToH2StgTables = getTables(stgTables);
    	for(Table prodTable : mastToH2StgTables) {
            prodTable.setModel(model);    		    		
    	}

        replicator.replicate(oracleDataSource, h2DataSource, mastToH2StgTables,
                DBReplicationConfig.ReplicateDirection.STG_TO_STG,
                H2O_RECORDS_PER_THREAD);
    }

    /**
     * Copies the master production rows of the model's provider to the memory production tables;
     * the schedule rows only where scheduleSelectWhereCondition holds (model key of the same name,
     * appended by the schedule tables' select).
     */
    public void copyMasterDBProdToH2Prod(Map<String, Object> model, String scheduleSelectWhereCondition) throws IOException, ExecutionException, SQLException {
        // Starts from freshly created H2 production tables. The caller's model is changed in
        // place: scheduleSelectWhereCondition is added, with null stored as "".
        dropAndRecreateH2Prod();
        model.put("scheduleSelectWhereCondition", StringUtils.defaultString(scheduleSelectWhereCondition));
       
        Table[] productinTables = getTables(prodTables);
        for(Table prodTable : productinTables) {
        	prodTable.setModel(model);
        }

        replicator.replicate(oracleDataSource, h2DataSource, productinTables, DBReplicationConfig.ReplicateDirection.PROD_TO_PROD,
                H2O_RECORDS_PER_THREAD);
    }

    public void dropAndRecreateH2Prod() throws IOException {
        // dropH2Prod resets h2ProdTablesCreated, so createH2ProductionTables runs its creation
        // script every time.
        ThreadLocalCancelChecker.checkCancel();
        dropH2Prod();
        createH2ProductionTables();
    }

    /**
     * Runs the same table set and replication mode as copyMasterDBProdToH2Prod, but from H2 to
     * master.
     */
    public void copyH2ProdToMasterDBProd(Map<String, Object> model) throws ExecutionException,
            SQLException {
        ThreadLocalCancelChecker.checkCancel();
        logInfo("Copy memory production tables to master production tables.",
                PluginLogComponent.MERGE,
                PartnerIdThreadLocal.getPartnerId(),
                PartnerTypeEnum.Provider);
        Table[] productinTables = getTables(prodTables);
        for(Table prodTable : productinTables) {
        	prodTable.setModel(model);
        }
        replicator.replicate(h2DataSource, oracleDataSource, productinTables, DBReplicationConfig.ReplicateDirection.PROD_TO_PROD,
                H2O_RECORDS_PER_THREAD);
    }

    public void copyH2Stg2OracleProd() throws InterruptedException, ExecutionException,
            SQLException {
        // Passes the staging set as source and the production set as destination in STG_TO_PROD
        // mode. No model is set on the tables here.
        replicator.replicate(h2DataSource, oracleDataSource, getTables(stgTables), getTables(prodTables),
                DBReplicationConfig.ReplicateDirection.STG_TO_PROD,
                H2O_RECORDS_PER_THREAD);
    }

    /**
     * Wraps in-memory rows in a RecordListReader and writes them into the given H2 table in
     * PROD_TO_PROD mode. mergeH2StgToH2Prod calls it right after truncating that table.
     */
    private void copyRecordsToProdTable(Collection<Object[]> collection, Table table)
            throws ExecutionException,
            SQLException {

        replicator.replicate(
                new RecordListReader(collection),
                h2DataSource,
                table,
                DBReplicationConfig.ReplicateDirection.PROD_TO_PROD,
                H2O_RECORDS_PER_THREAD);
    }

    /**
     * Export rows go through the same path as production rows into an H2 table.
     */
    public void copyRecordsToExportTable(Collection<Object[]> collection, Table table) throws ExecutionException, SQLException {
        copyRecordsToProdTable(collection, table);
    }

    /**
     * Same as copyRecordsToProdTable, but in STG_TO_STG mode.
     */
    public void copyRecordsToH2StgTable(Collection<Object[]> collection, Table table) throws ExecutionException,SQLException {

        replicator.replicate(
                new RecordListReader(collection),
                h2DataSource,
                table,
                DBReplicationConfig.ReplicateDirection.STG_TO_STG,
                H2O_RECORDS_PER_THREAD);
    }


    /**
     * Sends one message to three sinks: the log4j logger, the activity log (severity INFORMATION,
     * source type as its string), and an INFO MessageEntry with an empty second field.
     */
    public void logInfo(String logStr, PluginLogComponent stage, long sourceId, PartnerTypeEnum sourceType) {
        logger.info(logStr);
        ActivityLogger.getInstance().log(PluginLogSeverity.INFORMATION, stage, logStr, sourceId, sourceType.toString());
        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.INFO, "", logStr, stage));
    }

    public void copyMasterProdToH2Exp(Task task,
            PublishFilterSource filterSource) throws IOException, SQLException,
            InterruptedException, ExecutionException {

        StackTimer timer = new StackTimer();
        timer.mark();
        logInfo("Copy Master production tables to H2 export tables.",
                PluginLogComponent.EXPORT_TO_STG,
                task.getPartner().getId(),
                PartnerTypeEnum.Receiver);

        // Creates the export tables only if their flag is unset, then always truncates them so
        // rows from an earlier export do not remain.
        createH2ExpTables();
        truncateH2Exp();

        String publisherName = task.getName();
        long publisherId =  task.getId();
        String programStationRelatedSchedule = filterSource.getExcludeProgram();
        String providerIds = filterSource.getProviderId();
        String channelIds = filterSource.getStationId();
        String headendIds = filterSource.getHeadendId();
        String lowerDate = filterSource.getStartTime();
        String upperDate = filterSource.getEndTime();

        // Prepare parameter
        boolean filterByDate =  StringUtils.isNotEmpty(lowerDate);
        boolean filterByChannels =  StringUtils.isNotEmpty(channelIds);
        boolean filterByHeadends =  StringUtils.isNotEmpty(headendIds);

        logger.info("ETV export filter PrublisherId :" + publisherId);
        logger.info("ETV export filter ProviderId :" + providerIds);
        logger.info("ETV export filter ChanelId :"   + channelIds);
        logger.info("ETV export filter HeadendId :" + headendIds);
        logger.info("ETV export filter StartTime :" + lowerDate);
        logger.info("ETV export filter EndTime :" + upperDate);

        logger.info("ETV export filter filterByDate :" + filterByDate);
        logger.info("ETV export filter filterByChannels :" + filterByChannels);
        logger.info("ETV export filter filterByHeadends :" + filterByHeadends);
        logger.info("ETV export filter filterByProgramStationExclude :" + programStationRelatedSchedule);

        // Always built, whether or not filterByDate is set. Example: start "A" and end "B" give "
        // s.START_TIME >= 'A' and s.START_TIME <= 'B'"; a null end becomes 'null' in the text.
        String dateFilter = String.format(" s.START_TIME >= '%s' and s.START_TIME <= '%s'", lowerDate, upperDate);

        // set variables
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("filterByChannels", filterByChannels);
        model.put("channelFilter", channelIds);
        model.put("filterByHeadends", filterByHeadends);
        model.put("headendFilter", headendIds);
        model.put("filterByDate", filterByDate);
        model.put("dateFilter", dateFilter);
        // Here provider_id is the filter's provider string as given, not the long id used by the
        // staging copy.
        model.put("provider_id", providerIds); // use export source as table filter
        // Boolean.parseBoolean is true only for "true" in any case; null or any other text gives
        // false.
        model.put("programStationRelatedSchedule", Boolean.parseBoolean(programStationRelatedSchedule));

        // if provider is not set, it is not defined into publish entity. throw exception and stop process
        if(StringUtils.isBlank(providerIds)) {
        	throw new IllegalArgumentException("Provider filter (mandatory) is not set for the publisher " + publisherName);
        }

        Table[] productinTables = getTables(productionToExpTables);
        for(Table prodTable : productinTables) {
        	prodTable.setModel(model);
        }
        replicator.replicate(oracleDataSource, h2DataSource, productinTables, DBReplicationConfig.ReplicateDirection.PROD_TO_PROD,
                H2O_RECORDS_PER_THREAD);


        logInfo("Copy Master production tables to H2 export tables done, took "
                + timer.timeIt() + " seconds.", PluginLogComponent.EXPORT_TO_STG,
                task.getPartner().getId(),
                PartnerTypeEnum.Receiver);
    }

    public void deleteOldScheduleData()  {

        ThreadLocalCancelChecker.checkCancel();
        logInfo("Remove old schedule data on memory before merge.", PluginLogComponent.MERGE,
                PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);

        // A null minimum means the staged schedule has no rows, so the method returns before the
        // temporary range table is created.
        final Timestamp vminstgschdate = h2JdbcTemplate.queryForObject(sqlCmdLoader.getString("queryMinStartTime"), Timestamp.class);
        if (vminstgschdate == null) {
            logger.info("no shedule data in this ingestion");
            return;
        }
        final Timestamp vmaxstgschdate = h2JdbcTemplate.queryForObject(sqlCmdLoader.getString("queryMaxStartTime"), Timestamp.class);
        logger.info(String.format("deleteOldScheduleData, vminstgschdate=%s, vmaxstgschdate=%s", vminstgschdate.toString(), vmaxstgschdate.toString()));
        h2JdbcTemplate.execute(sqlCmdLoader.getString("createTempStationSchRange"));
        logger.info("temp_station_sch_range is created");
        h2JdbcTemplate.execute(sqlCmdLoader.getString("insertTempStationSchRange"));
        logger.info("update temp_station_sch_range");
        // The min and max are bound twice because the named delete statement takes four parameters
        // in that order.
        h2JdbcTemplate.update(sqlCmdLoader.getString("deleteSchedule"), vminstgschdate, vmaxstgschdate, vminstgschdate, vmaxstgschdate);
        logger.info("old schedule data is removed.");

    }

    public void purgeMasterProd(int daysBehindNowToKeep, long providerId)  {
        Map<String, Object> model = new HashMap <String, Object>();
        model.put("currProviderId", String.valueOf(providerId));
        ThreadLocalCancelChecker.checkCancel();
        logInfo("Purge master production tables.", PluginLogComponent.MERGE, PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);
        // Cut time is now minus the given days at the same time of day. Example: 30 gives the
        // moment 30 days ago.
        Calendar cutTimeCalendar = Calendar.getInstance();
        cutTimeCalendar.add(Calendar.DAY_OF_YEAR, -daysBehindNowToKeep);
        Timestamp cutTime = new Timestamp(cutTimeCalendar.getTimeInMillis());
        String sqlCmd = sqlCmdLoader.getString("queryOldSchedule", model);
        int scheduleCntBeforeCutTime = masterDBJdbcTemplate.queryForObject(sqlCmd, new Object []{cutTime}, Integer.class);
        logger.info(String.format("purge old date before %s", new SimpleDateFormat("yyyy-MM-dd").format(cutTime)));
        logger.info("purgeMasterProd, scheduleCntBeforeCutTime=" + scheduleCntBeforeCutTime);
        // Returns early when the provider has no schedule rows before the cut time, so none of the
        // deletes run.
        if (scheduleCntBeforeCutTime<=0) {
            return;
        }
       

        // Deletes a provider's rows for programs that have a schedule before the cut time and no
        // schedule after it. Example: a program scheduled only before the cut loses its rows,
        // while one also scheduled after the cut keeps them.
        String queryProvaramSqlFormat = "delete from %s se where se.provider_id=%s and exists ( "
                + "    select program_id from schedule s "
                + "    where START_TIME < '%s' "
                + "    and program_id not in (select distinct program_id from schedule where START_TIME > '%s' and provider_id = %s) "
                + "    and se.program_id = s.program_id and s.provider_id = se.provider_id )";

        final String deleteTables[] = new String[] { "SCHEDULE_EVENT_ID", "SCHEDULE_SERIES_ATTRIB", "SCHEDULE_GENERIC"};
        // These child tables are purged before the schedule delete because their EXISTS test reads
        // the old schedule rows; deleting schedules first would leave nothing to match.
        for (String table : deleteTables) {
            // The cut time is inserted through Timestamp.toString, in the form yyyy-mm-dd
            // hh:mm:ss.fffffffff, and the provider id is inserted as a number.
            String sql = String.format(queryProvaramSqlFormat, table, providerId, cutTime, cutTime, providerId);
            int num = masterDBJdbcTemplate.update(sql);
            logger.info(String.format("Deleted Obsolete %s rows from table %s, Provider[%s]", num, table, providerId));
        }
        masterDBJdbcTemplate.update(sqlCmdLoader.getString("deleteOldSchedule", model), cutTime);

        String infoStr = String.format("Completed purge of old production data.");
        logger.info(infoStr);
    }

    public void mergeH2StgToH2Prod(boolean overwriteWithEmpty,
            Map<String, Object> model) throws IOException, ExecutionException,
    SQLException {
        ThreadLocalCancelChecker.checkCancel();
        logInfo("Merge memory staging tables to memory production tables.",
                PluginLogComponent.MERGE,
                PartnerIdThreadLocal.getPartnerId(),
                PartnerTypeEnum.Provider);
        // Runs the H2 constraint-decoupling script before any production table is truncated and
        // refilled below.
        decoupleH2ProdConstraints();

        Table[] tables = getTables(prodTables);
        // Progress for this phase spans 50 to 75. Example: with 5 tables, step is 5 and the
        // reports are 55, 60, 65, 70, 75.
        float step = 25.0f / tables.length;
        for (int i = 0; i < tables.length; ++i) {
        	Table prodTable = tables[i];
        	prodTable.setModel(model);
        	
            ThreadLocalCancelChecker.checkCancel();
            logger.info("merging " + prodTable.getTableName());
            TableMerger dbMerger = new TableMerger(h2DataSource,
                    prodTable, overwriteWithEmpty);
            // The merge has to read the table before the truncate below; its result is kept in
            // dbMerger and written back after the truncate.
            dbMerger.merge();

            h2JdbcTemplate.execute("truncate table " + prodTable.getTableName());
            ThreadLocalCancelChecker.checkCancel();
            logger.info(String.format("merge,copy record to %s", prodTable.getTableName()));
            copyRecordsToProdTable(dbMerger.getMergeRecord(), prodTable);
            logger.info("merging " + prodTable.getTableName() + " done");
            ThreadLocalProgressMonitor.reportProgress((int)(50.0f + step * (i+1)));

        }
    }


    public void generateMergeReport(long providerId) {
        ThreadLocalCancelChecker.checkCancel();
        // Counts every row in the H2 staging tables, not only the given provider's; providerId is
        // used only for the log entry.
        int headendCount = h2JdbcTemplate
                .queryForObject("select count(*) from stg_headend", Integer.class);
        int lineupCount = h2JdbcTemplate.queryForObject("select count(*) from stg_lineup", Integer.class);
        int stationCount = h2JdbcTemplate.queryForObject("select count(*) from stg_station", Integer.class);
        int programCount = h2JdbcTemplate.queryForObject("select count(*) from stg_program", Integer.class);
        int scheduleCount = h2JdbcTemplate.queryForObject("select count(*) from stg_schedule", Integer.class);
        Timestamp scheduleBot = h2JdbcTemplate.queryForObject(
                "select min(START_TIME) from stg_schedule", Timestamp.class);
        Timestamp scheduleTop = h2JdbcTemplate.queryForObject(
                "select max(START_TIME) from stg_schedule", Timestamp.class);
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        // With zero schedules the min and max start times are null and are not formatted;
        // otherwise the result reads like "12, <first day> to <last day>".
        String scheduleInfo = (scheduleCount == 0 ? "0"
                : String.format("%d, %s to %s", scheduleCount,
                        dataFormat.format(scheduleBot),
                        dataFormat.format(scheduleTop)));
        String logStr = String.format(
                "EPG merge report: Headends(%d),Lineups(%d),Stations(%d),Programs(%d),Schedules(%s)"
                , headendCount, lineupCount, stationCount, programCount,
                scheduleInfo);
        logInfo(logStr, PluginLogComponent.MERGE, providerId, PartnerTypeEnum.Provider);

    }

    /**
     * The tables of the string bean tableBeanId (a comma-separated list of table bean ids) whose
     * table name contains etvType (ignoring case), e.g. STATION and STATION_GENERIC for "station".
     */
    public Table[] getExportTables(String tableBeanId, String etvType) {
        // Keeps the tables in the order their ids appear in the bean.
        java.util.List<Table> tables = new java.util.ArrayList<Table>();
        for (Table table : getTables(ApplicationContextUtil.getStrArray(tableBeanId))) {
            if (StringUtils.containsIgnoreCase(table.getTableName(), etvType)) {
                tables.add(table);
            }
        }
        return tables.toArray(new Table[tables.size()]);
    }

    /** Reads the table's select (rendered with the model) from the master database, keyed by the table's keys. */
    public DataLoaderResult<Object[]> readMasterTable(Table table, Map<String, Object> model, GeneralRowExtractor extractor)
            throws SQLException {
        // Uses the table's own key columns as the keys of the result.
        return readMasterTable(table, table.getKeys().toArray(new String[0]), model, extractor);
    }

    /** Reads the table's select (rendered with the model) from the master database, keyed by the given columns. */
    public DataLoaderResult<Object[]> readMasterTable(Table table, String[] keys, Map<String, Object> model,
            GeneralRowExtractor extractor) throws SQLException {
        table.setModel(model);
        // The lambda cannot assign a local variable, so DataLoader's error callback stores into a
        // one-element array. A later error overwrites an earlier one.
        final Exception[] failure = new Exception[1];
        DataLoaderResult<Object[]> result = new DataLoader(oracleDataSource, keys, e -> failure[0] = e)
                .load(table.getSelectSql(), extractor);
        // Any error captured during loading becomes a SQLException, so a partly loaded result is
        // never returned.
        if (failure[0] != null) {
            throw new SQLException("Failed to read master table " + table.getTableName(), failure[0]);
        }
        return result;
    }

    /** The earliest schedule start time of the provider in the memory staging tables, or null. */
    public Timestamp queryMinStartTimeOfProvider(long providerId) {
        // Returns null when the provider has no staged schedule rows, because min over no rows is
        // null.
        return h2JdbcTemplate.queryForObject("select min(START_TIME) from STG_SCHEDULE where PROVIDER_ID = ?",
                new Object[] { providerId }, Timestamp.class);
    }

    /** Row counts of the memory staging tables (the ids of the staging table set are their names), e.g. "STG_STATION=2, STG_PROGRAM=3". */
    public String generateStageInfo() {
        StringBuilder info = new StringBuilder();
        for (String tableName : stgTables) {
            Integer count = h2JdbcTemplate.queryForObject("select count(*) from " + tableName, Integer.class);
            // A separator is added only between entries; an empty staging set gives "".
            info.append(info.length() == 0 ? "" : ", ").append(tableName).append('=').append(count);
        }
        return info.toString();
    }

    public void logStagSummaryInfo(long providerId) {
        logInfo("Memory staging tables: " + generateStageInfo(), PluginLogComponent.MERGE, providerId, PartnerTypeEnum.Provider);
    }

    public void logMasterDBProductSummaryInfo(long providerId) {
        StringBuilder info = new StringBuilder();
        for (String tableName : prodTables) {
            // Counts only the provider's rows in each master production table.
            Integer count = masterDBJdbcTemplate.queryForObject("select count(*) from " + tableName + " where PROVIDER_ID = ?",
                    new Object[] { providerId }, Integer.class);
            info.append(info.length() == 0 ? "" : ", ").append(tableName).append('=').append(count);
        }
        logInfo("Master production tables: " + info, PluginLogComponent.MERGE, providerId, PartnerTypeEnum.Provider);
    }

    /**
     * Static, so it changes the loaded state seen by every EpgDbStore.
     */
    public static void setStageLoaded(boolean loaded) {
        stgLoaded = loaded;
    }

    /**
     * Resolves each bean id to its Table bean from the application context, keeping the array
     * order.
     */
    private Table[] getTables(String[] tableNames) {
    	int tableNum = tableNames.length;
    	Table[] tables = new Table[tableNum];
    	for(int i=0; i<tableNum;++i) {
    		tables[i] = getTable(tableNames[i]);
    	}
    	return tables;
    }
    
    public Table getTable(String tableName) {
    	return ApplicationContextUtil.getBean(tableName, Table.class);
    }

    /**
     * Sets the flag only after the script returns, so a script that throws leaves it false and the
     * next call retries.
     */
    private void createTableHelper(MutableBoolean condition, String h2Script) throws IOException {
        if (condition.booleanValue()) {
            logger.info(h2Script + " has run, no need to run again.");
        } else {
            runH2Script(h2Script);
            condition.setValue(true);
        }
    }

    public void createStgTable() throws IOException {
        createTableHelper(h2StgTablesCreated, "createH2StagingTables.sql");
    }

    private void createH2ProductionTables() throws IOException {
        createTableHelper(h2ProdTablesCreated, "createH2ProductionTables.sql");
    }

    public void createH2ExpTables() throws IOException {
        createTableHelper(h2ExpTablesCreated, "createH2ExportTables.sql");
    }

    private void decoupleOracleProdTables() throws IOException {
        runOracleScript("decoupleProdTables.sql");
    }
    
    private void coupleOracleProdTables() throws IOException {
        runOracleScript("coupleProdTables.sql");
    }

    /**
     * Deletes the provider's rows from the master production tables; from the schedule table only
     * those where scheduleSelectWhereCondition (e.g. " and start_time >= '...'") holds.
     */
    public void truncateOracleProduction(long providerId, String scheduleSelectWhereCondition)  throws IOException, SQLException{
        ThreadLocalCancelChecker.checkCancel();
        logInfo("Deleting master production tables by ProviderId: " + providerId, PluginLogComponent.MERGE,
                PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);
        try {
            // Must run before the deletes; the finally block below re-runs coupling even if a
            // delete or the decoupling fails.
            decoupleOracleProdTables();
            for (String prodTable : prodTables) {
                // Example: provider 7 with condition " and start_time >= 'X'" gives "delete from
                // SCHEDULE where PROVIDER_ID = 7 and start_time >= 'X'" for the schedule table and
                // a plain provider delete for the others. The condition must start with its own "
                // and".
                String sqlCmd = String.format("delete from %s where PROVIDER_ID = %d", prodTable, providerId);
                if ("SCHEDULE".equalsIgnoreCase(prodTable)) {
                    sqlCmd += StringUtils.defaultString(scheduleSelectWhereCondition);
                }
                logger.debug("truncate table on Master DB:" + prodTable);
                masterDBJdbcTemplate.execute(sqlCmd);
            }
        } finally {
            coupleOracleProdTables();
        }
    }

    public void truncateH2Exp() throws IOException, SQLException {
        runH2Script( "truncateH2ExpTables.sql");
    }

    /**
     * Resetting the flag makes the next createStgTable run its creation script again.
     */
    private void dropH2Stg() throws IOException {
        runH2Script("dropH2StgTables.sql");
        h2StgTablesCreated.setValue(false);
    }

    /**
     * Resetting the flag makes the next createH2ProductionTables run its creation script again.
     */
    public void dropH2Prod() throws IOException {
        runH2Script("dropH2ProdTables.sql");
        h2ProdTablesCreated.setValue(false);
    }

    private void decoupleH2ProdConstraints() throws IOException {
        runH2Script("decoupleH2ProdConstraints.sql");
    }

    private void runOracleScript(String script) throws IOException {
        runScript("/sqlscripts/oracle/" + script, false, false);
    }

    private void runH2Script(String script) throws IOException {
        boolean runInH2 = true;
        runScript("/sqlscripts/h2/" + script, runInH2, false);
    }

    /**
     * Scripts are classpath resources under /sqlscripts/h2/ or /sqlscripts/oracle/, and isH2
     * selects the data source. Every caller passes false for the delimiter flag. A missing
     * resource gives a null stream, which is passed to the runner unchanged.
     */
    private void runScript(String script, boolean isH2, boolean isSetDelimiter) throws IOException {
        logger.debug(String.format("run script %s on %s", script, isH2? "memory" : "master"));
        DataSource ds = isH2? h2DataSource : oracleDataSource;
        InputStream is = EpgDbStore.class.getResourceAsStream(script);
    	scriptRunner.runScript(ds, is, isSetDelimiter);
    }


    /**
     * Release resources held by replicator.
     */
    public void shutdownReplicator() {
        // Releases the replicator's worker threads created in the constructor.
        replicator.shutdown();
    }

    /**
     * Later script runs use the new runner.
     */
    public void setScriptRunner(ScriptRunner scriptRunner) {
        this.scriptRunner = scriptRunner;
    }

    // for unit debug
    public void dump(String table, String postFix) {
        // Uses H2's CSVWRITE. Example: dump("STG_STATION", "before") writes
        // /tmp/STG_STATION_before.csv.
        final String sql = String.format("CALL CSVWRITE('/tmp/%s_%s.csv', 'select * from %s')", table, postFix,table);
        h2JdbcTemplate.execute(sql);
    }

}
