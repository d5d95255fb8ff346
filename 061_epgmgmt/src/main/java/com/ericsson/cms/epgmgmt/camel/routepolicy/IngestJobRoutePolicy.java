/*
 * Route policy that tracks one ingest Job across the exchanges of a file route, which may arrive
 * as a batch. When an exchange starts, it logs the start and opens the retrieve-file step on the
 * first exchange. It then updates step progress from the batch index and closes the step on the
 * last exchange. When an exchange finishes, it waits for the end of the batch unless the exchange
 * failed or the job was canceled. It then settles the outcome, maps the error code through
 * errorMap, logs at a matching severity and ends the job. All collaborators and the step name are
 * set through setters before the route runs.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.apache.camel.impl.RoutePolicySupport;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Camel route policy for ingest job.
 */
public class IngestJobRoutePolicy extends RoutePolicySupport {
    private static Logger logger = Logger.getLogger(IngestJobRoutePolicy.class);

    private IAlarmActivityLogManager applicationLogger;
    /**
     * Step name opened by processJob, so it must be set before the first exchange.
     */
    private String retreiveFileStepName;
    private ITaskJobExecutor jobExecutor;

    private Job job;
    
    private Map<String, String> errorMap;

    /**
     * {@inheritDoc}
     */
    public void onExchangeBegin(Route route, Exchange exchange) {
        logger.info(" exchange start:" + Thread.currentThread().getName());
        String message = "Prepare to ingestion, start to retrieve file :["
                + exchange.getIn() + "]";
        logger.info(message);
        Partner partner = job.getTask().getPartner();
        applicationLogger.log(PluginLogSeverity.INFORMATION,
                PluginLogComponent.INGEST, message, partner.getId(), partner.getPartnerType().toString());
        // processJob also puts the job on the exchange under EXCHANGE_JOB_PROPERTY, where later
        // route steps can read it.
        processJob(exchange);
    }
    private void processJob(Exchange exchange) {
        // An exchange outside a batch carries neither property, so both default to 0.
        int  batchSize=exchange.getProperty(Exchange.BATCH_SIZE,0,Integer.class);
        int batchIndex=exchange.getProperty(Exchange.BATCH_INDEX,0,Integer.class);
        // The step is opened on the first exchange of a batch (index 0) or on an exchange with no
        // batch size.
        if(batchSize==0||batchIndex==0){
            job.stepStart(retreiveFileStepName,null);
        }
        // Progress is index over size as a percentage, truncated: index 2 of size 5 gives 40. With
        // size 0 and index 0, the float division is 0/0, which gives NaN, and the int cast turns
        // NaN into 0.
        job.setCurStepProgress((int)(batchIndex*100f/(batchSize)));
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", job);
        // BATCH_COMPLETE defaults to true here, so an exchange outside a batch closes the step it
        // opened. Within a batch, the step closes on the exchange Camel marks as the last one.
        if(exchange.getProperty(Exchange.BATCH_COMPLETE,true,Boolean.class)){
            job.stepEnd(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onExchangeDone(Route route, Exchange exchange) {
        // This default remark covers a job already marked FAILDED elsewhere; it is replaced below
        // when the job is canceled or an exception was caught.
        String remark = "Run Failed - " + job.getJobEntity().getErrorMessage();
        // only at the end of batch, go logging activity...
        if (!isBatchComplete(exchange) && !exchange.isFailed()
                && !job.isCanceled()) {
            // A successful exchange in the middle of a batch returns here without touching job
            // state or calling endJob.
            return;
        }
        if (job.isCanceled()) {
            job.setStatus(JobStatusEnum.CANCELD);
            job.getJobEntity().setErrorMessage("ERR_CANCELLED");
            remark = "Run Failed - The job has been canceled.";
        } else {
            // A caught exception marks the job failed; otherwise the status is left as it was.
            if (exchange.getProperty(Exchange.EXCEPTION_CAUGHT) != null) {
                job.setStatus(JobStatusEnum.FAILDED);
                remark = getErrorMessage(exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Throwable.class));
                job.getJobEntity().setErrorMessage(remark);
                remark = "Run Failed - " + remark;
            }
        }
        String tmp = job.getJobEntity().getErrorMessage();
        if (tmp != null) {
            // Unlike the export policy, this loop does not stop at a match. When several keys
            // occur in the message, the last matching entry in the map's iteration order decides
            // the stored code.
            for (Map.Entry<String, String> entry : errorMap.entrySet()) {
                if (tmp.indexOf(entry.getKey()) != -1) {
                    job.getJobEntity().setErrorMessage(entry.getValue());
                }
            }
        }
        try {
            Partner partner = job.getTask().getPartner();
            // Severity follows the status read back from the job entity: WARNING for canceled,
            // ERROR for failed, and otherwise an information line.
            if (job.getJobEntity().getStatus() == JobStatusEnum.CANCELD) {
                applicationLogger.log(PluginLogSeverity.WARNING,
                        PluginLogComponent.INGEST, remark, partner.getId(), partner.getPartnerType().toString());
            } else if (job.getJobEntity().getStatus() == JobStatusEnum.FAILDED) {
                applicationLogger.log(PluginLogSeverity.ERROR,
                        PluginLogComponent.INGEST, remark, partner.getId(), partner.getPartnerType().toString());
            } else {
                applicationLogger.log(PluginLogSeverity.INFORMATION,
                        PluginLogComponent.INGEST, "Run successfully", partner.getId(), partner.getPartnerType().toString());
            }
        } finally {
            // endJob runs even if activity logging throws.
            jobExecutor.endJob(job);
        }
    }
    
    /**
     * Reads BATCH_COMPLETE with false as the default, the opposite of processJob's default. It is
     * protected so subclasses can change the test.
     */
    protected boolean isBatchComplete(Exchange exchange) {
          return exchange.getProperty(Exchange.BATCH_COMPLETE, Boolean.FALSE, Boolean.class);
    }

    /**
     * Same extraction as the export policy: the root cause's message first, then the exception's
     * own, with null becoming an empty string.
     */
    private String getErrorMessage(Throwable th) {
        Throwable exception = ExceptionUtils.getRootCause(th);
        String msg = exception == null ? th.getMessage() : exception.getMessage();
        return msg == null ? "" : msg;
    }

    /**
     * Get application activity logger.
     *
     * @return application activity logger
     */
    public IAlarmActivityLogManager getApplicationLogger() {
        return applicationLogger;
    }

    /**
     * Set application activity logger.
     *
     * @param applicationLogger application activity logger
     */
    public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    /**
     * Get retrieve file step name.
     *
     * @return retrieve file step name
     */
    public String getRetreiveFileStepName() {
        return retreiveFileStepName;
    }

    /**
     * Set retrieve file step name.
     *
     * @param retreiveFileStepName retrieve file step name
     */
    public void setRetreiveFileStepName(String retreiveFileStepName) {
        this.retreiveFileStepName = retreiveFileStepName;
    }

    /**
     * Set task job executor.
     *
     * @param jobExecutor
     *            task job executor
     */
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    /**
     * Set ingest task job.
     *
     * @param job ingest task job
     */
    public void setJob(Job job) {
        this.job = job;
    }

    /**
     * Set the error map.
     *
     * @param errorMap error map
     */
    public void setErrorMap(Map<String, String> errorMap) {
        this.errorMap = errorMap;
    }
}
