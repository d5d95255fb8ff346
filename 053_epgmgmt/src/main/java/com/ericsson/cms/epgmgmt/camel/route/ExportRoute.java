/*
 * Defines the Camel route that turns EPG data read from the database into export output. Exchanges
 * arrive on direct:fromDatabase, which ExportJobRouteBuilder sends to. They pass in a fixed order
 * through provider merge, schedule end time, publisher normalization, schedule duration and XML
 * export. The publisher plugin then runs unless the IS_ETV header is true. The processors come in
 * through the setters and must be set before addRoutes builds the route, since the chain captures
 * the field values at that moment.
 */
package com.ericsson.cms.epgmgmt.camel.route;

import com.ericsson.cms.epgmgmt.camel.processor.CleanResourceProcessor;

import org.apache.camel.Processor;
import org.apache.camel.model.ChoiceDefinition;
import org.apache.camel.model.OnCompletionDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Route exporting EPG data from the database.
 * 
 */
public class ExportRoute extends AbstractBaseRoute {

	/**
	 * ExportJobRouteBuilder sends to this address as the literal "direct:fromDatabase" rather than
	 * through this constant, so both must change together.
	 */
	public static final String FROM_DATABASE_DIRECT_ENDPOINT_URI = "direct:fromDatabase";

	private Processor mergeProvidersDataProcessor;
	
	private Processor exportToXMLProcessor;
	
	private Processor publisherNormalizationProcessor;
	
	private Processor publisherPluginProcessor;
	
	private Processor scheduleEndTimeProcessor;
	
	private Processor scheduleDurationProcessor;

	private CleanResourceProcessor cleanResourceProcessor;
	
	/** {@inheritDoc} */
	@Override
	public void addRoutes() throws Exception {
		// onCompletion runs cleanResourceProcessor after each exchange finishes, whether it
		// succeeded or failed. startupOrder 1 starts this route after IngestRoute, which uses
		// order 0. The choice tests IS_ETV against true. ExportJobRouteBuilder sets that header to
		// true for an ETV format or when the task has no format, so the publisher plugin runs only
		// for other formats.
		from(FROM_DATABASE_DIRECT_ENDPOINT_URI)
			.routeId("EPG_EXPORT_ROUTE").onCompletion().process(cleanResourceProcessor).end().startupOrder(1)
			.bean(mergeProvidersDataProcessor)
			.bean(scheduleEndTimeProcessor)
			.bean(publisherNormalizationProcessor)
			.bean(scheduleDurationProcessor)
			.bean(exportToXMLProcessor)
			.choice()
				.when(simple("${in.header.IS_ETV} != true"))
					.bean(publisherPluginProcessor)
			.end();
	}

	/**
	 * @param mergeProvidersDataProcessor
	 *            the mergeProvidersDataProcessor to set
	 */
	@Autowired
	public void setMergeProvidersDataProcessor(Processor mergeProvidersDataProcessor) {
		this.mergeProvidersDataProcessor = mergeProvidersDataProcessor;
	}

	/**
	 * @param exportToXMLProcessor
	 *            the exportToXMLProcessor to set
	 */
	@Autowired
	public void setExportToXMLProcessor(Processor exportToXMLProcessor) {
		this.exportToXMLProcessor = exportToXMLProcessor;
	}
	
	/**
	 * @param publisherNormalizationProcessor
	 *            the publisherNormalizationProcessor to set
	 */
	@Autowired
	public void setPublisherNormalizationProcessor(Processor publisherNormalizationProcessor) {
		this.publisherNormalizationProcessor = publisherNormalizationProcessor;
	}

	/**
	 * @param publisherPluginProcessor
	 *            the publisherPluginProcessor to set
	 */
	@Autowired
	public void setPublisherPluginProcessor(Processor publisherPluginProcessor) {
		this.publisherPluginProcessor = publisherPluginProcessor;
	}

	/**
	 * @param scheduleEndTimeProcessor
	 * 				the scheduleEndTimeProcessor to set
	 */
	@Autowired
	@Required
	public void setScheduleEndTimeProcessor(Processor scheduleEndTimeProcessor) {
		this.scheduleEndTimeProcessor = scheduleEndTimeProcessor;
	}

	/**
	 * @param scheduleDurationProcessor
	 * 				the scheduleDurationProcessor to set
	 */
	@Autowired
	@Required
	public void setScheduleDurationProcessor(Processor scheduleDurationProcessor) {
		this.scheduleDurationProcessor = scheduleDurationProcessor;
	}

	@Autowired
	@Required
	public void setCleanResourceProcessor(CleanResourceProcessor cleanResourceProcessor) {
		this.cleanResourceProcessor = cleanResourceProcessor;
	}
}
