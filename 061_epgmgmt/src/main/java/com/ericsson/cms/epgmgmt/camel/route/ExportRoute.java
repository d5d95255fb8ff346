/*
 * Defines the export route behind a direct endpoint: each exchange passes the staging,
 * normalization and XML processors in that order, then reaches the publisher plugin only when the
 * IS_ETV header is not true. Startup order 1 makes Camel start it after the ingest route, which
 * uses 0.
 */
package com.ericsson.cms.epgmgmt.camel.route;

import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;

public class ExportRoute extends AbstractBaseRoute {

    public static final String FROM_DATABASE_DIRECT_ENDPOINT_URI = "direct:fromDatabase";

    private Processor exportToStagingProcessor;
    private Processor exportToXMLProcessor;
    private Processor publisherNormalizationProcessor;
    private Processor publisherPluginProcessor;

    @Override
    public void addRoutes() throws Exception {
        from(FROM_DATABASE_DIRECT_ENDPOINT_URI).routeId("EPG_EXPORT_ROUTE").startupOrder(1)
                .bean(exportToStagingProcessor)
                .bean(publisherNormalizationProcessor)
                .bean(exportToXMLProcessor)

                .choice()
                    .when(simple("${in.header.IS_ETV} != true"))
                    .bean(publisherPluginProcessor)
                .end();
    }

    @Autowired
    public void setExportToStagingProcessor(Processor exportToStagingProcessor) {
        this.exportToStagingProcessor = exportToStagingProcessor;
    }

    @Autowired
    public void setExportToXMLProcessor(Processor exportToXMLProcessor) {
        this.exportToXMLProcessor = exportToXMLProcessor;
    }

    @Autowired
    public void setPublisherNormalizationProcessor(Processor publisherNormalizationProcessor) {
        this.publisherNormalizationProcessor = publisherNormalizationProcessor;
    }

    @Autowired
    public void setPublisherPluginProcessor(Processor publisherPluginProcessor) {
        this.publisherPluginProcessor = publisherPluginProcessor;
    }
}
