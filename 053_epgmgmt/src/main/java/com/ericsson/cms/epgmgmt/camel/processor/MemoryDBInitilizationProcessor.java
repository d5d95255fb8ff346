/*
 * Prepares the in-memory H2 database for an ingestion. It drops every existing H2 object through a
 * freshly created store and then creates the staging table, reporting progress 5, then 10, and 100
 * at the end. Any failure is written to the class log and the audit log, queued as an ERROR
 * message for the INGEST component, and rethrown wrapped in InitMemoryDBException.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.InitMemoryDBException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MemoryDBInitilizationProcessor extends AbstractManageableProcessor{
    private static Logger logger = LoggerFactory.getLogger(MemoryDBInitilizationProcessor.class);
    private static Logger auditLogger = LoggerFactory.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");

    private EpgDbStoreFactory dbStoreFactory;
    
    @Override
    public void innerProcess(Exchange exchange) throws Exception {
        try {
            setProgress(5);
            EpgDbStore epgDbOperation = dbStoreFactory.create();
            // Cleanup runs before table creation so the staging table starts empty and no objects
            // from an earlier run remain.
            epgDbOperation.cleanupAllH2Objects();
            epgDbOperation.createStgTable();
            setProgress(10);
        } catch (Exception e) {
            String errMsg = "Fail to init Memory Database (H2) {" + e.getMessage() + "} ";
            logger.error(errMsg, e);
            auditLogger.error(errMsg);
            // The same text goes to both loggers and the message queue, and the thrown exception
            // keeps the original cause.
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.INGEST));
            throw new InitMemoryDBException(errMsg, e);
        }finally{
            // Runs on success and on failure alike, so a failed initialisation also ends at
            // progress 100 and logs "load done.".
            setProgress(100);
            logger.info("load done.");
        }
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbStoreFactory = dbOperationFactory;
    }

}
