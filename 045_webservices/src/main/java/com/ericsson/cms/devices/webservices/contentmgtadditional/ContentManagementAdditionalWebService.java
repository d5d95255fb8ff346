/*
 * Sets up the inherited dispatcher with fixed values: the two overrides return a mapping file name
 * and a handler node name, and the constructor gives the base this class's logger, so its messages
 * log under this class's name.
 */
package com.ericsson.cms.devices.webservices.contentmgtadditional;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class ContentManagementAdditionalWebService extends AbstractDispatcherService{

	private static final String CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_MAPPING_FILE = "ContentManagementAdditionalMessageHandlers.xml";
	private static final String CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_NODE_NAME = "ContentManagementAdditionalHandler";
	private static final Logger logger = Logger.getLogger(ContentManagementAdditionalWebService.class);

	public ContentManagementAdditionalWebService(){
		//Hand the logger of this class to the base service
		setLogger(logger);
	}
	
	/**
	 * Each override returns a constant, so the value is the same on every call and for every
	 * instance.
	 */
	@Override
	protected String getHandlerMappingFileName() {
		return CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_MAPPING_FILE;
	}

	@Override
	protected String getHandlerNodeName() {
		return CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_NODE_NAME;
	}
	
}
