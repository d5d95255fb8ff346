/*
 * Category-management SOAP endpoint. It gives the dispatcher the mapping file and XML node name
 * that init uses to load the UID-to-handler table, and sends inherited logging to this class's
 * logger.
 */
package com.ericsson.cms.devices.webservices.categorymgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class CategoryMgmtWebService extends AbstractDispatcherService {

	private static final String CATEGORY_HANDLER_MAPPING_FILE = "CategoryMessageHandlers.xml";
	private static final String CATEGORY_HANDLER_NODE_NAME = "CategoryMessageHandler";
	private static final Logger logger = Logger.getLogger(CategoryMgmtWebService.class);

	public CategoryMgmtWebService() {
		setLogger(logger);
	}
	
	@Override
	protected String getHandlerMappingFileName() {
		return CATEGORY_HANDLER_MAPPING_FILE;
	}

	@Override
	protected String getHandlerNodeName() {
		return CATEGORY_HANDLER_NODE_NAME;
	}
}
