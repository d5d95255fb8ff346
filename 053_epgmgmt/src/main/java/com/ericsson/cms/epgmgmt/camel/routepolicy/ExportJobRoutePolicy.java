/*
 * Route policy for one export job. When an exchange starts it logs the start and puts the job on
 * the exchange; when it finishes it settles the job's final status from cancellation or the caught
 * exception, logs and queues an alert message for the result, then ends the job and deletes any
 * temporary SFTP key file in a finally block. setJob must be called before the route runs, since
 * every callback reads the job.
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

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportJobRoutePolicy extends BasePolicySupport{

    private static final Logger logger = LoggerFactory.getLogger(ExportJobRoutePolicy.class);
    
    private Job job;
    
    @Override
    public void onExchangeBegin(Route route, Exchange exchange) {
        // The task's partner must be present; its id and type label every application log entry.
        Partner partner = job.getTask().getPartner();
        String msg = "------Start Exporting Task"+getCurrentTaskIdPhase();
        applicationLogger.log(PluginLogSeverity.INFORMATION, 
                PluginLogComponent.PUBLISH,
                msg,
                partner.getId(),
                partner.getPartnerType().toString());
        // Downstream processors can read the job from the exchange under this property name.
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", job);
        
        // Clears messages queued earlier so the alert messages log() adds belong to this run.
        MessageEntryUtil.cleanupMessages();
    }

    private String getCurrentTaskIdPhase(){
        return job.getTask().getTaskIdPhase();
    }
    public void onExchangeDone(Route route, Exchange exchange) {
        
        try {
            
            // Default remark is the error message the job already holds; it stays when neither
            // branch below applies.
            String remark = job.getJobEntityErrorMsg();
            
            // Cancellation is checked first, so a cancelled job is marked cancelled even when an
            // exception was also caught.
            if(job.isCanceled()){
                job.setStatus(JobStatusEnum.CANCELD);
                remark = "The Task "+getCurrentTaskIdPhase()+"  has been canceled";
                // An existing error key is kept; only a blank one is replaced with ERR_CANCELLED
                // and the cancellation remark.
                if(StringUtils.isBlank(job.getJobEntity().getErrorKey())){
                    job.getJobEntity().setErrorKey("ERR_CANCELLED");
                    job.setJobEntityErrorMsg(remark);
                }
            }else if (exchange.getProperty(Exchange.EXCEPTION_CAUGHT) != null) {
                job.setStatus(JobStatusEnum.FAILDED);
                // Error info is built from the caught exception, then the remark is re-read and
                // prefixed; for task phase T1 and message timeout the remark becomes "Failed to
                // run TaskT1 due totimeout".
                job.buildErrorInfo(exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Throwable.class));
                remark = job.getJobEntityErrorMsg();
                job.stepError(remark);
                remark = "Failed to run Task"+getCurrentTaskIdPhase()+" due to"+remark;
            }
            // For a memory failure only an info line is written: no application log entry or alert
            // message, even though the status was set to failed above.
            if (noEnoughMemory(exchange)){
                logger.info("add current Task "+job.getTask().getTaskIdPhase()
                        +" into waiting queue                                                      due to memory limitation.");
            }else{
                log(remark);
                
            }
        } finally {
            // Runs even if logging above throws, so the executor always learns the job ended once
            // this try is entered.
            jobExecutor.endJob(job);
            
            clearSftpKeyFile();
        }
    }


    /**
     * Severity comes from the job entity's status, not from the remark; a status that is neither
     * cancelled nor failed logs a success line and ignores the remark.
     */
    private void log(String remark) {
        Partner partner = job.getTask().getPartner();
        if (job.getJobEntity().getStatus() == JobStatusEnum.CANCELD) {
            applicationLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.PUBLISH, 
                    remark, partner.getId(), partner.getPartnerType().toString());
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", remark,
                    PluginLogComponent.PUBLISH));
        } else if (job.getJobEntity().getStatus() == (JobStatusEnum.FAILDED)) {
            applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PUBLISH, 
                    remark, partner.getId(), partner.getPartnerType().toString());
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", remark,
                    PluginLogComponent.PUBLISH));
        } else {
            String description = "Run successfully for Task "+getCurrentTaskIdPhase();
            applicationLogger.log(PluginLogSeverity.INFORMATION,PluginLogComponent.PUBLISH, 
                    description, partner.getId(), partner.getPartnerType().toString());
        }
    }

    /**
     * The result of File.delete is ignored, so a file that is already gone raises nothing.
     */
    protected void clearSftpKeyFile(){
        if(job.getContext().containsKey("SFTP_KEY_TMP_FILE")){
            new File((String)job.getContext().get("SFTP_KEY_TMP_FILE")).delete();
        }
    }
    
    public void setJob(Job job) {
        this.job = job;
    }

}
