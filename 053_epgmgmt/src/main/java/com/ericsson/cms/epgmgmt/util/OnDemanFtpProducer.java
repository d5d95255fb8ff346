/*
 * A Camel Processor that, for each exchange, resolves an endpoint from a fixed URI, creates and
 * starts a producer, and sends the exchange through it. It then stops the producer, stops the
 * endpoint and removes it from the context. Errors while sending are stored on the exchange
 * instead of thrown; errors while stopping are logged and rethrown.
 */
package com.ericsson.cms.epgmgmt.util;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnDemanFtpProducer implements Processor {
    private static final Logger logger = LoggerFactory.getLogger(OnDemanFtpProducer.class);

    private final CamelContext camelContext;

    private final String ftpUri;

    public OnDemanFtpProducer(CamelContext camelContext, String uri) {
        this.camelContext = camelContext;
        this.ftpUri = uri;
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        Endpoint ftp = null;
        Producer producer = null;
        try {
            // The URI is resolved on every call, and the removal in finally means the next
            // exchange gets a freshly created endpoint.
            ftp = camelContext.getEndpoint(ftpUri);
            producer = ftp.createProducer();
            producer.start();
            producer.process(exchange);
        } catch (Exception ex) {
            // The error is recorded on the exchange so Camel's error handling sees it, and cleanup
            // still runs.
            exchange.setException(ex);
        } finally {
            // The producer is stopped before its endpoint; if stopping it throws, the endpoint
            // cleanup on the next line is skipped.
            closeWithLog(producer);
            closeWithLog(ftp);
        }
    }

    private void closeWithLog(Producer producer) throws Exception {
        if (producer != null) {
            try {
                producer.stop();
            } catch (Exception e) {
                logger.error("Internal error during stop producer", e);
                throw e;
            }
        }
    }

    private void closeWithLog(Endpoint endpoint) throws Exception {
        if (endpoint != null) {
            try {
                endpoint.stop();
                // Removes the endpoints matching this URI from the context once the endpoint has
                // stopped.
                camelContext.removeEndpoints(ftpUri);
            } catch (Exception e) {
                logger.error("Internal error during stop ftp endpoint", e);
                throw e;
            }
        }
    }
}
