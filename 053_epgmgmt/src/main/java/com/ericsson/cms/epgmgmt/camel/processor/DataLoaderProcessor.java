/*
 * Copies a partner's staging data from the master database into the in-memory H2 staging tables as
 * one managed job step, reporting progress along the way. innerProcess first calls init to read
 * the partner id from the exchange and get a new EpgDbStore from the injected factory. It then
 * loads the stage tables and writes a summary of the H2 stage contents to the ingest log. Any
 * failure is logged, audited, queued as an error email entry and rethrown as a MergeException that
 * wraps the cause.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.ExchangePropertyUtils;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.exception.MergeException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DataLoaderProcessor extends AbstractManageableProcessor {

    private static Logger logger = LoggerFactory.getLogger(DataLoaderProcessor.class);

    private static Logger auditLogger = LoggerFactory.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");

    private EpgDbStoreFactory dbStoreFactory;

    /**
     * Replaced on every exchange by init, so it holds the store for the exchange being processed;
     * the factory must be injected before the first call.
     */
    private EpgDbStore epgDbOperation;

    private long providerId;

    private void init(Exchange exchange) {
        this.providerId = RouteBuilderUtils.getPartnerId(exchange);
        this.epgDbOperation = dbStoreFactory.create();
    }

    @Override
    public void innerProcess(Exchange exchange) throws Exception {

        try {
            // init must run first: the staging copy and the stage info below both use the store
            // and provider id it sets.
            init(exchange);
            setProgress(5);

            // insert stage data into memory DB from master DB.
            loadStagingData2H2(exchange);
            setProgress(40);

            String msg = "DataLoadProcessor: Stage Table in H2 Info { " + this.epgDbOperation.generateStageInfo() + "}";
            ingestLog(getPartnerId(), PluginLogSeverity.INFORMATION, msg);
            setProgress(80);
        } catch (Exception e) {
            logger.error("load data into Memory(H2) failed: {}", e.getMessage());

            String errMsg = "Failed to load EPG data into Memory(H2)";
            auditLogger.error(errMsg);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.MERGE));
            throw new MergeException(errMsg, e);
        } finally {
            // Runs on failure too, so progress reaches 100 even when a MergeException is thrown.
            setProgress(100);
            logger.info("Load Data into memory Stag table  done.");

        }

    }

    private void loadStagingData2H2(Exchange exchange) throws SQLException, IOException, InterruptedException {
        boolean stageLoaded = ExchangePropertyUtils.getBooleanProperty(exchange, "EXCHANGE_STAGETABLE_LOADED");
        // The flag is stored statically on EpgDbStore, so it is shared by every store instance;
        // the copy call below receives its negation.
        EpgDbStore.setStageLoaded(stageLoaded);
        this.epgDbOperation.copyMasterDBStgToH2Stg(!stageLoaded, providerId);
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbStoreFactory = dbOperationFactory;
    }
}
