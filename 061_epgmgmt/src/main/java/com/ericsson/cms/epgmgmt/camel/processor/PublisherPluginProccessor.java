/*
 * Runs the publisher plugin through the inherited plugin executor. The export goes to
 * workfolder/publisherpluginoutbox/<partnerId>.xml, resolved through Camel property placeholders.
 * For example, publisher 42 writes 42.xml.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import org.apache.camel.Exchange;

/**
 * <pre>
 *  SSCMS EPG Management Subsystem.
 * Execute publisher Plugin
 * </pre>
 */
public class PublisherPluginProccessor extends AbstractPluginProcessor {

	@Override
	protected void innerProcess(Exchange exchange) throws Exception {

		long publisherId = RouteBuilderUtils.getPartnerId(exchange);
		String exportedFileLocation = exchange.getContext().resolvePropertyPlaceholders(
				"{{workfolder}}/publisherpluginoutbox/" + publisherId + ".xml");

		getPluginExecutor().executePluginForPublisher(exchange, exportedFileLocation);
	
	}

}
