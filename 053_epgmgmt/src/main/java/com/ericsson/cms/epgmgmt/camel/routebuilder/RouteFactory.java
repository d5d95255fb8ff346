/*
 * Builds a Camel RouteBuilder for one job, choosing an ingest or an export builder from the job's
 * task type and wiring it with a per-job route policy and the processors and handlers this factory
 * holds. Spring fills the shared collaborators through the setters and calls
 * setApplicationContext, which creates the context wrapper the ingest path uses to look up its
 * policy and several per-job processors; both must have happened before createTaskJobRoute is
 * called. The shared processors and handlers are handed to every builder, so all routes built here
 * use the same instances of them.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.endpoint.ExportEndpointBuilder;
import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.handler.JobRetryHandler;
import com.ericsson.cms.epgmgmt.camel.processor.DistributionProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.EpgSourceFileDeleteProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestedFileBackupProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestionAnalyseMissingDataProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.InsidePluginProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MultiFileDownloadProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.ExportJobRoutePolicy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestJobRoutePolicy;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.util.ApplicationContextWrapper;

import org.apache.camel.builder.RouteBuilder;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RouteFactory implements ApplicationContextAware{
    
    private IAlarmActivityLogManager alarmActivityLogManager;
    private ITaskJobExecutor jobExecutor;
    private CamelLogHandler camelLogHandler;
    /**
     * Not autowired, so it arrives only through setStoreFileStepName from configuration; if never
     * set, export builders receive null. Only the export path reads it.
     */
    private String storeFileStepName;
    private MemoryCheckProcessor memoryCheckProcessor;
    private ConfigPropertiesService configPropertiesService;
    private IEPGMetadataManager metadataManager;
    private JobRetryHandler jobRetryHandler;
    private ExportEndpointBuilder exportEndpointBuilder;
    private EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor;
    private InsidePluginProcessor insidePluginProcessor;
    private DistributionProcessor distributionProcessor;
    
    /**
     * Null until setApplicationContext runs; the ingest path dereferences it for every job.
     */
    private ApplicationContextWrapper contextWrapper;

    public RouteBuilder createTaskJobRoute(IJob job) {
        // Only INGEST selects the ingest builder; any other task type falls to the export builder.
        // A job without a task or type fails here with a NullPointerException.
        switch(job.getTask().getType()){
        case INGEST:
            return createIngestRouteBuilder(job);
        default:
            return createExportRouteBuilder(job);
        }
    }
    private FileRetrivingJobRouteBuilder createIngestRouteBuilder(IJob job){
        
        // The ingest policy comes from the Spring context by bean name, so the container can
        // inject its autowired collaborators; the following setters then replace the logger and
        // executor with this factory's instances and bind the job.
        IngestJobRoutePolicy routePolicy = contextWrapper.getBean("ingestJobRoutePolicy", IngestJobRoutePolicy.class);
        routePolicy.setApplicationLogger(alarmActivityLogManager);
        routePolicy.setJobExecutor(jobExecutor);
        // The cast requires the IJob to be a Job; any other implementation throws
        // ClassCastException before a builder is created.
        routePolicy.setJob((Job)job);

        FileRetrivingJobRouteBuilder builder =new FileRetrivingJobRouteBuilder();
        builder.setJob(job);
        builder.setTaskRoutePolicy(routePolicy);
        builder.setCamelLogHandler(camelLogHandler);
        builder.setMemoryCheckProcessor(memoryCheckProcessor);
        builder.setConfigPropertiesService(configPropertiesService);
        // These three processors are looked up from the context on each call, while the other
        // collaborators passed to the builder are the shared fields of this factory.
        builder.setMultiFileDownloadProcessor(contextWrapper.getBean(MultiFileDownloadProcessor.class));
        builder.setIngestedFileBackupProcessor(contextWrapper.getBean(IngestedFileBackupProcessor.class));
        builder.setIngestionAnalyseMissingDataProcessor(contextWrapper.getBean(IngestionAnalyseMissingDataProcessor.class));
        builder.setJobRetryHandler(jobRetryHandler);
        builder.setEpgSourceFileDeleteProcessor(epgSourceFileDeleteProcessor);
        // Gives the builder the wrapper so it can resolve further beans on its own.
        builder.setBeanContext(contextWrapper);
        return builder;
    }
    
    private BaseRouteBuilder createExportRouteBuilder(IJob job){
        // The export policy is created with new rather than taken from the context, so the
        // container injects nothing into it; the logger and executor it needs are set explicitly,
        // and the Job cast has the same requirement as on the ingest path.
        ExportJobRoutePolicy routePolicy = new ExportJobRoutePolicy();
        routePolicy.setJob((Job)job);
        routePolicy.setApplicationLogger(alarmActivityLogManager);
        routePolicy.setJobExecutor(jobExecutor);
        
        ExportJobRouteBuilder builder = new ExportJobRouteBuilder();
        builder.setJob(job);
        builder.setExportJobRoutePolicy(routePolicy);
        builder.setCamelLogHandler(camelLogHandler);
        // The export path is the only user of the configured store-file step name.
        builder.setStoreFileStepName(storeFileStepName);
        builder.setMetadataManager(metadataManager);
        
        builder.setMemoryCheckProcessor(memoryCheckProcessor);
        builder.setInsidePluginProcessor(insidePluginProcessor);
        builder.setDistributionProcessor(distributionProcessor);
        
        builder.setEndpointBuilder(exportEndpointBuilder);
        
        // Both route kinds share the same retry handler, the one selected by the jobRetryHandler
        // qualifier.
        builder.setJobRetryHandler(jobRetryHandler);
        return builder;
    }
    public IAlarmActivityLogManager getAlarmActivityLogManager() {
        return alarmActivityLogManager;
    }
    public void setStoreFileStepName(String storeFileStepName) {
        this.storeFileStepName = storeFileStepName;
    }
    /**
     * @param alarmActivityLogManager the alarmActivityLogManager to set
     */
    @Autowired
    public void setAlarmActivityLogManager(IAlarmActivityLogManager alarmActivityLogManager) {
        this.alarmActivityLogManager = alarmActivityLogManager;
    }

    /**
     * @param jobExecutor the jobExecutor to set
     */
    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    /**
     * @param camelLogHandler the camelLogHandler to set
     */
    
    @Autowired
    @Required
    public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
        this.camelLogHandler = camelLogHandler;
    }
    @Autowired
    public void setMemoryCheckProcessor(
            MemoryCheckProcessor memoryCheckProcessor) {
        this.memoryCheckProcessor = memoryCheckProcessor;
    }
    @Autowired
    public void setConfigPropertiesService(
            ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    /**
     * Spring calls this for ApplicationContextAware beans after creating them; each call replaces
     * the wrapper with a new one around the given context.
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        contextWrapper = new ApplicationContextWrapper(applicationContext);
    }
    /**
     * @param exportEndpointBuilder the exportEndpointBuilder to set
     */
    @Autowired
    @Required
    public void setExportEndpointBuilder(ExportEndpointBuilder exportEndpointBuilder) {
        this.exportEndpointBuilder = exportEndpointBuilder;
    }

    /**
     * @param jobRetryHandler the jobRetryHandler to set
     */
    @Autowired
    @Required
    @Qualifier("jobRetryHandler")
    public void setJobRetryHandler(JobRetryHandler jobRetryHandler) {
        this.jobRetryHandler = jobRetryHandler;
    }
    
    @Autowired
    @Required
    public void setMetadataManager(IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    /**
     * @param epgSourceFileDeleteProcessor the epgSourceFileDeleteProcessor to set
     */
    @Autowired
    @Required
    public void setEpgSourceFileDeleteProcessor(
            EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor) {
        this.epgSourceFileDeleteProcessor = epgSourceFileDeleteProcessor;
    }
    /**
     * @param distributionProcessor the distributionProcessor to set
     */
    @Autowired
    @Required
    public void setDistributionProcessor(DistributionProcessor distributionProcessor) {
        this.distributionProcessor = distributionProcessor;
    }

    /**
     * @return the insidePluginProcessor
     */
    public InsidePluginProcessor getInsidePluginProcessor() {
        return insidePluginProcessor;
    }

    /**
     * @param insidePluginProcessor the insidePluginProcessor to set
     */
    @Autowired
    @Required
    public void setInsidePluginProcessor(
            InsidePluginProcessor insidePluginProcessor) {
        this.insidePluginProcessor = insidePluginProcessor;
    }

}
