/*
 * Tracks one ingest job through a Camel route's exchange lifecycle and records its outcome. When
 * an exchange begins, it logs the start, attaches the job to the exchange, logs retry details and
 * clears pending message entries. When the exchange is done, it sets the final status from
 * cancellation or a caught exception. Unless memory is short, it then logs the result, and on
 * success it writes one execution record per ingested identify and publishes a crawler START
 * message. The job must be injected through setJob before any exchange runs, and ending the job
 * and removing the SFTP key file happen in a finally block whatever the outcome.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.cluster.message.CrawlerTopicMessage;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskExeInfo;
import com.ericsson.cms.epgmgmt.entity.TaskExeInfoPK;
import com.ericsson.cms.epgmgmt.entity.enumeration.CrawlerOperationEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.PluginAnalyseDataResult;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class IngestJobRoutePolicy extends BasePolicySupport {
    private final static Logger logger = LoggerFactory.getLogger(IngestJobRoutePolicy.class);
    /**
     * Shared by every callback in this policy; it stays null until setJob is called.
     */
    private Job job;

    @Override
    public void onExchangeBegin(Route route, Exchange exchange) {
        super.onExchangeBegin(route, exchange);
        String msg = "------Start Ingestion Task" + job.getTask().getTaskIdPhase();
        ingestAppLog(PluginLogSeverity.INFORMATION, msg);
        // Lets later processors on the route reach the job through this exchange property.
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", job);
        logRetryInfo();
        // Runs at the start, before isJobExecutedSuccess may add alert entries during
        // onExchangeDone.
        MessageEntryUtil.cleanupMessages();
    }

    private void logRetryInfo() {
        // The presence of "retry.count" marks a retry; the logged ordinal is maximum minus
        // current, e.g. maximium.retry.count 3 and retry.count 1 gives "for the 2 time".
        if (job.getContext().containsKey("retry.count"))
        {
            int maxRetryCount = ((Integer) job.getContext().get("maximium.retry.count")).intValue();
            int currentRetryCount = ((Integer) job.getContext().get("retry.count")).intValue();
            applicationLogger.log(
            		PluginLogSeverity.INFORMATION,
            		PluginLogComponent.INGEST,
            		String.format("Retrying task %s for the %s time", job.getTask().getName(), maxRetryCount - currentRetryCount),
            		job.getTask().getPartner().getId(),
            		PartnerTypeEnum.Provider.toString());
        }
    }

    @Override
    public void onExchangeDone(Route route, Exchange exchange) {
        // Default remark, kept when the job was neither cancelled nor given an exception.
        String remark = job.getJobEntityErrorMsg();
        // Cancellation is checked first, so it takes precedence over any exception caught on the
        // exchange.
        if (job.isCanceled()) {
            job.setStatus(JobStatusEnum.CANCELD);
            job.getJobEntity().setErrorKey("ERR_CANCELLED");
            remark = "The task " + job.getTask().getTaskIdPhase() + " has been canceled.";
        } else if (exchange.getProperty("CamelExceptionCaught") != null) {
        	// If the job is already in failed status, its existing error info is kept rather than
        	// rebuilt from this exception.
        	if (!job.isFailedStatus()) {
                job.setStatus(JobStatusEnum.FAILDED);
                Throwable exception = exchange.getProperty("CamelExceptionCaught", Throwable.class);
                job.buildErrorInfo(exception);
			}
            remark = job.getJobEntityErrorMsg();
        }

        try {
	        // When memory is short, the outcome is neither logged nor written here; the finally
	        // block still ends the job.
	        if (noEnoughMemory(exchange)) {
	        	logger.info("add current Task " + job.getTask().getTaskIdPhase() + " into waiting queue"
	        			+ "                                                      due to memory limitation.");
	        } else {
		        if (isJobExecutedSuccess(remark)) {
		            writeSuccessInfoIntoDB(exchange);
		            startCrawlerJobDataLoaderIfIngestSucceds();
		        }
	        }
        } finally {
	        // In finally so the job is ended and the key file removed even if the database writes
	        // or publishing throw.
	        jobExecutor.endJob(job);
	        deleteSftpKeyFile();
        }
    }

    protected void writeSuccessInfoIntoDB(Exchange exchange) {
        PluginAnalyseDataResult result = (PluginAnalyseDataResult) exchange.getProperty("PLUGIN_ANALYSE_DATA_RESULT");
        @SuppressWarnings("unchecked")
        Map<String, List<Endpoint>> camelEndpointsMap = (Map<String, List<Endpoint>>)exchange.getProperty("CAMEL_ENDPOINT");
        // May be null; a null or empty list means no identify is skipped.
        List<String> ignoreDays = getIngestFailedDates(exchange);

        // Missing identifies are handled before the current one; each step calls
        // deleteRoviRecordsAfterSpecificDate before merging its own records.
        writeSuccessInfoForMissingDates(result, camelEndpointsMap, ignoreDays);
        writeSuccessInfoForCurrentDate(result, camelEndpointsMap, ignoreDays);
    }

	@SuppressWarnings("unchecked")
	private static List<String> getIngestFailedDates(Exchange exchange)
    {
        IEPGManagerProvider ingestPlugin = (IEPGManagerProvider)exchange.getProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE");
        List<String> ignoreDays = null;
        if (ingestPlugin != null && ingestPlugin.getPluginContext() != null
        		&& ingestPlugin.getPluginContext().get("IGNORE_DAYS_WHEN_BATCH_INGEST") != null) {
        	ignoreDays = (List<String>) ingestPlugin.getPluginContext().get("IGNORE_DAYS_WHEN_BATCH_INGEST");
        }
        return ignoreDays;
    }

    private void writeSuccessInfoForCurrentDate(PluginAnalyseDataResult result, Map<String, List<Endpoint>> camelEndpointsMap, List<String> ignoreDays) {
        // The second clause's emptiness test is redundant; the effect is to write unless the
        // current identify appears in ignoreDays.
        if (CollectionUtils.isEmpty(ignoreDays)
                || (!CollectionUtils.isEmpty(ignoreDays) && !ignoreDays.contains(result.getCurrentIdentify()))) {
            taskExeInfoManager.deleteRoviRecordsAfterSpecificDate(job.getTask().getPartnerId(), result.getCurrentIdentify());
            writeTaskExeInfoIntoDB(result.getCurrentIdentify(), result.getComments(), camelEndpointsMap.get(result.getCurrentIdentify()));
        }
	}

	private void writeSuccessInfoForMissingDates(PluginAnalyseDataResult result, Map<String, List<Endpoint>> camelEndpointsMap,
			List<String> ignoreDays) {
        List<String> missingIdentifys = result.getMissingIdentifys();
        if (!CollectionUtils.isEmpty(missingIdentifys)) {
            // Sorts the result's own list in place, so get(0) is the lowest string; e.g. ["b","a"]
            // becomes ["a","b"] and deletion starts from "a".
            Collections.sort(missingIdentifys);
            taskExeInfoManager.deleteRoviRecordsAfterSpecificDate(job.getTask().getPartnerId(), missingIdentifys.get(0));
            for (String indetify : missingIdentifys) {
                // Skipping here does not undo the deletion above, which ignoreDays does not limit.
                if (CollectionUtils.isEmpty(ignoreDays) || !ignoreDays.contains(indetify)) {
                    writeTaskExeInfoIntoDB(indetify,
                        "Ingested by 'Auto Ingest Missing Data'[" + result.getComments() + "]",
                        camelEndpointsMap.get(indetify));
                }
            }
        }
    }

	private void writeTaskExeInfoIntoDB(String exeIdentify, String comments, List<Endpoint> endpoints) {
	    Task task = job.getTask();
	    String fileNameStr = "";
	    // Builds a ';'-terminated list of each endpoint's "include" parameter, e.g. "a.xml" and
	    // "b.xml" give "a.xml;b.xml;".
	    for (Endpoint e : endpoints) {
	    	fileNameStr += e.getEndpointConfiguration().getParameter("include") + ";";
	    }
	    // The key pairs the task id with the identify, so each identify of a task gets its own
	    // record.
	    TaskExeInfoPK pk = new TaskExeInfoPK(task.getId(), exeIdentify);
	    TaskExeInfo te = new TaskExeInfo();
	    te.setTaskExeInfoId(pk);
	    te.setTaskName(task.getName());
	    te.setPartnerId(task.getPartner().getId());
	    te.setStartDate(job.getJobEntity().getStartDate());
	    te.setEndDate(new Date());
	    te.setFileNames(fileNameStr);
	    te.setComments(comments);
		// Merge failures are logged rather than rethrown, so the loop over the remaining
		// identifies continues.
		try {
	        taskExeInfoManager.mergeTaskExeInfo(te);
        } catch (Exception e1) {
        	logger.error(e1.getMessage(), e1);
        }
	}

    private void startCrawlerJobDataLoaderIfIngestSucceds() {
        JobStatusEnum jobStatus = job.getJobEntity().getStatus();
        // Reached only after isJobExecutedSuccess returned true; the status is checked again
        // before the cluster-wide crawler START is published.
        if (jobStatus != JobStatusEnum.CANCELD && jobStatus != JobStatusEnum.FAILDED) {
            hazelcastManager.getCrawlerTopic().publish(new CrawlerTopicMessage(CrawlerOperationEnum.START));
        }
    }

    /**
     * Returns false for cancelled or failed status after logging it and queuing an alert; any
     * other status is logged as success.
     */
    private boolean isJobExecutedSuccess(String remark) {
        String msg;
        if (job.getJobEntity().getStatus() == JobStatusEnum.CANCELD) {
            ingestAppLog(PluginLogSeverity.WARNING, remark);
            // Cancellation is queued as a WARNING alert; failure below is queued as ERROR with the
            // bare remark, while the app log gets the wrapped message.
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", remark, PluginLogComponent.INGEST));
            return false;
        }
        if (job.getJobEntity().getStatus() == JobStatusEnum.FAILDED) {
            msg = "Fail to execute Task" + job.getTask().getTaskIdPhase() + " due to [" + remark + "]";
            ingestAppLog(PluginLogSeverity.ERROR, msg);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", remark, PluginLogComponent.INGEST));
            return false;
        }
        msg = "Run successfully for Task" + job.getTask().getTaskIdPhase() + ".";
        ingestAppLog(PluginLogSeverity.INFORMATION, msg);
        return true;
    }

    protected void ingestAppLog(PluginLogSeverity serverity, String msg) {
        Partner partner = job.getTask().getPartner();
        applicationLogger.log(serverity, PluginLogComponent.INGEST, msg, partner.getId(), partner.getPartnerType().toString());
    }

    protected void deleteSftpKeyFile() {
        // Removed only when the task's endpoint does not clean source files; the boolean result of
        // delete is ignored.
        if (job.getContext().containsKey("SFTP_KEY_TMP_FILE") && !job.getTask().getEndpoint().isCleanSourceFile()) {
            new File((String) job.getContext().get("SFTP_KEY_TMP_FILE")).delete();
        }
    }

    /**
     * Must be called before the route runs, since every callback dereferences job.
     */
    public void setJob(Job job) {
        this.job = job;
    }
}
