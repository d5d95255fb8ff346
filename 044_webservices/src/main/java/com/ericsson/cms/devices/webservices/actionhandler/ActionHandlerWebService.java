/*
 * Binds the shared dispatcher base class to one set of handlers: the constructor hands it a
 * logger, and two overrides give it a fixed file name and XML node name.
 */
package com.ericsson.cms.devices.webservices.actionhandler;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class ActionHandlerWebService extends AbstractDispatcherService {
    private static final String PREPACK_ACTION_HANDLER_MAPPING_FILE = "PrepackCommActionMessageHandlers.xml";

    private static final String PREPACK_ACTION_HANDLER_NODE_NAME = "PrepackActionHandler";

    /**
     * Static, so every instance logs through one wrapper, which is itself a log4j Logger.
     */
    private static final Logger logger =
        new TitleWoContextLogger(Logger.getLogger(ActionHandlerWebService.class));
    
    public ActionHandlerWebService() {
        setLogger(logger);
    }
    
    @Override
    protected String getHandlerMappingFileName() {
        return PREPACK_ACTION_HANDLER_MAPPING_FILE;
    }

	@Override
    protected String getHandlerNodeName() {
    	return PREPACK_ACTION_HANDLER_NODE_NAME;
    }	
}
