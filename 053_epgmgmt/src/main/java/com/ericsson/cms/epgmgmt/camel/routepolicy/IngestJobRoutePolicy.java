/*
 * Route policy for one ingest job. When an exchange starts it logs the start and any retry attempt
 * and puts the job on the exchange; when it finishes it settles the job's status from cancellation
 * or the caught exception, logs and queues alert messages, and after a successful run records
 * execution rows through the task execution manager. Those rows cover the missing identifiers the
 * plugin analysis reported plus the current identifier, skipping any the plugin marked as failed.
 * The job is then ended in a finally block, and the temporary SFTP key file is deleted unless the
 * task endpoint cleans its source files.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskExeInfo;
import com.ericsson.cms.epgmgmt.entity.TaskExeInfoPK;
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

public class IngestJobRoutePolicy extends BasePolicySupport{


    private static final Logger logger = LoggerFactory.getLogger(IngestJobRoutePolicy.class);
    private Job job;
    
    @Override
    public void onExchangeBegin(Route route, Exchange exchange) {
        // Runs the base RoutePolicySupport behaviour before its own logging, which the export
        // policy does not do.
        super.onExchangeBegin(route, exchange);
        String msg = "------Start Ingestion Task"+job.getTask().getTaskIdPhase();
        ingestAppLog(PluginLogSeverity.INFORMATION, msg);
        
        // Downstream processors can read the job from the exchange under this property name.
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", job);
        logRetryInfo();
        
        MessageEntryUtil.cleanupMessages();
    }

    

    private void logRetryInfo() {
        // Runs only when a retry count is in the job context; the maximum count must then also be
        // present as an Integer. With a maximum of 3 and a current count of 2 the log says "for
        // the 1 time".
        if(job.getContext().containsKey("retry.count")){
            int maxRetryCount = ((Integer)job.getContext().get("maximium.retry.count")).intValue();
            int currentRetryCount = (Integer)job.getContext().get("retry.count");
            applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.INGEST, 
                    String.format("Retrying task %s for the %s time",
                            job.getTask().getName(),
                            maxRetryCount - currentRetryCount),
                            job.getTask().getPartner().getId(),PartnerTypeEnum.Provider.toString()
                    );
        }
    }

    public void onExchangeDone(Route route, Exchange exchange) {
        
        // Default remark is the job's existing error message, kept when neither branch below
        // applies.
        String remark = job.getJobEntityErrorMsg();
        if(job.isCanceled()){
            job.setStatus(JobStatusEnum.CANCELD);
            // Unlike the export policy, the error key is overwritten with ERR_CANCELLED even when
            // one is already set.
            job.getJobEntity().setErrorKey("ERR_CANCELLED");
            remark = "The task " + job.getTask().getTaskIdPhase() + " has been canceled.";
        }else if (exchange.getProperty(Exchange.EXCEPTION_CAUGHT) != null) {
            
            // Error info is built only when the job is not already failed, so failure details
            // recorded earlier in the route are kept; the remark is re-read in both cases.
            if(!job.isFailedStatus()){
                job.setStatus(JobStatusEnum.FAILDED);
                Throwable exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT,
                        Throwable.class);
                job.buildErrorInfo(exception);
            }
            remark = job.getJobEntityErrorMsg();
        } 
        try {
            // A memory failure skips both the result logging and the database writes.
            if (noEnoughMemory(exchange)){
                logger.info("add current Task " + job.getTask().getTaskIdPhase()
                        + " into waiting queue                                                      due to memory limitation.");
            }else if(isJobExecutedSuccess(remark)){
                writeSuccessInfoIntoDB(exchange);
            }
        } finally {
            // Ending the job and deleting the key file run even if the database writes throw.
            jobExecutor.endJob(job);
            deleteSftpKeyFile();
        }
    }

    protected void writeSuccessInfoIntoDB(Exchange exchange) {
        // Both properties must have been set by earlier route steps; the result is dereferenced,
        // and the endpoint map is keyed by identifier.
        PluginAnalyseDataResult result = (PluginAnalyseDataResult) exchange.getProperty("PLUGIN_ANALYSE_DATA_RESULT");
        Map<String, List<Endpoint>> camelEndpointsMap = (Map<String, List<Endpoint>>)exchange.getProperty("CAMEL_ENDPOINT");
        List<String> ignoreDays = getIngestFailedDates(exchange);
        // Missing identifiers are handled before the current one; each pass asks the manager to
        // delete records from its own identifier before writing, so the current identifier's row
        // is written after both deletes have run.
        writeSuccessInfoForMissingDates(result, camelEndpointsMap, ignoreDays);
        writeSuccessInfoForCurrentDate(result, camelEndpointsMap, ignoreDays);
    }

    /**
     * Returns the days the ingest plugin reported as failed, or null if none are known.
     */
    private static List<String> getIngestFailedDates(Exchange exchange) {
        IEPGManagerProvider ingestPlugin = (IEPGManagerProvider)exchange.getProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE");
        List<String> ignoreDays = null;
        if(ingestPlugin!=null && ingestPlugin.getPluginContext()!=null 
                &&ingestPlugin.getPluginContext().get("IGNORE_DAYS_WHEN_BATCH_INGEST") !=null){
            // The cast is unchecked; a value under this key that is not a List of strings fails
            // here or later when read.
            ignoreDays = (List<String>)ingestPlugin.getPluginContext().get("IGNORE_DAYS_WHEN_BATCH_INGEST");
        }
        return ignoreDays;
    }

    private void writeSuccessInfoForCurrentDate(PluginAnalyseDataResult result,
            Map<String, List<Endpoint>> camelEndpointsMap, List<String> ignoreDays) {
        // only record the current date if it is not among the failed days
        if(CollectionUtils.isEmpty(ignoreDays) || !CollectionUtils.isEmpty(ignoreDays) 
                && !ignoreDays.contains(result.getCurrentIdentify()))
        {
            taskExeInfoManager.deleteRoviRecordsAfterSpecificDate(
                    job.getTask().getPartnerId(), result.getCurrentIdentify());
            writeTaskExeInfoIntoDB(result.getCurrentIdentify(), result.getComments(),
                    camelEndpointsMap.get(result.getCurrentIdentify()));
        }
    }

    private void writeSuccessInfoForMissingDates(PluginAnalyseDataResult result,
            Map<String, List<Endpoint>> camelEndpointsMap, List<String> ignoreDays) {
        
                // Empty or null means the plugin reported no gaps, and no delete or write is done
                // for them.
                List<String> missingIdentifys = result.getMissingIdentifys();
                // delete existing Rovi records for date after the earliest date.
                if(!CollectionUtils.isEmpty(missingIdentifys)){
                    // Sorts the list returned by the result in place in natural String order, so
                    // the first element is the lexicographically smallest; ["B","A"] gives "A" for
                    // the delete.
                    Collections.sort(missingIdentifys);
                    
                    // The delete runs once for the earliest identifier, even if that identifier is
                    // later skipped as failed.
                    taskExeInfoManager.deleteRoviRecordsAfterSpecificDate(job
                            .getTask().getPartnerId(), missingIdentifys.get(0));
                    for(String indetify :missingIdentifys){
                        if(!CollectionUtils.isEmpty(ignoreDays) && ignoreDays.contains(indetify)){
                            continue;
                        }
                            // The comment marks these rows as filled by the missing-data pass and
                            // wraps the plugin's own comments.
                            writeTaskExeInfoIntoDB(indetify, 
                                    "Ingested by 'Auto Ingest Missing Data'["+result.getComments()+"]", 
                                    camelEndpointsMap.get(indetify));
                    }
                }
    }

    private void writeTaskExeInfoIntoDB(String exeIdentify, String comments, List<Endpoint> endpoints) {
        Task task = job.getTask();
        
        String fileNameStr="";
        
        // The endpoint list must be non-null, so the map needs an entry for each identifier
        // written. Two endpoints including a.xml and b.xml give "a.xml;b.xml;".
        for(Endpoint e : endpoints){
            fileNameStr +=e.getEndpointConfiguration().getParameter("include")+";";
        }
        
        // The key pairs the task id with the identifier, so each identifier yields at most one row
        // per task.
        TaskExeInfoPK pk = new TaskExeInfoPK(task.getId(),exeIdentify);
        TaskExeInfo te = new TaskExeInfo();
        te.setTaskExeInfoId(pk);
        te.setTaskName(task.getName());
        te.setPartnerId(task.getPartner().getId());
        // The start date is the job's; the end date is the moment of this write.
        te.setStartDate(job.getJobEntity().getStartDate());
        te.setEndDate(new Date());
        te.setFileNames(fileNameStr);
        te.setComments(comments);
        try{
            taskExeInfoManager.mergeTaskExeInfo(te);
        } catch(Exception e1){
            logger.error(e1.getMessage(), e1);
        }
        
    }

    /**
     * Besides deciding success, this writes the result to the application log and, for cancelled
     * or failed runs, queues an alert message.
     */
    private boolean isJobExecutedSuccess(String remark) {
        if (job.getJobEntity().getStatus() == JobStatusEnum.CANCELD) {
            ingestAppLog(PluginLogSeverity.WARNING, remark);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", remark, PluginLogComponent.INGEST));
            return false;
        } else if (job.getJobEntity().getStatus() == JobStatusEnum.FAILDED) {
            String msg = "Fail to execute Task" + job.getTask().getTaskIdPhase() + " due to [" + remark + "]";
            ingestAppLog(PluginLogSeverity.ERROR, msg);
            
            // The alert carries the raw remark, while the application log entry above wraps it
            // with the task phase.
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", remark, PluginLogComponent.INGEST));
            return false;
        } else {
            String msg = "Run successfully for Task" + job.getTask().getTaskIdPhase() + ".";
            ingestAppLog(PluginLogSeverity.INFORMATION, msg);
            return true;
        }
    }

    /**
     * Uses the partner's own type, whereas the retry log entry always uses the Provider type.
     */
    protected void ingestAppLog(PluginLogSeverity serverity,String msg){
        Partner partner = job.getTask().getPartner();
        applicationLogger.log(serverity, PluginLogComponent.INGEST, 
                msg, 
                 partner.getId(), 
                 partner.getPartnerType().toString());
    }
    
    protected void deleteSftpKeyFile(){
        // The key file is deleted only when the context holds its path and the task endpoint does
        // not clean source files; otherwise it is left in place.
        if(job.getContext().containsKey("SFTP_KEY_TMP_FILE") && !job.getTask().getEndpoint().isCleanSourceFile()){
            new File((String)job.getContext().get("SFTP_KEY_TMP_FILE")).delete();
        }
    }
    /**
     * Must be called before the route runs; every callback dereferences the job.
     */
    public void setJob(Job job) {
        this.job = job;
    }

}
