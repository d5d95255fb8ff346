/*
 * Sets up the inherited dispatcher with fixed values: the two overrides return a mapping file name
 * and a handler node name, and the constructor passes this class's logger to the base class.
 */
package com.ericsson.cms.devices.webservices.actionhandler;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class ActionHandlerWebService extends AbstractDispatcherService{

	private static final String PREPACK_ACTION_HANDLER_MAPPING_FILE = "PrepackCommActionMessageHandlers.xml";
	private static final String PREPACK_ACTION_HANDLER_NODE_NAME = "PrepackActionHandler";
	/**
	 * Static, so it already exists when the constructor hands it to the base class.
	 */
	private static final Logger logger = Logger.getLogger(ActionHandlerWebService.class);

	public ActionHandlerWebService(){
		//Hand the logger of this class to the base service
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
