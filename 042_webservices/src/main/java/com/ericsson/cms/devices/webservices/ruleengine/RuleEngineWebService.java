/*
 * Configures a dispatcher web service for rule engine requests. Its two overridden getters give
 * the inherited dispatcher the mapping file name and the handler node name, and the constructor
 * hands the base class this class's logger.
 */
package com.ericsson.cms.devices.webservices.ruleengine;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class RuleEngineWebService extends AbstractDispatcherService {

    private static final String RULEENGINE_HANDLER_MAPPING_FILE = "RuleEngineMessageHandlers.xml";

    private static final String RULEENGINE_HANDLER_NODE_NAME = "RuleEngineMessageHandler";
    
    private static final Logger logger = Logger.getLogger(RuleEngineWebService.class);
    
    public RuleEngineWebService() {
        super();
        setLogger(logger);
    }
    
    @Override
    protected String getHandlerMappingFileName() {
        return RULEENGINE_HANDLER_MAPPING_FILE;
    }

    @Override
    protected String getHandlerNodeName() {
        return RULEENGINE_HANDLER_NODE_NAME;
    }

}
