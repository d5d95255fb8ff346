package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.plugin.support.VariantResultFilesSupport;
import com.ericsson.cms.epgmgmt.util.ApplicationContextWrapper;

import java.io.File;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Base for processors that take their job from the exchange. It offers activity-log helpers with a
 * fixed component per task kind.
 */
public abstract class BaseProcessor implements Processor, ApplicationContextAware {

    /**
     * The anonymous class's enclosing class is BaseProcessor, so every subclass logs under
     * BaseProcessor's logger.
     */
    private static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    protected IActivityLogger activityLogger;

    private ApplicationContextWrapper contextWrapper;

    /**
     * Sets the current job status to {@code JobStatusEnum#FAILDED} and adds an entry to the job log.
     * 
     * @param job
     * @param errorMsg
     */
    protected void setJobFailed(Job job, String errorMsg) {
        // All three job records get the same text: the step log, the status and the entity's error
        // message.
        job.stepError(errorMsg);
        job.setStatus(JobStatusEnum.FAILDED);
        job.setJobEntityErrorMsg(errorMsg);
    }

    public Job getCurrentJob(Exchange exchange) {
        // Returns null when no job has been put on the exchange.
        return exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
    }

    public List<File> getHandledFiles(Exchange exchange) {
        return VariantResultFilesSupport.populateFilesFromExchange(exchange);
    }

    @Autowired
    @Required
    public void setActivityLogger(IActivityLogger applicationLogger) {
        this.activityLogger = applicationLogger;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // getBean works only after Spring has called this, since the wrapper is created here.
        this.contextWrapper = new ApplicationContextWrapper(applicationContext);
    }

    protected <T> T getBean(String beanId, Class<T> beanType) {
        return this.contextWrapper.getBean(beanId, beanType);
    }

    /**
     * Adds an entry with the given level for an export task into the activity log.
     * 
     * @param partnerId
     * @param level
     * @param msg
     */
    protected void exportLog(long partnerId, PluginLogSeverity level, String msg) {
        // This logs at info whatever the given severity. The entry is fixed to PUBLISH and the
        // Receiver partner type.
        logger.info(msg);
        activityLogger.log(level, PluginLogComponent.PUBLISH, msg, partnerId, PartnerTypeEnum.Receiver.toString());
    }

    /**
     * Adds an entry with the given level for an ingest task into the activity log.
     * 
     * @param partnerId
     * @param level
     * @param msg
     */
    protected void ingestLog(long partnerId, PluginLogSeverity level, String msg) {
        // Same as exportLog, but fixed to INGEST and the Provider partner type.
        logger.info(msg);
        activityLogger.log(level, PluginLogComponent.INGEST, msg, partnerId, PartnerTypeEnum.Provider.toString());
    }

    /**
     * Adds an entry with the given level for a task into the activity log.
     * 
     * @param partnerId
     * @param partnerType
     * @param level
     * @param msg
     */
    protected void commonLog(long partnerId, PartnerTypeEnum partnerType, PluginLogSeverity level, String msg) {
        // The component is fixed to PLUGIN_FRAMEWORK, while the caller supplies the partner type.
        logger.info(msg);
        activityLogger.log(level, PluginLogComponent.PLUGIN_FRAMEWORK, msg, partnerId, partnerType.toString());
    }

}
