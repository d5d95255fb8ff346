package com.ericsson.cms.epgmgmt.camel;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor of the source-file cleaners' consumers: the file of the exchange has already been
 * deleted on the remote server by the consumer's "retrieve"; this only logs it.
 */
public class DeleteSourceFileProcessor implements Processor {

    private static final Logger logger = LoggerFactory.getLogger(DeleteSourceFileProcessor.class);

    @Override
    public void process(Exchange exchange) throws Exception {
        logger.debug("Deleted source file {}", exchange.getIn().getHeader(Exchange.FILE_NAME));
    }
}
