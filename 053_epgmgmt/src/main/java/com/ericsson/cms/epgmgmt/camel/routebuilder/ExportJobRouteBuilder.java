/*
 * Builds the one-shot Camel route that runs an export job for the builder's task. When the timer
 * fires, the route tags the message with route type, partner, task and ETV headers, checks memory,
 * and hands the message to the export route on direct:fromDatabase. After that route returns, it
 * marks the job as transferring. It then delivers the output either through the inside plugin or
 * through distribution, cleaning files in both branches, between stepStart and stepEnd calls for
 * the store-file step.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.processor.DistributionProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.FileCleaningProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.InsidePluginProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.ExportJobRoutePolicy;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Export job route builder
 */
public class ExportJobRouteBuilder extends BaseRouteBuilder {

	private ExportJobRoutePolicy routePolicy;

	private String storeFileStepName;

	private IEPGMetadataManager metadataManager;

	private MemoryCheckProcessor memoryCheckProcessor;

	private DistributionProcessor distributionProcessor;

	private InsidePluginProcessor insidePluginProcessor;

	@Override
	protected void buildRoute() throws URISyntaxException, IOException {
		Task task = getJob().getTask();

		EpgFormat format = metadataManager.getEpgFormat(task);
		// A task with no EPG format counts as ETV, which makes the export route skip its publisher
		// plugin step.
		boolean isETV = format == null ? true : format.isETV();

		String routeId = RouteBuilderUtils.getRouteId(task);
		// Header values are computed from the task when the route is built, not per exchange. The
		// branch predicate reads the job from the EXCHANGE_JOB_PROPERTY exchange property, so that
		// property must hold the job by the time the choice runs.
		from(getTimerUrl())
				.routePolicy(routePolicy)
				.routeId(routeId)
				.setHeader("ROUTE_TYPE", simple(RouteTypeEnum.PUBLISHER.toString(), RouteTypeEnum.class))
				.setHeader("PARTNER_ID", simple(Long.toString(task.getPartner().getId()), Long.class))
				.setHeader("TASK_ID", simple(Long.toString(task.getId()), Long.class))
				.setHeader("IS_ETV", simple(Boolean.toString(isETV), Boolean.class))
				.process(memoryCheckProcessor).to("direct:fromDatabase")
				.bean(getJob(), "setStatus(TRANSFER)")
				.bean(getJob(), "stepStart('" + storeFileStepName + "')")
				.choice()
					.when(new IsInsidePluginReceiver())
						.process(insidePluginProcessor)
						.process(new FileCleaningProcessor())
					.otherwise()
						.process(distributionProcessor)
						.process(new FileCleaningProcessor())
						.end()
				.end().bean(getJob(), "stepEnd('" + storeFileStepName + "')")
				;
	}

	/**
	 * @param exportJobRoutePolicy
	 *            the exportJobRoutePolicy to set
	 */
	public void setExportJobRoutePolicy(ExportJobRoutePolicy exportJobRoutePolicy) {
		this.routePolicy = exportJobRoutePolicy;
	}

	/**
	 * @param storeFileStepName
	 *            the storeFileStepName to set
	 */
	public void setStoreFileStepName(String storeFileStepName) {
		// The name is placed inside single quotes in the stepStart and stepEnd method expressions,
		// so it must not contain a quote character.
		this.storeFileStepName = storeFileStepName;
	}

	/**
	 * @param metadataManager
	 * 			the metadataManager to set
	 */
	public void setMetadataManager(IEPGMetadataManager metadataManager) {
		this.metadataManager = metadataManager;
	}

	/**
	 * @param memoryCheckProcessor the memoryCheckProcessor to set
	 */
	public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
		this.memoryCheckProcessor = memoryCheckProcessor;
	}

	/**
	 * @param distributionProcessor the distributionProcessor to set
	 */
	public void setDistributionProcessor(DistributionProcessor distributionProcessor) {
		this.distributionProcessor = distributionProcessor;
	}

	/**
	 * @param insidePluginProcessor
	 * 		the insidePluginProcessor to set
	 */
	public void setInsidePluginProcessor(InsidePluginProcessor insidePluginProcessor) {
		this.insidePluginProcessor = insidePluginProcessor;
	}

}
