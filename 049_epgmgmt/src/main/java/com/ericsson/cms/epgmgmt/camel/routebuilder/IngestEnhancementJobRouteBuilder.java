/*
 * Builds the route that enhances ingested metadata for one task. A one-shot timer named after the
 * task's type and id starts a single exchange. The exchange passes through a memory check, the
 * enhancement-conditions check, a per-task header processor and then the metadata enhancement
 * processor. The route policy watches the route, and its id comes from RouteBuilderUtils for the
 * task. All collaborators arrive through setters, and the context wrapper is needed while the
 * route is built.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.processor.EnhancementConditionsProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.IngestEnhancementTaskHeaderProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MetadataEnhancementProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.IngestEnhancementJobRoutePolicy;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.util.ApplicationContextWrapper;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.io.IOException;
import java.net.URISyntaxException;

public class IngestEnhancementJobRouteBuilder extends BaseRouteBuilder {

	/**
	 * Field, setter and getter keep this spelling; RouteFactory calls
	 * setMetadataEnhancemenProcessor by this name.
	 */
	private MetadataEnhancementProcessor metadataEnhancemenProcessor;
	private EnhancementConditionsProcessor enhancementConditionsProcessor;

	/**
	 * Exposed through getTaskRoutePolicy and setTaskRoutePolicy, not under the field's own name.
	 */
	private IngestEnhancementJobRoutePolicy routePolicy;
	private MemoryCheckProcessor memoryCheckProcessor;
	private ApplicationContextWrapper contextWrapper;

	@Override
	protected void buildRoute() throws URISyntaxException, IOException {
		Task task = getJob().getTask();

		// The processors run in the order listed; the memory and condition checks run before
		// headers are set and enhancement starts. A check that throws stops the exchange before
		// the later steps.
		from(getTimerByIdUrl()).routePolicy(routePolicy)
				.routeId(RouteBuilderUtils.getEnhanceRouteId(task))
				.process(memoryCheckProcessor)
				.process(enhancementConditionsProcessor)
				.process(createIngestTaskHeaderProcessor(task))
				.process(metadataEnhancemenProcessor)
				.end();
	}

	/**
	 * A new header processor is made for each built route because it holds this task. Autowiring
	 * it through the context wrapper fills its injected fields, so setBeanContext must be called
	 * before buildRoute or this throws a NullPointerException.
	 */
	private IngestEnhancementTaskHeaderProcessor createIngestTaskHeaderProcessor(Task task) {
		IngestEnhancementTaskHeaderProcessor ingestTaskHeaderProcessor = new IngestEnhancementTaskHeaderProcessor(task);
		contextWrapper.autowireBean(ingestTaskHeaderProcessor);
		return ingestTaskHeaderProcessor;
	}

	/**
	 * @param metadataEnhancemenProcessor the metadataEnhancemenProcessor to set
	 */
	public void setMetadataEnhancemenProcessor(MetadataEnhancementProcessor metadataEnhancemenProcessor) {
		this.metadataEnhancemenProcessor = metadataEnhancemenProcessor;
	}

	/**
	 * @return the taskRoutePolicy
	 */
	public IngestEnhancementJobRoutePolicy getTaskRoutePolicy() {
		return routePolicy;
	}

	/**
	 * @param ingestEnhancementJobRoutePolicy the taskRoutePolicy to set
	 */
	public void setTaskRoutePolicy(IngestEnhancementJobRoutePolicy ingestEnhancementJobRoutePolicy) {
		this.routePolicy = ingestEnhancementJobRoutePolicy;
	}

	/**
	 * @param memoryCheckProcessor the memoryCheckProcessor to set
	 */
	public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
		this.memoryCheckProcessor = memoryCheckProcessor;
	}

	/**
	 * @param contextWrapper the contextWrapper to set
	 */
	public void setBeanContext(ApplicationContextWrapper contextWrapper) {
		this.contextWrapper = contextWrapper;
	}

	/**
	 * @return the metadataEnhancemenProcessor
	 */
	public MetadataEnhancementProcessor getMetadataEnhancemenProcessor() {
		return metadataEnhancemenProcessor;
	}

	/**
	 * @return the enhancementConditionsProcessor
	 */
	public EnhancementConditionsProcessor getEnhancementConditionsProcessor() {
		return enhancementConditionsProcessor;
	}

	/**
	 * @param enhancementConditionsProcessor the enhancementConditionsProcessor to set
	 */
	public void setEnhancementConditionsProcessor(EnhancementConditionsProcessor enhancementConditionsProcessor) {
		this.enhancementConditionsProcessor = enhancementConditionsProcessor;
	}
}
