/*
 * Builds the per-provider output path "{{workfolder}}/providerpluginoutbox/<partnerId>.xml" by
 * resolving Camel property placeholders. It then logs the task headers and runs the provider
 * plugin with that path.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import org.apache.camel.Exchange;
import org.apache.camel.Message;

public class ProviderPluginProcessor extends AbstractPluginProcessor {

    @Override
    protected void innerProcess(Exchange exchange) throws Exception {

        long providerId = RouteBuilderUtils.getPartnerId(exchange);

        // For example, partner id 42 resolves to the configured work folder followed by
        // "/providerpluginoutbox/42.xml".
        String etvFileLocation = exchange.getContext().resolvePropertyPlaceholders(
                "{{workfolder}}/providerpluginoutbox/" + providerId + ".xml");
        Message message = exchange.getIn();

        debugTaskHeaderInfo(message);

        getPluginExecutor().executePluginForProvider(exchange, etvFileLocation);
    }
}
