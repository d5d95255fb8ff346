/*
 * Defines the ingest route behind a direct endpoint. Each exchange passes the provider plugin
 * processor and the data loader, then optional validation, normalization and merge steps, each
 * switched by a header named after a PluginAttribute. Startup order 0 makes Camel start it before
 * the export route, and it inherits the exception clauses of AbstractBaseRoute.
 */
package com.ericsson.cms.epgmgmt.camel.route;

import com.ericsson.cms.epgmgmt.camel.processor.DataLoaderProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MergeProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.ProviderPluginProcessor;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;

public class FtpIngestRoute extends AbstractBaseRoute {

    public static final String FTP_TO_DATABASE_DIRECT_ENDPOINT_URI = "direct:ftpToDatabase";
    /**
     * Camel validator endpoint URI for the ETV_EPG.xsd schema.
     */
    public static final String VALIDATION_URI = "validator:ETV_EPG.xsd";

    private MergeProcessor mergeProcessor;
    private Processor providerNormalizationProcessor;
    private DataLoaderProcessor dataLoaderProcessor;
    private Processor validatorProcessor;
    private ProviderPluginProcessor providerPluginProccessor;

    @Override
    public void addRoutes() throws Exception {
        // The plugin processor and the loader run on every exchange; only the three later steps
        // are optional.
        super.from(FTP_TO_DATABASE_DIRECT_ENDPOINT_URI).routeId("EPG_INGEST_ROUTE").startupOrder(0)
                .bean(providerPluginProccessor)
                .bean(dataLoaderProcessor)
                .filter(header(PluginAttribute.VALIDATIONRULE.toString()).isNotEqualTo(Boolean.FALSE))
                    .bean(validatorProcessor)
                .end()
                .filter(header(PluginAttribute.NORMALIZATIONRULE.toString()).isNotEqualTo(Boolean.FALSE))
                    .bean(providerNormalizationProcessor)
                .end()
                .filter(header(PluginAttribute.MERGE.toString()).isNotEqualTo(Boolean.FALSE))
                    .bean(mergeProcessor)
                .end();
    }

    /* Injected by Spring; the plugin manager itself is not kept */
    @Autowired
    public void setEpgPluginManager(IEPGPluginManager epgPluginManager) {
    }

    @Autowired
    public void setMergeProcessor(MergeProcessor mergeProcessor) {
        this.mergeProcessor = mergeProcessor;
    }

    @Autowired
    public void setProviderNormalizationProcessor(Processor providerNormalizationProcessor) {
        this.providerNormalizationProcessor = providerNormalizationProcessor;
    }

    @Autowired
    public void setValidatorProcessor(Processor validatorProcessor) {
        this.validatorProcessor = validatorProcessor;
    }

    @Autowired
    public void setProviderPluginProccessor(ProviderPluginProcessor providerPluginProcessor) {
        this.providerPluginProccessor = providerPluginProcessor;
    }

    @Autowired
    public void setDataLoaderProcessor(DataLoaderProcessor dataLoaderProcessor) {
        this.dataLoaderProcessor = dataLoaderProcessor;
    }
}
