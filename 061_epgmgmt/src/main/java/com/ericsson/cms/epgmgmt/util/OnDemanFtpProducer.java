package com.ericsson.cms.epgmgmt.util;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.log4j.Logger;

/**
 * {@link OnDemanFtpProducer} creates an ftp producer for the ftp endpoint on
 * demand, and then stops the producer and the endpoint after the message is
 * sent, so no ftp connection is left open.
 * 
 */
public class OnDemanFtpProducer implements Processor {

	private static final Logger logger = Logger.getLogger(OnDemanFtpProducer.class);

	private final CamelContext camelContext;
	private final String ftpUri;

	/**
	 * constructor for {@link OnDemanFtpProducer}
	 * 
	 * @param camelContext
	 * @param uri
	 */
	public OnDemanFtpProducer(CamelContext camelContext, String uri) {
		this.camelContext = camelContext;
		this.ftpUri = uri;
	}

	@Override
	public void process(Exchange exchange) throws Exception {
		Endpoint ftp = null;
		Producer producer = null;

		try {
			// Endpoint and producer are created per message, so each send opens and closes its own
			// connection.
			ftp = camelContext.getEndpoint(ftpUri);
			producer = ftp.createProducer();
			producer.start();
			producer.process(exchange);
		} catch (Exception ex) {
			// Send failures are stored on the exchange rather than thrown.
			exchange.setException(ex);
		} finally {
			// The producer is stopped before the endpoint. A failure while stopping the producer
			// is rethrown, which skips the endpoint cleanup.
			if (producer != null) {
				try {
					producer.stop();
				} catch (Exception e) {
					logger.error("Internal error during stop producer", e);
					throw e;
				}
			}

			if (ftp != null) {
				try {
					ftp.stop();
					// the endpoint is removed so that it is not kept registered
					// in the camel context
					camelContext.removeEndpoints(ftpUri);
				} catch (Exception e) {
					logger.error("Internal error during stop ftp endpoint", e);
					throw e;
				}
			}
		}
	}
}
