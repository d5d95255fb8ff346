/*
 * Configures a dispatcher service for content-management messages: two overridden hooks give the
 * base class the handler mapping file name and the XML node name for handlers, and the constructor
 * hands it this class's log4j logger.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class ContentMgmtWebService extends AbstractDispatcherService {
    private static final String CTT_MGMT_HANDLER_MAPPING_FILE = "ContentMgmtMessageHandlers.xml";
    private static final String CTT_MGMT_HANDLER_NODE_NAME = "ContentMgmtMessageHandler";
    private static final Logger logger = Logger.getLogger(ContentMgmtWebService.class);

    public ContentMgmtWebService() {
        setLogger(logger);
    }

    @Override
    protected String getHandlerMappingFileName() {
        return CTT_MGMT_HANDLER_MAPPING_FILE;
    }

    @Override
    protected String getHandlerNodeName() {
        return CTT_MGMT_HANDLER_NODE_NAME;
    }
}
