/*
 * Merges a provider's staged EPG data into the production tables of the master DB, using the
 * in-memory H2 database as a work area. innerProcess resolves the provider from the exchange and
 * reads two boolean task settings from the IngestionConfig group, then runs the merge. The merge
 * copies master staging rows into H2 staging and prepares H2 production in one of two ways chosen
 * by TruncateProduction. It then merges H2 staging into H2 production and copies the result back
 * to master production. Progress is reported at 0, 25, 50, 75 and 100, plus 26 and 49 on the
 * non-truncating path. Any failure is logged, queued as a MERGE error message and rethrown as
 * MergeException.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.MergeException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.ThreadLocalProgressMonitor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;
import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.camel.Exchange;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MergeProcessor extends AbstractManageableProcessor{
    private static Logger logger = LoggerFactory.getLogger(MergeProcessor.class);
    private static Logger auditLogger = LoggerFactory.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");
    private EpgDbStoreFactory dbStoreFactory;
    private IPartnerManager partnerManager;
    private ITaskManager taskManager;
    
    @Override
    public void innerProcess(Exchange exchange) throws Exception {
        // The store is created outside the try block, so a failure here is not wrapped in
        // MergeException or reported by message.
        EpgDbStore epgDbStore = dbStoreFactory.create();
        try {
            Provider provider = partnerManager.getProvider(RouteBuilderUtils.getPartnerId(exchange));
            logger.info("Executing memory MERGE()");
            auditLogger.info(" Merging to production for {}", provider.toString());

            // OverwriteWithEmpty is passed on to the staging-to-production merge, and
            // TruncateProduction decides whether master production is wiped for the whole provider
            // or only from a resolved date onward.
            boolean overwriteWithEmpty = getValue("OverwriteWithEmpty");
            boolean truncateProduction = getValue("TruncateProduction");

            mergeH2Data2MasterDBProduction(epgDbStore, provider.getId(), overwriteWithEmpty, truncateProduction);
        } catch (Exception e) {
            String errMsg = "Failed to merge EPG data to production tables for Task"+getTaskIdentify()+" due to {" + e.getMessage() + "}";
            logger.error(errMsg, e);
            auditLogger.error(errMsg);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.MERGE));
            throw new MergeException(errMsg, e);
        } 
    }

    private boolean getValue(String key) {
        // Reads the setting from the task of the job held by the base class.
        return taskManager.getBooleanSetting(getJob().getTask(), "IngestionConfig", key);
    }

    private void mergeH2Data2MasterDBProduction(EpgDbStore epgDbOperation, long providerId, boolean overwriteWithEmpty, boolean truncateProduction) throws IOException,
            SQLException, ExecutionException {
        long mergeStartTime = System.currentTimeMillis();

        ThreadLocalProgressMonitor.reportProgress(0);

        epgDbOperation.logInfo("Start to merge the data from memory to Master DB", PluginLogComponent.MERGE, providerId, PartnerTypeEnum.Provider);
        // The provider's master staging rows are brought into H2 first, so the later merge works
        // entirely in memory.
        epgDbOperation.copyMasterDBStgToH2Stg(false, providerId);

        ThreadLocalProgressMonitor.reportProgress(25);
        // The model carries provider_id to every H2 load, merge and copy-back call below.
        Map<String, Object> model = new HashMap<>();
        model.put("provider_id", providerId);
        
        // The empty condition deletes all of the provider's master production, and H2 production
        // is recreated empty, so the final copy-back writes only what the merge produces from
        // staging.
        if(truncateProduction){
            // truncate the master DB
            epgDbOperation.truncateOracleProduction(providerId, "");
            // delete all the production data from memory
            epgDbOperation.dropAndRecreateH2Prod(); 
        }else{
            ThreadLocalProgressMonitor.reportProgress(26);
            Stopwatch watch = Stopwatch.createStarted();
            epgDbOperation.logInfo("Copy Master production tables to Memory production tables.", PluginLogComponent.MERGE, PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);
            // load the production data from master DB starting at the resolved first date
            String timeStr = resolveTheFirstDateOfCurrentIngestion(epgDbOperation, providerId);
            // The same condition string drives both the load into H2 and the delete from master,
            // so exactly the rows from the resolved date onward are moved into memory and later
            // rewritten. Older master rows are never loaded or deleted.
            String scheduleSelectWhereCondition = "  and start_time >= "+timeStr;
            loadProductionData2H2(epgDbOperation,model,scheduleSelectWhereCondition);
            
            ThreadLocalProgressMonitor.reportProgress(49);
            epgDbOperation.logInfo("....Done in "+watch.elapsed(TimeUnit.SECONDS)+" seconds .", PluginLogComponent.MERGE, PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);
            // delete the master DB production schedules starting at the resolved first date
            epgDbOperation.logInfo("Start to truncate product data.", PluginLogComponent.MERGE,
                    PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);
            watch = Stopwatch.createStarted();
            // The delete must follow the load; run first, it would remove the rows before H2 had a
            // copy to merge with.
            epgDbOperation.truncateOracleProduction(providerId, scheduleSelectWhereCondition);
            epgDbOperation.logInfo("....Done in "+watch.elapsed(TimeUnit.SECONDS)+" seconds .", PluginLogComponent.MERGE, PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);

        }

        ThreadLocalProgressMonitor.reportProgress(50);
        epgDbOperation.logStagSummaryInfo(providerId);

        // H2 staging is merged into H2 production, holding either only staging-derived rows or
        // staging plus the rows loaded from the resolved date.
        epgDbOperation.mergeH2StgToH2Prod(overwriteWithEmpty, model);
        
        ThreadLocalProgressMonitor.reportProgress(75);
        Stopwatch watch = Stopwatch.createStarted();
        // copy data from H2 production table to Master production table
        epgDbOperation.copyH2ProdToMasterDBProd(model);
        epgDbOperation.logInfo("....Done in "+watch.elapsed(TimeUnit.SECONDS)+" seconds .", PluginLogComponent.MERGE, PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Provider);
        
        epgDbOperation.logMasterDBProductSummaryInfo(providerId);

        ThreadLocalProgressMonitor.reportProgress(100);

        // The elapsed time is measured from the start of this method, so it covers every step
        // including the staging copy.
        epgDbOperation.logInfo(String.format("Finished EPG data merging for Task %s(took %s)", this.getTaskIdentify(), TimeUtil.getTimeTook(System.currentTimeMillis() - mergeStartTime)),
                PluginLogComponent.MERGE, providerId, PartnerTypeEnum.Provider);
    }
    
    //Always choose the 15th day on or before min start time as the start time which schedules from will be loaded to Memory DB;
    private String resolveTheFirstDateOfCurrentIngestion(EpgDbStore epgDbOperation, long providerId) {
        Timestamp minStartTime = epgDbOperation.queryMinStartTimeOfProvider(providerId);
        logger.debug("Got minimal start_time of current round ingestion: "+minStartTime);
        
        MutableDateTime utcDateTime = new MutableDateTime("1970-01-01T00:00:00",DateTimeZone.UTC);
        if(minStartTime != null){
            utcDateTime = new MutableDateTime(minStartTime.getTime(),DateTimeZone.UTC);
            int day = utcDateTime.getDayOfMonth();
            if(day < 15){
                utcDateTime.addMonths(-1);
            }
            
            if(day != 15){
                utcDateTime.setDayOfMonth(15);
            }
        
            // truncate to the start of the day
            utcDateTime.dayOfMonth().roundFloor();
        }
        
        // The result is formatted by DateUtils for direct use inside the SQL condition built by
        // the caller.
        String minDateInSqlStyle = DateUtils.dateToSqlTime(utcDateTime.toDate());
        logger.debug("Resolved proper first date to load data: "+minDateInSqlStyle);
        return minDateInSqlStyle;
    }

    /**
     * IO, SQL and execution failures are logged here and rethrown unchecked, which stops the merge.
     */
    private void loadProductionData2H2(EpgDbStore epgDbOperation, Map<String, Object> model, String scheduleSelectWhereCondition) {
        try {
            // load production data from oracle DB to H2
            epgDbOperation.dropAndRecreateH2Prod();
            epgDbOperation.copyMasterDBProdToH2Prod(model, scheduleSelectWhereCondition);
        } catch (IOException e) {
            logger.error("IOEXception occurs!", e);
            throw new IllegalStateException("Failed to load production data into memory DB", e);
        } catch (ExecutionException e) {
            logger.error("ExecutionException occurs!", e);
            throw new IllegalStateException("Failed to load production data into memory DB", e);
        } catch (SQLException e) {
            logger.error("SQLException occurs!", e);
            throw new IllegalStateException("Failed to load production data into memory DB", e);
        }
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbStoreFactory = dbOperationFactory;
    }
    
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }
    
    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }
}
