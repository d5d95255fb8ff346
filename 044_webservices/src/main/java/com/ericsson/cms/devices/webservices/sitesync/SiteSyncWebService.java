/*
 * Fits the dispatcher base class to one set of handlers by returning a fixed file name and node
 * name from two overrides and installing a logger in the constructor.
 */
package com.ericsson.cms.devices.webservices.sitesync;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class SiteSyncWebService extends AbstractDispatcherService {
    private static final String SITE_SYNC_HANDLER_MAPPING_FILE = "SiteSyncMessageHandlers.xml";

    private static final String SITE_SYNC_HANDLER_NODE_NAME = "SiteSyncHandler";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SiteSyncWebService.class));

    public SiteSyncWebService() {
        setLogger(logger);
    }

    @Override
    protected String getHandlerMappingFileName() {
        return SITE_SYNC_HANDLER_MAPPING_FILE;
    }

    /**
     * Returns the same constant on every call, so the result never depends on instance state.
     */
    @Override
    protected String getHandlerNodeName() {
        return SITE_SYNC_HANDLER_NODE_NAME;
    }
}
