/*
 * Route step that hands an exchange's export data to the plugin executor for delivery inside the
 * plugin; the executor is injected through the setter and must be set before process runs.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.plugin.PluginExecutor;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class InsidePluginProcessor implements Processor{

    private Logger logger = LoggerFactory.getLogger(InsidePluginProcessor.class);
    private PluginExecutor pluginExecutor;
    
    @Override
    public void process(final Exchange exchange) throws Exception {
        logger.debug("Going to deliver the export data inside plugin.");
        // Any exception from delivery propagates to the route unchanged.
        pluginExecutor.deliverData(exchange);
    }
    
    @Autowired
    public void setPluginExecutor(PluginExecutor pluinExecutor) {
        this.pluginExecutor = pluinExecutor;
    }
    
    public PluginExecutor getPluginExecutor(){
        return this.pluginExecutor;
    }
    
}
