package com.ericsson.cms.epgmgmt.util;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.impl.EventDrivenPollingConsumer;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class with a function which uses the underlying camel to consume in ad-hoc basis.
 * In this case OnDemandFtpConsumer is used to consume the export file from the database server.
 * The consumed content is set as the body of the current exchange.
 * 
 */

public class OnDemandFtpConsumer implements Processor {

	// Note this processor reads Export from Database (FTP location) within 60
	// sec if
	// possible.

	private final CamelContext camelContext;
	private final String ftpUri;

	private static final Log logger = LogFactory.getLog(OnDemandFtpConsumer.class);

	public OnDemandFtpConsumer(CamelContext camelContext, String uri) {
		super();
		this.camelContext = camelContext;
		this.ftpUri = uri;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.camel.Processor#process(org.apache.camel.Exchange)
	 */
	@Override
	public void process(Exchange exchange) throws Exception {
		// get the content
		EventDrivenPollingConsumer consumer = null;
		Endpoint ftp = null;

		try {
			ftp = camelContext.getEndpoint(ftpUri);
			consumer = new EventDrivenPollingConsumer(ftp);
			consumer.start();
			logger.trace(" Fetching exported file from database using URI "
					+ ftpUri);
			// Timeout of 60 sec.
			Exchange result = consumer.receive(60000);
			if (result == null) {
				logger.error(" Failed to fetch exported file from database using URI "
						+ ftpUri);
				throw new Exception(
						"Failed to fetch exported XML from dbserver URI -"
								+ ftpUri);
			}
			exchange.getIn().setBody(result.getIn().getBody());
		} catch (Throwable t) {
			// Any failure, including the timeout, is stored on the exchange rather than thrown, so
			// Camel error handling sees it.
			exchange.setException(t);
		} finally {
			// The consumer and endpoint are stopped and the endpoint is removed from the context
			// after every call, so each call polls with a fresh endpoint.
			if (consumer != null) {
				consumer.stop();
				consumer.shutdown();
			}
			if (ftp != null) {
				ftp.stop();
				camelContext.removeEndpoints(ftpUri);
			}

		}
	}

}
