package com.ericsson.cms.devices.webservices.offermgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

/**
 * Dispatcher service for offer operations, resolving handlers from the offers mapping file.
 */
public class OfferMgmtWebService extends AbstractDispatcherService {
    /** File mapping the Offer operation Message Handlers */
    private static final String OFFER_HANDLER_MAPPING_FILE = "OffersMessageHandlers.xml";

    /** The Offer operation handler node in the mapping file */
    private static final String OFFER_HANDLER_NODE_NAME = "OfferMessageHandler";

    /** Class Logger */
    private static final Logger logger = Logger.getLogger(OfferMgmtWebService.class);

    /**
     * Default constructor initializes the logger.
     */
    public OfferMgmtWebService() {
        setLogger(logger);
    }

    @Override
    protected String getHandlerMappingFileName() {
        return OFFER_HANDLER_MAPPING_FILE;
    }

    @Override
    protected String getHandlerNodeName() {
        return OFFER_HANDLER_NODE_NAME;
    }
}
