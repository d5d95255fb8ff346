/*
 * A Camel route policy that brackets one enhancement run of a job. When an exchange begins it logs
 * the start, stores the job on the exchange under "EXCHANGE_JOB_PROPERTY" and calls
 * MessageEntryUtil.cleanupMessages. When the exchange is done it settles the job's final outcome
 * from its cancel flag, a CONFLICTED status or a caught exception. It then logs the outcome and
 * adds a message entry, and in every case hands the job to jobExecutor.jobEndEnhanceRoute. setJob
 * must be called before any exchange runs, because both callbacks dereference the job.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngestEnhancementJobRoutePolicy extends BasePolicySupport {

    private static final Logger logger = LoggerFactory.getLogger(IngestEnhancementJobRoutePolicy.class);

    private Job job;

    @Override
    public void onExchangeBegin(Route route, Exchange exchange) {
        super.onExchangeBegin(route, exchange);
        final String msg = "------Start enhance of Ingestion Task" + job.getTask().getTaskIdPhase();
        this.ingestAppLog(PluginLogSeverity.INFORMATION, msg);
        // Putting the job on the exchange lets processors further along this route read it from
        // the exchange.
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", this.job);
        MessageEntryUtil.cleanupMessages();
    }

    @Override
    public void onExchangeDone(Route route, Exchange exchange) {
        // The remark starts as the job's current error message and is replaced in each branch
        // below. The checks run in a fixed order of precedence: cancel first, then a conflicted
        // status, then a caught exception.
        String remark = job.getJobEntityErrorMsg();
        logger.info("job.Status:{}", job.getJobEntity().getStatus());

        if (job.isCanceled()) {
            job.setStatus(JobStatusEnum.CANCELD);
            job.getJobEntity().setErrorKey("ERR_CANCELLED");
            remark = "The task " + job.getTask().getTaskIdPhase() + " has been canceled.";
        } else if (JobStatusEnum.CONFLICTED == job.getJobEntity().getStatus()) {
            job.getJobEntity().setErrorKey("ERR_CONFLICTED");
            remark = "data of the task " + job.getTask().getTaskIdPhase() + " has conflict.";

        } else if (exchange.getProperty(Exchange.EXCEPTION_CAUGHT) != null) {
            // A job already in a failed state keeps its status and error info, so an earlier
            // failure is not overwritten by the exception caught on the exchange.
            if (!job.isFailedStatus()) {
                job.setStatus(JobStatusEnum.FAILDED);
                Throwable exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Throwable.class);
                job.buildErrorInfo(exception);
            }
            // The remark is read again here so that it picks up any error info that buildErrorInfo
            // has just set.
            remark = job.getJobEntityErrorMsg();
        }

        try {
            // When noEnoughMemory is true, no outcome message is added; only the waiting-queue
            // line is logged.
            if (noEnoughMemory(exchange)) {
                logger.info("add current Task {} into waiting queue  due to memory limitation.",
                                job.getTask().getTaskIdPhase());
            } else {
                addJobExecutedMessage(remark);
            }
        } finally {
            // This sits in finally so the job is handed back even if the memory check or message
            // logging throws.
            jobExecutor.jobEndEnhanceRoute(job);
        }
    }

    /**
     * The severity follows the entity status: canceled or conflicted gives a warning log and a
     * WARNING entry, failed gives an error log and an ERROR entry, and any other status only logs
     * success.
     */
    private void addJobExecutedMessage(final String remark) {
        if (job.getJobEntity().getStatus() == JobStatusEnum.CANCELD
                        || job.getJobEntity().getStatus() == JobStatusEnum.CONFLICTED) {
            this.ingestAppLog(PluginLogSeverity.WARNING, remark);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", remark,
                            PluginLogComponent.INGEST));
        } else if (job.getJobEntity().getStatus() == JobStatusEnum.FAILDED) {
            final String msg =
                            "Fail to execute Task" + job.getTask().getTaskIdPhase() + " due to [" + remark + "]";
            this.ingestAppLog(PluginLogSeverity.ERROR, msg);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", remark,
                            PluginLogComponent.INGEST));
        } else {
            final String msg = "Run enhance successfully for Task" + job.getTask().getTaskIdPhase() + ".";
            this.ingestAppLog(PluginLogSeverity.INFORMATION, msg);
        }

    }

    /**
     * The partner id and partner type are attached to each log line, so the task must have a
     * partner whose type is non-null.
     */
    protected void ingestAppLog(PluginLogSeverity serverity, String msg) {
        final Partner partner = this.job.getTask().getPartner();
        applicationLogger.log(serverity, PluginLogComponent.INGEST, msg, partner.getId(),
                        partner.getPartnerType().toString());
    }

    public void setJob(Job job) {
        this.job = job;
    }

}
