/*
 * Route policy that ties one export Job to a Camel route's exchanges and records how each run
 * ends. onExchangeBegin logs the start against the task's partner and puts the job on the exchange
 * under EXCHANGE_JOB_PROPERTY for later route steps. onExchangeDone settles the outcome, checking
 * cancellation first and then a caught exception. It then rewrites the error code through
 * errorMap, logs at a matching severity and always hands the job to the executor. The job, logger,
 * executor and errorMap are read without null checks, so their setters must run before the route
 * does.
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
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Camel route policy for export job.
 */
public class ExportJobRoutePolicy extends RoutePolicySupport {

    private IAlarmActivityLogManager applicationLogger;
    private ITaskJobExecutor jobExecutor;

    private Job job;
    /**
     * Maps substrings of an error message to the code stored on the job entity. onExchangeDone
     * decides which entry applies.
     */
    private Map<String, String> errorMap;
    
    /** 
     * {@inheritDoc}
     */
    public void onExchangeBegin(Route route, Exchange exchange) {
        Partner partner = job.getTask().getPartner();
        applicationLogger.log(PluginLogSeverity.INFORMATION,
                PluginLogComponent.PUBLISH, "Starting export ", partner.getId(), partner.getPartnerType().toString());
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", job);
    }

    /** 
     * {@inheritDoc}
     */
    public void onExchangeDone(Route route, Exchange exchange) {
        try {
            // Starts as the error message already on the job. That is the text logged when the job
            // was marked FAILDED elsewhere and no exception reached this exchange.
            String remark = job.getJobEntity().getErrorMessage();
            // Cancellation is checked first, so a canceled job is logged as canceled even if the
            // exchange also caught an exception.
            if (job.isCanceled()) {
                job.setStatus(JobStatusEnum.CANCELD);
                remark = "Run Failed - The job has been canceled";
                job.getJobEntity().setErrorMessage("ERR_CANCELLED");
            } else if (exchange.getProperty(Exchange.EXCEPTION_CAUGHT) != null) {
                job.setStatus(JobStatusEnum.FAILDED);
                remark = getErrorMessage(exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Throwable.class));
                // The raw root-cause text is stored first and may be replaced by a mapped code
                // just below, while the remark keeps the raw text.
                job.getJobEntity().setErrorMessage(remark);
                remark = "Run Failed - " + remark;
            }
            String tmp = job.getJobEntity().getErrorMessage();
            if (tmp != null) {
                // The first entry whose key occurs anywhere in the message wins and ends the
                // search, in the map's iteration order. A message that contains a key's text is
                // replaced wholesale by that key's value.
                for (Map.Entry<String, String> entry : errorMap.entrySet()) {
                    if (tmp.indexOf(entry.getKey()) != -1) {
                        job.getJobEntity().setErrorMessage(entry.getValue());
                        break;
                    }
                }
            }
            Partner partner = job.getTask().getPartner();
            // Severity is chosen from the status read back from the job entity: WARNING for
            // canceled, ERROR for failed, and otherwise an information line.
            if (job.getJobEntity().getStatus() == JobStatusEnum.CANCELD) {
                applicationLogger.log(PluginLogSeverity.WARNING,
                        PluginLogComponent.PUBLISH, remark, partner.getId(), partner.getPartnerType().toString());
            } else if (job.getJobEntity().getStatus() == JobStatusEnum.FAILDED) {
                applicationLogger.log(PluginLogSeverity.ERROR,
                        PluginLogComponent.PUBLISH, remark, partner.getId(), partner.getPartnerType().toString());
            } else {
                applicationLogger.log(PluginLogSeverity.INFORMATION,
                        PluginLogComponent.PUBLISH, "Run successfully", partner.getId(), partner.getPartnerType().toString());
            }
        } finally {
            // endJob runs even if the mapping or logging above throws, so the executor always gets
            // the job back.
            jobExecutor.endJob(job);
        }
    }
    
    /**
     * Prefers the deepest cause's message. A wrapper around an exception with message "timeout"
     * yields "timeout". With no cause, the exception's own message is used, and a null message
     * becomes an empty string.
     */
    private String getErrorMessage(Throwable th) {
        Throwable exception = ExceptionUtils.getRootCause(th);
        String msg = exception == null ? th.getMessage() : exception.getMessage();
        return msg == null ? "" : msg;
    }

    /**
     * Set the export task job.
     *
     * @param job export task job
     */
    public void setJob(Job job) {
        this.job = job;
    }

    /**
     * Set the application logger.
     *
     * @param applicationLogger application logger
     */
    @Autowired
    public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    /**
     * Set the task job executor.
     *
     * @param jobExecutor task job executor
     */
    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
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
