/*
 * Builds the one-shot Camel route that runs an ingest job for the builder's task and then feeds
 * the ingest route. When the timer fires, the message is memory-checked and given task headers.
 * For a regular endpoint it then goes through missing-data analysis, file download, backup,
 * work-folder deletion and source-file deletion, in that order. Every exchange, regular or not,
 * finally goes to direct:ftpToDatabase. The context wrapper, job and processors must be set before
 * buildRoute runs, because it reads them while building.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.processor.EpgSourceFileDeleteProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.FolderDeleter;
import com.ericsson.cms.epgmgmt.camel.processor.IngestTaskHeaderProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestedFileBackupProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestionAnalyseMissingDataProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MultiFileDownloadProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestJobRoutePolicy;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.ApplicationContextWrapper;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.net.URISyntaxException;

import org.apache.camel.Exchange;
import org.apache.camel.Predicate;

/**
 * FileRetrivingJobRouteBuilder
 */
public class FileRetrivingJobRouteBuilder extends BaseRouteBuilder {

	/**
	 * Attached to the route through routePolicy() when buildRoute runs; it is set through
	 * setTaskRoutePolicy.
	 */
	private IngestJobRoutePolicy routePolicy;

	private MemoryCheckProcessor memoryCheckProcessor;

	private ConfigPropertiesService configPropertiesService;

	private MultiFileDownloadProcessor multiFileDownloadProcessor;

	private IngestedFileBackupProcessor ingestedFileBackupProcessor;

	private IngestionAnalyseMissingDataProcessor ingestionAnalyseMissingDataProcessor;

	private EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor;
	private ApplicationContextWrapper contextWrapper;

	@Override
	public void buildRoute() throws URISyntaxException {

		Task task = getJob().getTask();

		// The work folder is resolved once, at build time, and is passed to the FolderDeleter step
		// that follows the backup step.
		String ingestWorkFolder = configPropertiesService.getWorkFolderForIngestTask(task);

		// Endpoints that are not regular skip the whole file retrieval branch and go straight to
		// the ingest route with only the memory check and task headers applied.
		from(getTimerUrl())
				.routePolicy(routePolicy)
				.routeId(RouteBuilderUtils.getRouteId(task))
				.process(memoryCheckProcessor)
				.process(createIngestTaskHeaderProcessor(task))
				.choice()
					.when(new IsRegularEndpoint())
						.process(ingestionAnalyseMissingDataProcessor)
						.process(multiFileDownloadProcessor) 		/* Download EPG files described by EPG Metadata */
						.process(ingestedFileBackupProcessor) 		/* Backup ingested EPG files */
						.process(new FolderDeleter(ingestWorkFolder))
						.process(epgSourceFileDeleteProcessor)
				.end()
				.to("direct:ftpToDatabase")
				;
	}

	/**
	 * Create an ingest task header processor for this task, autowired by the application context.
	 */
	private IngestTaskHeaderProcessor createIngestTaskHeaderProcessor(Task task) {
		// Each build creates a new processor that carries this task. autowireBean then fills its
		// injected fields from the application context, so setBeanContext must be called before
		// buildRoute.
		IngestTaskHeaderProcessor ingestTaskHeaderProcessor = new IngestTaskHeaderProcessor(task);
		contextWrapper.autowireBean(ingestTaskHeaderProcessor);
		return ingestTaskHeaderProcessor;
	}

	/**
	 * @return the taskRoutePolicy
	 */
	public IngestJobRoutePolicy getTaskRoutePolicy() {
		return routePolicy;
	}

	/**
	 * @param ingestRoutePolicy
	 *            the taskRoutePolicy to set
	 */
	public void setTaskRoutePolicy(IngestJobRoutePolicy ingestRoutePolicy) {
		this.routePolicy = ingestRoutePolicy;
	}

	/**
	 * @param memoryCheckProcessor the memoryCheckProcessor to set
	 */
	public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
		this.memoryCheckProcessor = memoryCheckProcessor;
	}

	/**
	 * @param configPropertiesService
	 *            the configPropertiesService to set
	 */
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

	/**
	 * @param multiFileDownloadProcessor
	 * 				the multiFileDownloadProcessor to set
	 */
	public void setMultiFileDownloadProcessor(MultiFileDownloadProcessor multiFileDownloadProcessor) {
		this.multiFileDownloadProcessor = multiFileDownloadProcessor;
	}

	/**
	 * @param ingestedFileBackupProcessor
	 * 				the ingestedFileBackupProcessor to set
	 */
	public void setIngestedFileBackupProcessor(IngestedFileBackupProcessor ingestedFileBackupProcessor) {
		this.ingestedFileBackupProcessor = ingestedFileBackupProcessor;
	}

	/**
	 * @param ingestionAnalyseMissingDataProcessor
	 * 				the ingestionAnalyseMissingDataProcessor to set
	 */
	public void setIngestionAnalyseMissingDataProcessor(
			IngestionAnalyseMissingDataProcessor ingestionAnalyseMissingDataProcessor) {
		this.ingestionAnalyseMissingDataProcessor = ingestionAnalyseMissingDataProcessor;
	}

	/**
	 * Inner, non-static predicate that reads the endpoint from the builder's own job on each
	 * evaluation rather than from the exchange. IsInsidePluginReceiver, by contrast, takes the job
	 * from an exchange property.
	 */
	private final class IsRegularEndpoint implements Predicate {
		@Override
		public boolean matches(Exchange exchange) {
			/* get current task */
			IJob ijob = getJob();
			Task task = ijob.getTask();
			/*
			 * the file retrieving steps only apply to regular endpoints.
			 */
			return task.getEndpoint().isRegularEndpoint();
		}
	}

	/**
	 * @param epgSourceFileDeleteProcessor the epgSourceFileDeleteProcessor to set
	 */
	public void setEpgSourceFileDeleteProcessor(EpgSourceFileDeleteProcessor epgSourceFileDeleteProcessor) {
		this.epgSourceFileDeleteProcessor = epgSourceFileDeleteProcessor;
	}

	/**
	 * @return the epgSourceFileDeleteProcessor
	 */
	public EpgSourceFileDeleteProcessor getEpgSourceFileDeleteProcessor() {
		return epgSourceFileDeleteProcessor;
	}

	/**
	 * Supplies the wrapper that createIngestTaskHeaderProcessor uses to autowire each header
	 * processor.
	 */
	public void setBeanContext(ApplicationContextWrapper contextWrapper) {
		this.contextWrapper = contextWrapper;
	}

}
