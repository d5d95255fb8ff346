/*
 * Sets up the inherited dispatcher with fixed values: the two overrides return a mapping file name
 * and a handler node name, and the constructor passes this class's logger to the base class.
 */
package com.ericsson.cms.devices.webservices.sitesync;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class SiteSyncWebService  extends AbstractDispatcherService{

	private static final String SITE_SYNC_HANDLER_MAPPING_FILE = "SiteSyncMessageHandlers.xml";
	private static final String SITE_SYNC_HANDLER_NODE_NAME = "SiteSyncHandler";
	private static final Logger logger = Logger.getLogger(SiteSyncWebService.class);

	public SiteSyncWebService() {
		// The base constructor finishes first, so anything it logs during construction comes
		// before this logger is set.
		super();
		//Hand the logger of this class to the base service
		setLogger(logger);
	}

	@Override
	protected String getHandlerMappingFileName() {
		return SITE_SYNC_HANDLER_MAPPING_FILE;
	}

	@Override
	protected String getHandlerNodeName() {
		return SITE_SYNC_HANDLER_NODE_NAME;
	}

}
