/*
 * Merges a provider's staged EPG data into the production tables by way of an in-memory H2
 * database. innerProcess resolves the provider from the exchange's partner id and reads the
 * OverwriteWithEmpty and TruncateProduction task settings and the history configuration. It then
 * runs mergeH2Data2OracleProduction, which copies staging into H2, prepares production, merges in
 * H2 and writes the result back, reporting progress from 0 to 100. A failure is logged, queued as
 * an error message entry and rethrown as a MergeException. Whatever the outcome, the H2 objects
 * are cleaned up and the replicator is shut down afterwards.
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
import com.ericsson.cms.epgmgmt.util.ConfigurationServiceUtil;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 *  SSCMS EPG Management Subsystem.
 * </pre>
 */
public class MergeProcessor extends AbstractManageableProcessor {

	private static Logger logger = Logger.getLogger(MergeProcessor.class);
	private static Logger auditLogger = Logger
			.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");

	private EpgDbStoreFactory dbStoreFactory;
	private IPartnerManager partnerManager;
	private ITaskManager taskManager;
	private ConfigurationServiceUtil configurationServiceUtil;

	@Override
	public void innerProcess(Exchange exchange) throws Exception {
		// A new store is created for each run; the finally block below releases its H2 data and
		// replicator whether the merge succeeds or not.
		EpgDbStore epgDbStore = dbStoreFactory.create();
		try {
			long partnerId = RouteBuilderUtils.getPartnerId(exchange);
			final Provider provider = partnerManager.getProvider(partnerId);

			logger.info("Executing memory MERGE()");
			auditLogger.info(" Merging to production for "+ provider.toString());
			// Steps for EPG Merge...
			boolean overwriteWithEmpty = taskManager
			.getBooleanSetting(getJob().getTask(), "IngestionConfig",
					"OverwriteWithEmpty");
			boolean truncateProduction = taskManager
			.getBooleanSetting(getJob().getTask(), "IngestionConfig",
					"TruncateProduction");
			// A blank setting leaves history at 0; a value such as "7" becomes 7 and is passed on
			// as the number of days to keep. A non-numeric value throws, and the catch below turns
			// that into a MergeException.
			String historyTemp = configurationServiceUtil.get("history");
			int history = 0;
			if(StringUtils.isNotBlank(historyTemp)){
				history=Integer.parseInt(historyTemp);
			}
			mergeH2Data2OracleProduction(epgDbStore, provider.getName(), provider.getId(),
					overwriteWithEmpty, truncateProduction, history);
		} catch (Exception e) {
			// Every failure, including a lookup or parse error, is reported the same way and
			// wrapped, so callers see only MergeException.
			logger.error("memory MERGE failed: " + e.getMessage());
			String errMsg  = "Failed to merge EPG data to production tables";
			auditLogger.error(errMsg);
			MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg,PluginLogComponent.MERGE));
			throw new MergeException(errMsg, e);
		} finally {
			logger.info("merge done. Cleanup the memory data.");
			try {
				// The nested try makes shutdownReplicator run even if cleanup throws; an
				// SQLException from either is only logged, so it does not replace the merge result
				// or exception.
				try {
					epgDbStore.cleanupAllH2Objects();
				} finally {
					epgDbStore.shutdownReplicator();
				}
			} catch (SQLException e) {
				logger.error("Cleanup of the memory data failed: " + e.getMessage(), e);
			}
		}

	}

	/**
	 * Copies the staging data into memory (H2), merges it with the production data there and copies the result
	 * back to the master production tables.
	 * @param epgDbOperation
	 * @param providerName
	 * @param providerId
	 * @param overwriteWithEmpty
	 * @param truncateProduction
	 * @param daysBehindNowToKeep
	 * @throws IOException
	 * @throws SQLException
	 * @throws ExecutionException
	 */
	private void mergeH2Data2OracleProduction(EpgDbStore epgDbOperation, String providerName, long providerId, boolean overwriteWithEmpty, boolean truncateProduction, int daysBehindNowToKeep)
			throws IOException, SQLException, ExecutionException{
		final long mergeStartTime = System.currentTimeMillis();




		// Progress milestones are 0, 25, 50, 75 and 100; the non-truncate branch adds 26, 48 and
		// 49.
		ThreadLocalProgressMonitor.reportProgress(0);

		epgDbOperation.logInfo("Begin to merge memory data to master", PluginLogComponent.MERGE,providerId,PartnerTypeEnum.Provider);
		// copy stage to H2.
		epgDbOperation.copyOracleStgToH2Stg(false, providerId);

		ThreadLocalProgressMonitor.reportProgress(25);

		final Map<String, Object> model = new HashMap<String, Object>();
		// The value is an SQL fragment, not a bare id: provider 42 gives "in (42)". The same model
		// is used for the copy into H2, the merge and the copy back.
		model.put("provider_id", String.format("in (%d)", providerId));

		// Truncate mode empties Oracle production and recreates the H2 production tables, so the
		// merge starts from staging data alone. Otherwise old master data beyond the kept days is
		// purged and the rest is copied into H2, superseded schedules are removed, and only then
		// is Oracle production truncated. This is possible because the full merged set is written
		// back from H2 below.
		if(truncateProduction) {
			epgDbOperation.truncateOracleProduction(providerId);
			// clean the h2 production tables
			epgDbOperation.dropAndRecreateH2Prod();
		}else {
			// purge old data before copying the production data to memory(h2)
			epgDbOperation.purgeMasterProd(daysBehindNowToKeep, providerId);
			ThreadLocalProgressMonitor.reportProgress(26);

			epgDbOperation.logInfo("Copy master production tables to memory production tables." , PluginLogComponent.MERGE,PartnerIdThreadLocal.getPartnerId(),PartnerTypeEnum.Provider);
			epgDbOperation.copyOracleProdToH2Prod(model);

			ThreadLocalProgressMonitor.reportProgress(48);

			// Delete schedules that were overridden by an updated schedule.
			epgDbOperation.deleteOldScheduleData();
			ThreadLocalProgressMonitor.reportProgress(49);
			//now remove the old channels, old programmes, old schedules
			epgDbOperation.truncateOracleProduction(providerId);
		}
		// merge stage data to production in H2.
		ThreadLocalProgressMonitor.reportProgress(50);

		// overwriteWithEmpty is passed through to the H2 merge to decide how empty staged values
		// are treated.
		epgDbOperation.mergeH2StgToH2Prod(overwriteWithEmpty, model);

		ThreadLocalProgressMonitor.reportProgress(75);

		// Oracle production was truncated in both branches above, so this copy writes the complete
		// merged result.
		epgDbOperation.copyH2ProdToOracleProd(model);
		ThreadLocalProgressMonitor.reportProgress(100);
		// Called after the copy back, so the report is produced only once production holds the
		// merged data.
		epgDbOperation.generateMergeReport(providerId);

		final long mergeEndTime = System.currentTimeMillis();
		// The time taken covers the whole method, from the start of the staging copy to the end of
		// the report.
		final String msg = String.format("Finished EPG merge for %s(took %s)", providerName, TimeUtil.getTimeTook(mergeEndTime-mergeStartTime));
		epgDbOperation.logInfo(msg, PluginLogComponent.MERGE, providerId, PartnerTypeEnum.Provider);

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

	@Autowired
	public void setConfigurationServiceUtil(ConfigurationServiceUtil configurationServiceUtil) {
		this.configurationServiceUtil = configurationServiceUtil;
	}
}
