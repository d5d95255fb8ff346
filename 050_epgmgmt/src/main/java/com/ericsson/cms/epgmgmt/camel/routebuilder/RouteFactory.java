/*
 * Creates a Camel RouteBuilder for each job, choosing an ingest, export or ingest-enhancement
 * builder and wiring it with a route policy that carries the job, the alarm/activity logger and
 * the job executor. The shared collaborators come in through the Spring setters below and are
 * passed by reference into every builder this factory makes. The ingest and enhancement policies,
 * and some ingest processors, are fetched from the application context on every call. Because of
 * that, setApplicationContext must have run before any create method is used. The export policy is
 * built with new and filled by hand instead.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.endpoint.ExportEndpointBuilder;
import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.handler.JobRetryHandler;
import com.ericsson.cms.epgmgmt.camel.processor.DistributionProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.EnhancementConditionsProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.EpgSourceFileDeleteProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.ImageUploadProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestedFileBackupProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestionAnalyseMissingDataProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.InsidePluginProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MetadataEnhancementProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MultiFileDownloadProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.ExportJobRoutePolicy;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestEnhancementJobRoutePolicy;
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

public class RouteFactory implements ApplicationContextAware {

    private IAlarmActivityLogManager alarmActivityLogManager;

    private ITaskJobExecutor jobExecutor;

    private CamelLogHandler camelLogHandler;

    /**
     * Not autowired, so it stays null unless set explicitly through setStoreFileStepName. It is
     * passed only to the export builder.
     */
    private String storeFileStepName;

    private MemoryCheckProcessor memoryCheckProcessor;

    private ConfigPropertiesService configPropertiesService;

    private IEPGMetadataManager metadataManager;

    private JobRetryHandler jobRetryHandler;

    private ExportEndpointBuilder exportEndpointBuilder;

    private EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor;

    private InsidePluginProcessor insidePluginProcessor;

    private ImageUploadProcessor imageUploadProcessor;

    private DistributionProcessor distributionProcessor;

    /**
     * Assigned only in setApplicationContext; the ingest and enhancement create methods
     * dereference it, so calling them before Spring sets the context throws a
     * NullPointerException.
     */
    private ApplicationContextWrapper contextWrapper;

    private MetadataEnhancementProcessor metadataEnhancementProcessor;

    private EnhancementConditionsProcessor enhancementConditionsProcessor;

    public RouteBuilder createTaskJobRoute(final IJob job) {

        // Only INGEST gets an ingest builder; every other task type falls through to the export
        // builder. A null task or a null type makes the switch throw a NullPointerException.
        switch (job.getTask().getType()) {
            case INGEST:
                return createIngestRouteBuilder(job);
            default:
                return createExportRouteBuilder(job);
        }
    }
    
    /**
     * Always builds an ingest-enhancement route; the task type is not checked here.
     */
    public RouteBuilder createEnhanceTaskJobRoute(final IJob job) {
        return createIngestEnhancementJobRouteBuilder(job);
    }

    private FileRetrivingJobRouteBuilder createIngestRouteBuilder(final IJob job) {
        // The policy is looked up by bean name and type on each call, then the logger, executor
        // and current job are set on that returned object before it is handed to the builder.
        final IngestJobRoutePolicy routePolicy = this.contextWrapper.getBean("ingestJobRoutePolicy", IngestJobRoutePolicy.class);
        routePolicy.setApplicationLogger(this.alarmActivityLogManager);
        routePolicy.setJobExecutor(this.jobExecutor);
        // The cast requires the IJob passed in to be a Job instance; any other implementation
        // fails here with a ClassCastException.
        routePolicy.setJob((Job) job);


        final FileRetrivingJobRouteBuilder builder = new FileRetrivingJobRouteBuilder();
        builder.setJob(job);
        builder.setTaskRoutePolicy(routePolicy);
        builder.setCamelLogHandler(this.camelLogHandler);
        builder.setMemoryCheckProcessor(this.memoryCheckProcessor);
        builder.setConfigPropertiesService(this.configPropertiesService);
        // The download processor is looked up by type alone, while the backup processor on the
        // next call is looked up by bean name and type.
        builder.setMultiFileDownloadProcessor(this.contextWrapper.getBean(MultiFileDownloadProcessor.class));
        builder.setIngestedFileBackupProcessor(
                this.contextWrapper.getBean("ingestedFileBackupProcessor", IngestedFileBackupProcessor.class));
        builder.setIngestionAnalyseMissingDataProcessor(
                this.contextWrapper.getBean(IngestionAnalyseMissingDataProcessor.class));
        builder.setJobRetryHandler(this.jobRetryHandler);
        builder.setEpgSourceFileDeleteProcessor(this.epgSourceFileDeleteProcessor);
        // The ingest builder receives the context wrapper itself, so it can resolve further beans;
        // the export builder below is not given it.
        builder.setBeanContext(this.contextWrapper);
        return builder;
    }
    
    private IngestEnhancementJobRouteBuilder createIngestEnhancementJobRouteBuilder(final IJob job) {
        
        // Follows the same pattern as the ingest path but fetches the bean named
        // "ingestEnhancementJobRoutePolicy"; the job must again be a Job instance for the cast to
        // succeed.
        final IngestEnhancementJobRoutePolicy routePolicy = this.contextWrapper.getBean("ingestEnhancementJobRoutePolicy", IngestEnhancementJobRoutePolicy.class);
        routePolicy.setApplicationLogger(this.alarmActivityLogManager);
        routePolicy.setJobExecutor(this.jobExecutor);
        routePolicy.setJob((Job) job);

        // Unlike the ingest builder, this one gets the enhancement-conditions and
        // metadata-enhancement processors and no download, backup, missing-data or
        // source-file-delete processors.
        final IngestEnhancementJobRouteBuilder builder = new IngestEnhancementJobRouteBuilder();
        builder.setJob(job);
        builder.setTaskRoutePolicy(routePolicy);
        builder.setCamelLogHandler(this.camelLogHandler);
        builder.setMemoryCheckProcessor(this.memoryCheckProcessor);
        builder.setEnhancementConditionsProcessor(this.enhancementConditionsProcessor);
        builder.setMetadataEnhancemenProcessor(this.metadataEnhancementProcessor);
        builder.setJobRetryHandler(this.jobRetryHandler);
        builder.setBeanContext(this.contextWrapper);
        return builder;
    }
    
    private BaseRouteBuilder createExportRouteBuilder(final IJob job) {
        // Created with new rather than taken from the context, so the job, logger and executor set
        // on the next three lines are all it receives.
        final ExportJobRoutePolicy exportJobRoutePolicy = new ExportJobRoutePolicy();
        exportJobRoutePolicy.setJob((Job) job);
        exportJobRoutePolicy.setApplicationLogger(this.alarmActivityLogManager);
        exportJobRoutePolicy.setJobExecutor(this.jobExecutor);

        final ExportJobRouteBuilder builder = new ExportJobRouteBuilder();
        builder.setJob(job);
        builder.setExportJobRoutePolicy(exportJobRoutePolicy);
        builder.setCamelLogHandler(this.camelLogHandler);
        // The only place the step name is used; if it was never configured, the export builder
        // gets null.
        builder.setStoreFileStepName(this.storeFileStepName);
        // The metadata manager, plugin, image-upload and distribution processors and the endpoint
        // builder go to the export route only.
        builder.setMetadataManager(this.metadataManager);
        builder.setMemoryCheckProcessor(this.memoryCheckProcessor);
        builder.setInsidePluginProcessor(this.insidePluginProcessor);
        builder.setImageUploadProcessor(this.imageUploadProcessor);
        builder.setDistributionProcessor(this.distributionProcessor);
        builder.setEndpointBuilder(this.exportEndpointBuilder);
        builder.setJobRetryHandler(this.jobRetryHandler);

        return builder;
    }

    public IAlarmActivityLogManager getAlarmActivityLogManager() {
        return this.alarmActivityLogManager;
    }

    public void setStoreFileStepName(final String storeFileStepName) {
        this.storeFileStepName = storeFileStepName;
    }

    @Autowired
    public void setAlarmActivityLogManager(final IAlarmActivityLogManager alarmActivityLogManager) {
        this.alarmActivityLogManager = alarmActivityLogManager;
    }

    @Autowired
    public void setJobExecutor(final ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    @Autowired
    @Required
    public void setCamelLogHandler(final CamelLogHandler camelLogHandler) {
        this.camelLogHandler = camelLogHandler;
    }

    @Autowired
    public void setMemoryCheckProcessor(final MemoryCheckProcessor memoryCheckProcessor) {
        this.memoryCheckProcessor = memoryCheckProcessor;
    }

    @Autowired
    public void setConfigPropertiesService(final ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.contextWrapper = new ApplicationContextWrapper(applicationContext);
    }

    @Autowired
    @Required
    public void setExportEndpointBuilder(final ExportEndpointBuilder exportEndpointBuilder) {
        this.exportEndpointBuilder = exportEndpointBuilder;
    }

    @Autowired
    @Required
    @Qualifier("jobRetryHandler")
    public void setJobRetryHandler(final JobRetryHandler jobRetryHandler) {
        this.jobRetryHandler = jobRetryHandler;
    }

    @Autowired
    @Required
    public void setMetadataManager(final IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    @Autowired
    @Required
    public void setEpgSourceFileDeleteProcessor(final EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor) {
        this.epgSourceFileDeleteProcessor = epgSourceFileDeleteProcessor;
    }

    @Autowired
    @Required
    public void setDistributionProcessor(final DistributionProcessor distributionProcessor) {
        this.distributionProcessor = distributionProcessor;
    }


    public InsidePluginProcessor getInsidePluginProcessor() {
        return this.insidePluginProcessor;
    }

    @Autowired
    @Required
    public void setInsidePluginProcessor(final InsidePluginProcessor insidePluginProcessor) {
        this.insidePluginProcessor = insidePluginProcessor;
    }

    @Autowired
    @Required
    public void setImageUploadProcessor(ImageUploadProcessor imageUploadProcessor) {
        this.imageUploadProcessor = imageUploadProcessor;
    }

    @Autowired
    @Required
    public void setMetadataEnhancementProcessor(MetadataEnhancementProcessor metadataEnhancementProcessor) {
        this.metadataEnhancementProcessor = metadataEnhancementProcessor;
    }

    @Autowired
    @Required
    public void setEnhancementConditionsProcessor(EnhancementConditionsProcessor enhancementConditionsProcessor) {
        this.enhancementConditionsProcessor = enhancementConditionsProcessor;
    }
    
}
