/*
 * Resolves the per-publisher export path under the work folder's "publisherpluginoutbox"
 * directory, using the partner id as the file name with an ".xml" suffix. It then runs the
 * publisher plugin with that path.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;

public class PublisherPluginProccessor extends AbstractPluginProcessor {

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.epgmgmt.camel.processor.AbstractPluginProcessor#innerProcess(org.apache.camel.Exchange)
     */
    @Override
    protected void innerProcess(Exchange exchange) throws Exception {
        long publisherId = RouteBuilderUtils.getPartnerId(exchange);

        CamelContext context = exchange.getContext();

        // For example, publisher id 7 becomes ".../publisherpluginoutbox/7.xml" once the
        // workfolder placeholder is replaced from Camel properties.
        String exportedFileLocation = context.resolvePropertyPlaceholders("{{workfolder}}/publisherpluginoutbox/"
                + publisherId + ".xml");

        getPluginExecutor().executePluginForPublisher(exchange, exportedFileLocation);

    }

}
