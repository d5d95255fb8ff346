/*
 * Creates a fresh Camel route builder for each scheduled job, choosing an ingest or export builder
 * from the task type. Shared collaborators are injected into the factory once through Spring
 * setters and copied onto every builder it makes. The ingest route policy and three ingest
 * processors are instead looked up from the application context on each call, through a wrapper
 * created in setApplicationContext. Each builder gets a route policy bound to its job, the alarm
 * logger and the job executor. The ingest path depends on the wrapper, so Spring must have called
 * setApplicationContext before an ingest builder is requested.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.endpoint.ExportEndpointBuilder;
import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.handler.JobRetryHandler;
import com.ericsson.cms.epgmgmt.camel.processor.DistributionProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.EpgSourceFileDeleteProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.ImageUploadProcessor;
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

public class RouteFactory implements ApplicationContextAware {
  private IAlarmActivityLogManager alarmActivityLogManager;
  private ITaskJobExecutor jobExecutor;
  private CamelLogHandler camelLogHandler;
  /**
   * Not autowired, so it must be set through setStoreFileStepName. It is passed to every export
   * builder as the name of the step that brackets delivery.
   */
  private String storeFileStepName;
  private MemoryCheckProcessor memoryCheckProcessor;
  private ConfigPropertiesService configPropertiesService;
  private IEPGMetadataManager metadataManager;
  private JobRetryHandler jobRetryHandler;
  private ExportEndpointBuilder exportEndpointBuilder;
  private ImageUploadProcessor imageUploadProcessor;
  private EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor;
  private InsidePluginProcessor insidePluginProcessor;
  private DistributionProcessor distributionProcessor;
  /**
   * Created in setApplicationContext and used only by the ingest path, both for bean lookups and
   * as the builder's bean context.
   */
  private ApplicationContextWrapper contextWrapper;

  /**
   * This method returns a new route builder. The method
   * creates proper route builder depending on job's type passed as parameter.
   *
   * @param job the job to build the route for
   * @return RouteBuilder
   */
  public RouteBuilder createTaskJobRoute(IJob job) {
    // Only INGEST gets the ingest builder; every other task type falls to default and gets an
    // export builder. A null task or null type throws before any builder is made.
    switch (job.getTask().getType()) {
    case INGEST: {
      return createIngestRouteBuilder(job);
    }
    default: {
      return createExportRouteBuilder(job);
    }
    }
  }

  private FileRetrivingJobRouteBuilder createIngestRouteBuilder(IJob job) {
    // Unlike the export policy, the ingest policy comes from the Spring context by bean name, and
    // it is then bound to this job. The cast requires the job to be a Job instance, otherwise a
    // ClassCastException is thrown.
    IngestJobRoutePolicy routePolicy = contextWrapper.getBean("ingestJobRoutePolicy", IngestJobRoutePolicy.class);
    routePolicy.setApplicationLogger(alarmActivityLogManager);
    routePolicy.setJobExecutor(jobExecutor);
    routePolicy.setJob((Job) job);

    FileRetrivingJobRouteBuilder routeBuilder = new FileRetrivingJobRouteBuilder();
    routeBuilder.setJob(job);
    routeBuilder.setTaskRoutePolicy(routePolicy);
    routeBuilder.setCamelLogHandler(camelLogHandler);
    routeBuilder.setMemoryCheckProcessor(memoryCheckProcessor);
    routeBuilder.setConfigPropertiesService(configPropertiesService);
    // These three processors are fetched from the context on every call rather than held in
    // fields, so each builder gets whatever instance the bean's scope yields.
    routeBuilder.setMultiFileDownloadProcessor(contextWrapper.getBean(MultiFileDownloadProcessor.class));
    routeBuilder.setIngestedFileBackupProcessor(contextWrapper.getBean(IngestedFileBackupProcessor.class));
    routeBuilder.setIngestionAnalyseMissingDataProcessor(contextWrapper.getBean(IngestionAnalyseMissingDataProcessor.class));
    routeBuilder.setJobRetryHandler(jobRetryHandler);
    routeBuilder.setEpgSourceFileDeleteProcessor(epgSourceFileDeleteProcessor);
    routeBuilder.setBeanContext(contextWrapper);
    return routeBuilder;
  }

  private BaseRouteBuilder createExportRouteBuilder(IJob job) {
    
    // Each export route gets its own policy instance bound to its job; the same Job cast rule
    // applies.
    ExportJobRoutePolicy routePolicy = new ExportJobRoutePolicy();
    routePolicy.setJob((Job) job);
    routePolicy.setApplicationLogger(alarmActivityLogManager);
    routePolicy.setJobExecutor(jobExecutor);
    
    // Unlike the ingest builder, the export builder also receives the endpoint builder, metadata
    // manager and step name, and gets no bean context.
    ExportJobRouteBuilder routeBuilder = new ExportJobRouteBuilder();
    routeBuilder.setJob(job);
    routeBuilder.setExportJobRoutePolicy(routePolicy);
    routeBuilder.setCamelLogHandler(camelLogHandler);
    routeBuilder.setStoreFileStepName(storeFileStepName);
    routeBuilder.setMetadataManager(metadataManager);
    routeBuilder.setMemoryCheckProcessor(memoryCheckProcessor);
    routeBuilder.setImageUploadProcessor(imageUploadProcessor);
    routeBuilder.setInsidePluginProcessor(insidePluginProcessor);
    routeBuilder.setDistributionProcessor(distributionProcessor);
    routeBuilder.setEndpointBuilder(exportEndpointBuilder);
    routeBuilder.setJobRetryHandler(jobRetryHandler);
    
    return routeBuilder;
  }

  public IAlarmActivityLogManager getAlarmActivityLogManager() {
    return alarmActivityLogManager;
  }

  public void setStoreFileStepName(String storeFileStepName) {
    this.storeFileStepName = storeFileStepName;
  }

  /**
   * The alarm logger and the job executor go only to each job's route policy, not to the builders.
   */
  @Autowired
  public void setAlarmActivityLogManager(
      IAlarmActivityLogManager alarmActivityLogManager) {
    this.alarmActivityLogManager = alarmActivityLogManager;
  }

  @Autowired
  public void setJobExecutor(ITaskJobExecutor jobExecutor) {
    this.jobExecutor = jobExecutor;
  }

  @Autowired
  @Required
  public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
    this.camelLogHandler = camelLogHandler;
  }
  
  @Autowired
  @Required
  public void setImageUploadProcessor(ImageUploadProcessor imageUploadProcessor) {
    this.imageUploadProcessor = imageUploadProcessor;
  }

  @Autowired
  public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
    this.memoryCheckProcessor = memoryCheckProcessor;
  }

  @Autowired
  public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
    this.configPropertiesService = configPropertiesService;
  }

  /**
   * Spring calls this for ApplicationContextAware beans; the wrapped context serves the later
   * getBean lookups in the ingest path.
   */
  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    contextWrapper = new ApplicationContextWrapper(applicationContext);
  }
  
  @Autowired
  @Required
  public void setExportEndpointBuilder(ExportEndpointBuilder exportEndpointBuilder) {
    this.exportEndpointBuilder = exportEndpointBuilder;
  }
  
  /**
   * Qualified so the bean named jobRetryHandler is chosen; this one handler instance is given to
   * every ingest and export builder.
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
  
  @Autowired
  @Required
  public void setEpgSourceFileDeleteProcessor(EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor) {
    this.epgSourceFileDeleteProcessor = epgSourceFileDeleteProcessor;
  }

  @Autowired
  @Required
  public void setDistributionProcessor(DistributionProcessor distributionProcessor) {
    this.distributionProcessor = distributionProcessor;
  }

  public InsidePluginProcessor getInsidePluginProcessor() {
    return insidePluginProcessor;
  }

  @Autowired
  @Required
  public void setInsidePluginProcessor(InsidePluginProcessor insidePluginProcessor) {
    this.insidePluginProcessor = insidePluginProcessor;
  }
}
