/*
 * Camel step that copies one partner's staging EPG data from the master database into in-memory H2
 * staging tables. Each run resolves the partner id and a fresh store from the factory, performs
 * the copy, and logs a summary of the staged tables. Progress moves through 5, 40 and 80, and is
 * set to 100 whether or not the copy succeeds. Any failure is logged, written to the audit log,
 * queued as an error message entry for the MERGE component, and rethrown as a MergeException that
 * carries the cause.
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
	 * Reassigned by initLoader on every call, so it and providerId always hold the values of the
	 * latest exchange.
	 */
	private EpgDbStore epgDbOperation;
	private long providerId;

	private void initLoader(Exchange exchange) {
		providerId = RouteBuilderUtils.getPartnerId(exchange);
		epgDbOperation = dbStoreFactory.create();
	}

	@Override
	public void innerProcess(Exchange exchange) throws Exception {
		try {
			initLoader(exchange);
			setProgress(5);
			// The copy needs the state set by initLoader, so the order of these two calls matters.
			loadStagingData2H2(exchange);
			setProgress(40);
			// The stage summary is built only after the copy, so it describes the tables that were
			// just loaded.
			String msg = "DataLoadProcessor: Stage Table in H2 Info { " + epgDbOperation.generateStageInfo() + "}";
			ingestLog(getPartnerId(), PluginLogSeverity.INFORMATION, msg);
			setProgress(80);
		} catch (Exception e) {
			logger.error("load data into Memory(H2) failed: {}", e.getMessage());

			String errMsg = "Failed to load EPG data into Memory(H2)";
			auditLogger.error(errMsg);
			MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "",
					errMsg, PluginLogComponent.MERGE));
			// Any exception, including one from initLoader, ends here, so callers see only
			// MergeException.
			throw new MergeException(errMsg, e);
		} finally {
			// Runs after the catch rethrows, so a failed load still reports full progress.
			setProgress(100);
			logger.info("Load Data into memory Stag table  done.");
		}
	}

	private void loadStagingData2H2(Exchange exchange) throws SQLException, IOException, InterruptedException {
		// The exchange property says whether the stage table has already been loaded.
		boolean stageLoaded = ExchangePropertyUtils.getBooleanProperty(exchange, "EXCHANGE_STAGETABLE_LOADED");
		// The static flag on EpgDbStore is set before the copy, and the copy itself receives the
		// inverted value.
		EpgDbStore.setStageLoaded(stageLoaded);
		epgDbOperation.copyMasterDBStgToH2Stg(!stageLoaded, providerId);
	}

	/**
	 * The factory is injected once, and create() is called on each run in initLoader.
	 */
	@Autowired
	public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
		this.dbStoreFactory = dbOperationFactory;
	}

}
