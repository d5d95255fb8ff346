/*
 * Runs the provider plugin through the inherited plugin executor. The output goes to
 * workfolder/providerpluginoutbox/<partnerId>.xml, resolved through Camel property placeholders.
 * For example, partner 42 writes 42.xml.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import org.apache.camel.Exchange;

/**
 * 
 * <pre>
 *  SSCMS EPG Management Subsystem.
 * Execute Plugin Processor
 * 
 * </pre>
 */
public class ProviderPluginProcessor extends AbstractPluginProcessor {

	@Override
	protected void innerProcess(Exchange exchange) throws Exception {

		long providerId = RouteBuilderUtils.getPartnerId(exchange);
		String etvFileLocation = exchange.getContext().resolvePropertyPlaceholders(
				"{{workfolder}}/providerpluginoutbox/" + providerId + ".xml");

		getPluginExecutor().executePluginForProvider(exchange, etvFileLocation);
	
	}

}
