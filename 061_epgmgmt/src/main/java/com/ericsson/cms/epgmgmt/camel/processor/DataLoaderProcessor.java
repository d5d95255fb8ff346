/*
 * Loads the provider's staging schedule rows into the in-memory H2 database, gives each row a
 * schedule id and writes the rows back to the H2 staging table. innerProcess cleans H2, copies the
 * staging data in and reads it into a keyed map. It then reads the production rows the same way,
 * or uses none when the task's TruncateProduction setting is on. Staging rows whose key is also in
 * production reuse that id, and the rest take new ids counting up from one past the production
 * maximum. Any failure is logged, reported as an error message entry and rethrown as a
 * MergeException, and progress always ends at 100.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.MergeException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.RowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import org.apache.camel.Exchange;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Load data into H2 memory DB.
 * 
 * 
 */
public class DataLoaderProcessor extends AbstractManageableProcessor {

    private static Logger logger = Logger.getLogger(DataLoaderProcessor.class);
    private static Logger auditLogger = Logger.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");
    
    private static final String SCHEDULE_TABLE_NAME = "SCHEDULE";

    private EpgDbStoreFactory dbStoreFactory;
    private EpgDbStore epgDbOperation;
    private DataLoader dataLoader;
    private DataSource h2DataSource;
    private Table scheduleTable;
    private long providerId;
    private ITaskManager taskManager;
    
	/**
	 * Next id for a staging row with no production match. innerProcess sets it before
	 * addId2StagSchedule uses it, and it goes up by one for each new id handed out.
	 */
	private long startScheduleId;
    
    /**
     * Must run at the start of each innerProcess, because the provider id, store and schedule
     * table are taken afresh from each exchange.
     */
    private void init(Exchange exchange) {
        providerId = RouteBuilderUtils.getPartnerId(exchange);
        epgDbOperation = dbStoreFactory.create();
        scheduleTable = epgDbOperation.getTable(SCHEDULE_TABLE_NAME);
    }

    @Override
    public void innerProcess(Exchange exchange) throws Exception {
        try {
            init(exchange);
            setProgress(5);
            // This call first clears all H2 objects, so production data can only be loaded after
            // it, not before.
            loadStagingData2H2(providerId);
            setProgress(10);
            
            // get staging data
            String selectSql = scheduleTable.getStgTable().getSelectSql();
            Map<String, Object[]> stagingRecords = getRecords(selectSql);
            
            // get production data if TruncateProduction is not configured, else use empty map
            Map<String, Object[]> prodRecords;
            boolean truncateProduction = taskManager.getBooleanSetting(getJob().getTask(), "IngestionConfig", "TruncateProduction");
			// With truncation the production rows are ignored, so every staging row gets a fresh
			// id starting at 1.
			if (truncateProduction){
				prodRecords = new HashMap<String, Object[]>();
				startScheduleId = 1;
			}
            else {
            	loadProductionData2H2(providerId);
            	selectSql = scheduleTable.getSelectSql();
            	prodRecords = getRecords(selectSql);
                startScheduleId = calculateStartScheduleId(prodRecords);
            }
            setProgress(60);
            
            // Assign schedule ids to staging records, reusing production ids for matching keys
            addId2StagSchedule(stagingRecords, prodRecords);
            
            // Empty stg_schedule before reloading it
            deleteStgScheduleRecords();
        
            // Load staging records with ids into stg_schedule
            Table stgSchedule = scheduleTable.getStgTable();
            setProgress(80);
            // The staging arrays now hold their ids at index 1. The table was emptied just before,
            // so this load replaces its contents instead of adding duplicates.
            epgDbOperation.copyRecordsToH2StgTable(stagingRecords.values(), stgSchedule);
        } catch (Exception e) {
            logger.error("load data into Memory(H2) failed: " + e.getMessage());
            String errMsg = "Failed to load EPG data into Memory(H2)";
            auditLogger.error(errMsg);

            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.MERGE));
            throw new MergeException(errMsg, e);
        } finally {
            setProgress(100);
            logger.info("load done.");
        }
    }

    /**
     * Staging and production rows are later matched by map key, so both queries go through the
     * same extractor.
     */
    private Map<String, Object[]> getRecords(String getSql) {
        return dataLoader.load(getSql, (RowExtractor) new GeneralRowExtractor()).toSimpleMap();
    }

    private void loadStagingData2H2(long providerId) throws SQLException, IOException, InterruptedException {
        epgDbOperation.cleanupAllH2Objects();
        epgDbOperation.copyOracleStgToH2Stg(true, providerId);
    }

    private void loadProductionData2H2(long providerId) {
        Map<String, Object> model = new HashMap<String, Object>();
        // Passed as a SQL fragment; for example, provider 42 gives "in (42)".
        model.put("provider_id", String.format("in (%d)", providerId));
        try {
            epgDbOperation.copyOracleProdToH2Prod(model);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to copy production data into Memory(H2)", e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Failed to copy production data into Memory(H2)", e);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to copy production data into Memory(H2)", e);
        }
    }

    /**
     * Example: production {A:[7,...]}, startScheduleId 13, staging keys A, B and C. A gets 7, and
     * B and C get 13 and 14 in the map's iteration order. The staging arrays are changed in place,
     * and the counter stays advanced afterwards.
     */
    public void addId2StagSchedule(Map<String, Object[]> stagingRecords, Map<String, Object[]>prodRecords) {
        for (String key : stagingRecords.keySet()) {
            Object[] stagingRecord = stagingRecords.get(key);
            Object[] prodRecord = prodRecords.get(key);
            stagingRecord[1] = prodRecord != null ? prodRecord[0] : startScheduleId++;
        }
    }
    
    private void deleteStgScheduleRecords() {
    	JdbcTemplate jdbcTemplate = new JdbcTemplate(h2DataSource);
    	// Truncates on the data source given to setH2DataSource, which must be set before
    	// processing starts.
    	jdbcTemplate.execute("truncate table STG_SCHEDULE");
    }
    
    /**
     * Column 0 of each production row is cast to BigDecimal. Ids 7 and 12 give 13, and an empty
     * map gives 1, the same start as the truncate path.
     */
    private long calculateStartScheduleId(Map<String, Object[]> prodScheduleRecords) {
        BigDecimal maxScheduleId = BigDecimal.ZERO;
        for (Object[] record : prodScheduleRecords.values()) {
            BigDecimal scheduleId = (BigDecimal)record[0];
            if (scheduleId.compareTo(maxScheduleId) > 0) {
                maxScheduleId = scheduleId;
            }
        }
        long startScheduleId = maxScheduleId.longValue() + 1;
        logger.debug("init schedule id:" + startScheduleId);
        return startScheduleId;
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbStoreFactory = dbOperationFactory;
    }
    
    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void setH2DataSource(DataSource h2DataSource) {
        this.h2DataSource = h2DataSource;
    }

    public void setDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }
}
