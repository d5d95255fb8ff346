/*
 * Configures the metadata enhancement service on top of the shared dispatcher: the base class
 * obtains the mapping file name and the node name through the two overrides, and the constructor
 * passes this class's logger to the base.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class MetadataEnhancementWebService extends AbstractDispatcherService{
	
	/** File mapping the Metadata Enhancement operation Message Handlers */
	private static final String METADATA_ENHANCE_HANDLER_MAPPING_FILE = "MetadataEnhancementMessageHandlers.xml";
	/**
	 * Node name returned by getHandlerNodeName, paired with the mapping file name above.
	 */
	private static final String METADATA_ENHANCE_HANDLER_NODE_NAME = "MetadataEnhancementMessageHandler";

	/** Class Logger */
    private static final Logger logger = Logger.getLogger(MetadataEnhancementWebService.class);

		    /**
     * Default constructor initializes the logger.
     */
    public MetadataEnhancementWebService() {
        setLogger(logger);
    }
    
    @Override
    protected String getHandlerMappingFileName() {
        return METADATA_ENHANCE_HANDLER_MAPPING_FILE;
    }

    @Override
    protected String getHandlerNodeName() {
        return METADATA_ENHANCE_HANDLER_NODE_NAME;
    }
}
