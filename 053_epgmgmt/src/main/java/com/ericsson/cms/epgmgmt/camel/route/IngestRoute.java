/*
 * Defines the Camel route that loads EPG data fetched by an ingest job into the database.
 * FileRetrivingJobRouteBuilder sends each exchange to direct:ftpToDatabase. There it passes
 * through memory database setup, the provider plugin, data loading and schedule end time. Then
 * come optional validation and normalization, schedule duration and an optional merge. Plugin
 * attribute headers on the message switch the three optional steps on or off. The processors
 * arrive through autowired setters and are read when addRoutes builds the route, and
 * cleanResourceProcessor runs once each exchange finishes.
 */
package com.ericsson.cms.epgmgmt.camel.route;

import com.ericsson.cms.epgmgmt.camel.processor.CleanResourceProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.DataLoaderProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryDBInitilizationProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MergeProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.ProviderPluginProcessor;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import org.apache.camel.Processor;
import org.apache.camel.model.ExpressionNode;
import org.apache.camel.model.OnCompletionDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;

/**
 * IngestRoute
 * 
 */
public class IngestRoute extends AbstractBaseRoute {

	/**
	 * Camel validator endpoint address that checks a message body against the ETV_EPG.xsd schema
	 * resource.
	 */
	public static final String VALIDATION_URI = "validator:ETV_EPG.xsd";

	/**
	 * Runs last and only when the MERGE header is not equal to false; a message that carries no
	 * MERGE header is still merged.
	 */
	private MergeProcessor mergeProcessor;

	private DataLoaderProcessor dataLoaderProcessor;

	private ProviderPluginProcessor providerPluginProccessor;

	/**
	 * Runs first on every exchange, before the provider plugin and the data loader, so the later
	 * steps start with a prepared memory database.
	 */
	private MemoryDBInitilizationProcessor memoryDBInitilizationProcessor;

	private Processor providerNormalizationProcessor;

	/**
	 * Runs only when the VALIDATIONRULE header is not equal to false. A missing header passes the
	 * filter, so validation is skipped only when the header is explicitly false; for example,
	 * VALIDATIONRULE=false with no NORMALIZATIONRULE header skips validation but still normalizes.
	 */
	private Processor validatorProcessor;

	private Processor scheduleEndTimeProcessor;

	/**
	 * Schedule end time runs before the optional validation and normalization steps, and duration
	 * only after them, so the duration step sees the message as normalization left it.
	 */
	private Processor scheduleDurationProcessor;

	/**
	 * Registered through onCompletion, so cleanup runs after every exchange, on success or
	 * failure. startupOrder 0 starts this route before the export route, which uses order 1.
	 */
	private CleanResourceProcessor cleanResourceProcessor;

	/** {@inheritDoc} */
	@Override
	public void addRoutes() throws Exception {

		/*
		 * @formatter:off
		 */
		super.from("direct:ftpToDatabase")
				.routeId("EPG_INGEST_ROUTE").onCompletion().process(cleanResourceProcessor)
				.end().startupOrder(0)
				.bean(memoryDBInitilizationProcessor)
				.bean(providerPluginProccessor)
				.bean(dataLoaderProcessor)
				.bean(scheduleEndTimeProcessor)
				.filter(header(PluginAttribute.VALIDATIONRULE.toString()).isNotEqualTo(false))
					.bean(validatorProcessor).end()
				.filter(header(PluginAttribute.NORMALIZATIONRULE.toString()).isNotEqualTo(false))
					.bean(providerNormalizationProcessor).end()
				.bean(scheduleDurationProcessor)
				.filter(header(PluginAttribute.MERGE.toString()).isNotEqualTo(false))
					.bean(mergeProcessor)
				.end();
		
		/*
		 * @formatter:on
		 */
	}

	/**
	 * @param mergeProcessor
	 *            the mergeProcessor to set
	 */

	@Autowired
	public void setMergeProcessor(MergeProcessor mergeProcessor) {
		this.mergeProcessor = mergeProcessor;
	}

	/**
	 * @param providerNormalizationProcessor
	 *            the providerNormalizationProcessor to set
	 */
	@Autowired
	@Qualifier("providerNormalizationProcessor")
	public void setProviderNormalizationProcessor(Processor providerNormalizationProcessor) {
		this.providerNormalizationProcessor = providerNormalizationProcessor;
	}

	/**
	 * @param validatorProcessor
	 *            the validatorProcessor to set
	 */
	@Autowired
	@Qualifier("validatorProcessor")
	public void setValidatorProcessor(Processor validatorProcessor) {
		this.validatorProcessor = validatorProcessor;
	}

	/**
	 * @param providerPluginProccessor
	 *            the providerPluginProccessor to set
	 */
	@Autowired
	public void setProviderPluginProccessor(ProviderPluginProcessor providerPluginProccessor) {
		this.providerPluginProccessor = providerPluginProccessor;
	}

	/**
	 * @param dataLoaderProcessor
	 *            the dataLoaderProcessor to set
	 */
	@Autowired
	public void setDataLoaderProcessor(DataLoaderProcessor dataLoaderProcessor) {
		this.dataLoaderProcessor = dataLoaderProcessor;
	}

	/**
	 * @param memoryDBInitilizationProcessor
	 *            the memoryDBInitilizationProcessor to set
	 */
	@Autowired
	public void setMemoryDBInitilizationProcessor(MemoryDBInitilizationProcessor memoryDBInitilizationProcessor) {
		this.memoryDBInitilizationProcessor = memoryDBInitilizationProcessor;
	}

	/**
	 * @param cleanResourceProcessor
	 *            the cleanResourceProcessor to set
	 */
	@Autowired
	public void setCleanResourceProcessor(CleanResourceProcessor cleanResourceProcessor) {
		this.cleanResourceProcessor = cleanResourceProcessor;
	}

	/**
	 * @param scheduleEndTimeProcessor
	 *            the scheduleEndTimeProcessor to set
	 */
	@Autowired
	@Qualifier("scheduleEndTimeProcessor")
	@Required
	public void setScheduleEndTimeProcessor(Processor scheduleEndTimeProcessor) {
		this.scheduleEndTimeProcessor = scheduleEndTimeProcessor;
	}

	/**
	 * @param scheduleDurationProcessor
	 * 				the scheduleDurationProcessor to set
	 */
	@Autowired
	@Qualifier("scheduleDurationProcessor")
	@Required
	public void setScheduleDurationProcessor(Processor scheduleDurationProcessor) {
		this.scheduleDurationProcessor = scheduleDurationProcessor;
	}
}
