/*
 * Makes a Camel RouteBuilder for a job, picking the builder from the task type. Ingest tasks get a
 * file-retrieving route builder, any other type gets an export route builder, and
 * createEnhanceTaskJobRoute always gives an ingest-enhancement builder. Each call creates a new
 * builder and hands it this factory's shared injected collaborators. Some processors and route
 * policies are instead fetched from the Spring context on each call. The context wrapper is only
 * created when Spring calls setApplicationContext, so the factory methods need the application
 * context set first.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.endpoint.ExportEndpointBuilder;
import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.handler.JobRetryHandler;
import com.ericsson.cms.epgmgmt.camel.processor.DistributionProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.EnhancementConditionsProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.EpgSourceFileDeleteProcessor;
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

/**
 * Spring injects most collaborators through the annotated setters; storeFileStepName has no
 * injection annotation and is set by configuration or stays null.
 */
public class RouteFactory implements ApplicationContextAware  {

	private IAlarmActivityLogManager alarmActivityLogManager;

	private ITaskJobExecutor jobExecutor;

	private CamelLogHandler camelLogHandler;

	/**
	 * Given only to export route builders.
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
	 * Created in setApplicationContext rather than injected. The ingest and enhancement builders
	 * use it for bean lookups and get it passed on.
	 */
	private ApplicationContextWrapper contextWrapper;

	private MetadataEnhancementProcessor metadataEnhancementProcessor;

	/**
	 * Used only by the enhancement route builder.
	 */
	private EnhancementConditionsProcessor enhancementConditionsProcessor;

	/**
	 * 1. determine task type
	 * 2. build route accordingly
	 *
	 *
	 * @param job
	 * @return
	 */
	public RouteBuilder createTaskJobRoute(IJob job) {
		 // Only INGEST selects the ingest builder; every other task type falls through to the
		 // export builder.
		 switch (job.getTask().getType()) {
		 case INGEST:
			 return createIngestRouteBuilder(job);
		 default:
			 return createExportRouteBuilder(job);
		 }
	}

	/**
	 * The task type is not checked here; every job gets an enhancement route.
	 */
	public RouteBuilder createEnhanceTaskJobRoute(IJob job) {
		return createIngestEnhancementJobRouteBuilder(job);
	}

	private FileRetrivingJobRouteBuilder createIngestRouteBuilder(IJob job) {
		// The policy is looked up by bean name and then given this job. The (Job) cast throws
		// ClassCastException if the IJob is some other implementation.
		IngestJobRoutePolicy taskRoutePolicy = contextWrapper.getBean("ingestJobRoutePolicy", IngestJobRoutePolicy.class);
		taskRoutePolicy.setApplicationLogger(alarmActivityLogManager);
		taskRoutePolicy.setJobExecutor(jobExecutor);
		taskRoutePolicy.setJob((Job) job);

		// The setters below must all be called before Camel calls configure, because
		// BaseRouteBuilder and the subclass use these fields there.
		FileRetrivingJobRouteBuilder routeBuilder = new FileRetrivingJobRouteBuilder();
		routeBuilder.setJob(job);
		routeBuilder.setTaskRoutePolicy(taskRoutePolicy);
		routeBuilder.setCamelLogHandler(camelLogHandler);
		routeBuilder.setMemoryCheckProcessor(memoryCheckProcessor);
		routeBuilder.setConfigPropertiesService(configPropertiesService);
		// These three processors are fetched from the context on each call, unlike the injected
		// fields shared across builders.
		routeBuilder.setMultiFileDownloadProcessor(contextWrapper.getBean(MultiFileDownloadProcessor.class));
		routeBuilder.setIngestedFileBackupProcessor(contextWrapper.getBean(IngestedFileBackupProcessor.class));
		routeBuilder.setIngestionAnalyseMissingDataProcessor(contextWrapper.getBean(IngestionAnalyseMissingDataProcessor.class));
		routeBuilder.setJobRetryHandler(jobRetryHandler);
		routeBuilder.setEpgSourceFileDeleteProcessor(epgSourceFileDeleteProcessor);
		// The builder needs the context wrapper while it builds its route, not only this factory.
		routeBuilder.setBeanContext(contextWrapper);

		return routeBuilder;
	}

	private IngestEnhancementJobRouteBuilder createIngestEnhancementJobRouteBuilder(IJob job) {
		// As in the ingest case, the policy comes from the context by name, and the job is cast to
		// Job.
		IngestEnhancementJobRoutePolicy routePolicy = contextWrapper.getBean("ingestEnhancementJobRoutePolicy", IngestEnhancementJobRoutePolicy.class);
		routePolicy.setApplicationLogger(alarmActivityLogManager);
		routePolicy.setJobExecutor(jobExecutor);
		routePolicy.setJob((Job) job);

		// No endpoint builder is set here, so getEndpointBuilder on this builder returns null.
		IngestEnhancementJobRouteBuilder routeBuilder = new IngestEnhancementJobRouteBuilder();
		routeBuilder.setJob(job);
		routeBuilder.setTaskRoutePolicy(routePolicy);
		routeBuilder.setCamelLogHandler(camelLogHandler);
		routeBuilder.setMemoryCheckProcessor(memoryCheckProcessor);
		routeBuilder.setEnhancementConditionsProcessor(enhancementConditionsProcessor);
		routeBuilder.setMetadataEnhancemenProcessor(metadataEnhancementProcessor);
		routeBuilder.setJobRetryHandler(jobRetryHandler);
		routeBuilder.setBeanContext(contextWrapper);

		return routeBuilder;
	}

	private BaseRouteBuilder createExportRouteBuilder(IJob job) {

		// Unlike the ingest policies, this one is made with new, so only the three setters below
		// configure it; Spring injects nothing into it.
		ExportJobRoutePolicy exportJobRoutePolicy = new ExportJobRoutePolicy();
		exportJobRoutePolicy.setJob((Job) job);
		exportJobRoutePolicy.setApplicationLogger(alarmActivityLogManager);
		exportJobRoutePolicy.setJobExecutor(jobExecutor);

		ExportJobRouteBuilder exportJobRouteBuilder = new ExportJobRouteBuilder();
		exportJobRouteBuilder.setJob(job);
		exportJobRouteBuilder.setExportJobRoutePolicy(exportJobRoutePolicy);
		exportJobRouteBuilder.setCamelLogHandler(camelLogHandler);
		exportJobRouteBuilder.setStoreFileStepName(storeFileStepName);
		exportJobRouteBuilder.setMetadataManager(metadataManager);
		exportJobRouteBuilder.setMemoryCheckProcessor(memoryCheckProcessor);
		exportJobRouteBuilder.setInsidePluginProcessor(insidePluginProcessor);
		exportJobRouteBuilder.setDistributionProcessor(distributionProcessor);
		// Only export builders receive an endpoint builder, and they get no context wrapper.
		exportJobRouteBuilder.setEndpointBuilder(exportEndpointBuilder);
		exportJobRouteBuilder.setJobRetryHandler(jobRetryHandler);

		return exportJobRouteBuilder;
	}

	public IAlarmActivityLogManager getAlarmActivityLogManager() {
		return alarmActivityLogManager;
	}

	public void setStoreFileStepName(String storeFileStepName) {
		this.storeFileStepName = storeFileStepName;
	}

	@Autowired
	public void setAlarmActivityLogManager(IAlarmActivityLogManager alarmActivityLogManager) {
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
	public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
		this.memoryCheckProcessor = memoryCheckProcessor;
	}

	/**
	 * This method is used to access ConfigPropertiesService instance
	 * @param configPropertiesService
	 */
	@Autowired
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

	/**
	 * Spring calls this during bean setup; until then contextWrapper is null and every create
	 * method would throw a NullPointerException.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		contextWrapper = new ApplicationContextWrapper(applicationContext);
	}

	/**
	 * This is a setter method to set ExportEndpointBuilder instance to use in ExportJobRouteBuilder
	 * @param exportEndpointBuilder
	 */
	@Autowired
	@Required
	public void setExportEndpointBuilder(ExportEndpointBuilder exportEndpointBuilder) {
		this.exportEndpointBuilder = exportEndpointBuilder;
	}

	/**
	 * This is setter method for jobRetryHandler
	 * @param jobRetryHandler
	 */
	@Autowired
	@Required
	@Qualifier("jobRetryHandler")
	public void setJobRetryHandler(JobRetryHandler jobRetryHandler) {
		this.jobRetryHandler = jobRetryHandler;
	}

	/**
	 * This is a setter method for metadataManager
	 * @param metadataManager
	 */
	@Autowired
	@Required
	public void setMetadataManager(IEPGMetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	/**
	 * This is a setter method for epgSourceFileDeleteProcessor
	 * @param epgSourceFileDeleteProcessor
	 */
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
