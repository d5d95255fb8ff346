/*
 * Builds the Camel endpoints for a provider ingestion, adding endpoints for the data a plugin
 * reports as missing. innerProcess asks the plugin executor to analyse missing data for the
 * exchange. It then builds an ordered map from identify keys to copies of the job task's endpoint
 * and has the ingest endpoint builder turn that map into lists of Camel endpoints. Both that
 * result and the analysis result are stored as exchange properties. The exchange must carry the
 * Job under EXCHANGE_JOB_PROPERTY.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.camel.endpoint.IngestEndpointBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.plugin.PluginExecutor;
import com.ericsson.epgmgr.plugin.EndpointInfo;
import com.ericsson.epgmgr.plugin.PluginAnalyseDataResult;

import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class IngestionAnalyseMissingDataProcessor extends AbstractManageableProcessor{
    
    private final static Logger logger = LoggerFactory.getLogger(IngestionAnalyseMissingDataProcessor.class);
    
    private PluginExecutor pluginExecutor;
    
    private IngestEndpointBuilder ingestEndpointBuilder;
    
    @Autowired
    public void setPluginExecutor(PluginExecutor pluinExecutor) {
        this.pluginExecutor = pluinExecutor;
    }
    
    @Override
    public void innerProcess(Exchange exchange){
        // The analysis runs outside the try block, so its failures propagate unwrapped; only the
        // URISyntaxException from endpoint building is turned into an IllegalStateException.
        PluginAnalyseDataResult missingDataResult = pluginExecutor.analyseMissingDataForProvider(exchange);
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY",Job.class);
        try {
            Map<String, Endpoint> epgEndpointsMap = createEpgEndpointMap(job, missingDataResult);
            logger.info("Created Epg Endpoint number is " + epgEndpointsMap.size());
            Map<String, List<org.apache.camel.Endpoint>> camelEndpointsMap = ingestEndpointBuilder.createEndpoints(job, exchange.getContext(), epgEndpointsMap);
            // CAMEL_ENDPOINT and PLUGIN_ANALYSE_DATA_RESULT are the property keys under which the
            // built endpoints and the analysis are published on the exchange.
            exchange.setProperty("CAMEL_ENDPOINT", camelEndpointsMap);

            exchange.setProperty("PLUGIN_ANALYSE_DATA_RESULT", missingDataResult);
        } catch (URISyntaxException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Map<String, Endpoint> createEpgEndpointMap(Job job, PluginAnalyseDataResult missingDataInfo) {
        // LinkedHashMap keeps insertion order, so the task's own endpoint under the current
        // identify comes first and the missing-data endpoints follow in the plugin's order. A
        // repeated identify replaces the earlier endpoint but keeps its position.
        Map<String, Endpoint> fullEndpointMap = new LinkedHashMap<String, Endpoint>();
        Endpoint original = job.getTask().getEndpoint();
        
        // put Provider full-ingest-Endpoint first
        fullEndpointMap.put(missingDataInfo.getCurrentIdentify(), original);
        
        // no endpoint infos
        if(CollectionUtils.isEmpty(missingDataInfo.getEndpointInfos())){
            // With no endpoint infos the map holds a single entry, so only the full ingest
            // endpoint gets built.
            return fullEndpointMap;
        }
        
        logger.info(missingDataInfo.getPluginKey() + " = " + missingDataInfo.getMissingIdentifys());
        for(EndpointInfo ei: missingDataInfo.getEndpointInfos()){
            Endpoint missingEndpoint = createEpgEndpoint(original, ei);
            if(missingEndpoint != null) {fullEndpointMap.put(ei.getExeIdentify(), missingEndpoint); }
        }
        return fullEndpointMap;
    }
    
    /**
     * Each missing-data endpoint is a clone of the task endpoint whose setting map is replaced by
     * the plugin's settings, so all other fields come from the original.
     */
    private Endpoint createEpgEndpoint(Endpoint original, EndpointInfo ei){
        Endpoint epgEndpoint = original.clone();
        epgEndpoint.setSettingMap(ei.getEndPointSettingMap());
        return epgEndpoint;
    }

    @Autowired
    public void setIngestEndpointBuilder(IngestEndpointBuilder ingestEndpointBuilder) {
        this.ingestEndpointBuilder = ingestEndpointBuilder;
    }
    
}
