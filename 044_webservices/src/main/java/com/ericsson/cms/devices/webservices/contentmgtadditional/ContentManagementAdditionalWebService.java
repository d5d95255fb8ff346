/*
 * Gives the dispatcher base class this service's settings, which is all the subclass adds: a
 * logger passed in at construction and two constant strings returned from the overridden hooks.
 */
package com.ericsson.cms.devices.webservices.contentmgtadditional;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class ContentManagementAdditionalWebService extends AbstractDispatcherService {
	private static final String CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_MAPPING_FILE = "ContentManagementAdditionalMessageHandlers.xml";

    private static final String CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_NODE_NAME = "ContentManagementAdditionalHandler";

    private static final Logger logger =
        new TitleWoContextLogger(Logger.getLogger(ContentManagementAdditionalWebService.class));
    
    /**
     * The logger is set here, so it is in place before any code outside construction can reach the
     * instance.
     */
    public ContentManagementAdditionalWebService() {
        setLogger(logger);
    }
    
    @Override
    protected String getHandlerMappingFileName() {
        return CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_MAPPING_FILE;
    }

	@Override
    protected String getHandlerNodeName() {
    	return CONTENT_MANAGEMENT_ADDITIONAL_HANDLER_NODE_NAME;
    }	
}
