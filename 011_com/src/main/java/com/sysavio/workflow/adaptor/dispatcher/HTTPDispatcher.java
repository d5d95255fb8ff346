/*
 * Sends a message's payload by HTTP POST to an HTTP destination and wraps the response body in an
 * HTTPMessage. send resolves the URL, putting the configured application address in front of a
 * bare path, then calls post up to ADAPTOR_RETRY_MAX + 1 times with a pause between tries. post
 * sets the headers from the configuration, writes the payload as UTF-8 and reads the body through
 * read. Only IOExceptions are retried, and the last one becomes the cause of the final
 * DispatcherException.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Posts the message payload to the destination's URL and returns the response body as the reply.
 * Parameters: CONTENT_TYPE (default text/xml), SOAP_ACTION (header sent when set),
 * ADAPTOR_RETRY_MAX further tries after a failed one (default 0), ADAPTOR_RETRY_INTERVAL seconds
 * between tries (default 0). A status of 400 or more is a failure, unless the body carries a
 * reply.
 */
public class HTTPDispatcher extends AbstractDispatcher {

	private static final Logger logger = Logger.getLogger(HTTPDispatcher.class);

	private static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=UTF-8";

	public HTTPDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	public IMessage send(IMessage message) throws DispatcherException {
		IDestination destination = getDestination();
		// A destination of the wrong type is a configuration error, thrown unchecked and never
		// retried; a null destination also fails here.
		if (!(destination instanceof HTTPDevice)) {
			throw new AdaptorRuntimeException("HTTPDispatcher needs an HTTP destination, not " + destination);
		}
		String url = ((HTTPDevice) destination).getUrl();
		if (url.startsWith("/")) {
			// a path alone (the routers' service paths) is a service of this server
			try {
				// A trailing slash on the configured address is removed first, so an address
				// ending in "/" joined with "/path" has a single slash between them.
				url = ApplicationProperties.getInstance().getProperty("cms.application.url").replaceAll("/$", "") + url;
			} catch (IOException e) {
				throw new DispatcherException("Could not read the server's address for " + url, e);
			}
		}
		// Example: ADAPTOR_RETRY_MAX 2 and ADAPTOR_RETRY_INTERVAL 5 give up to three tries, with 5
		// seconds before the second and before the third; the defaults give one try and no wait.
		int retries = intParameter(DispatcherParameter.ADAPTOR_RETRY_MAX, 0);
		int interval = intParameter(DispatcherParameter.ADAPTOR_RETRY_INTERVAL, 0);
		IOException last = null;
		for (int attempt = 0; attempt <= retries; attempt++) {
			if (attempt > 0) {
				logger.info("Retrying " + url + " (" + attempt + "/" + retries + ")");
				try {
					// Multiplying by a long keeps large second values from overflowing an int.
					Thread.sleep(interval * 1000L);
				} catch (InterruptedException e) {
					// The interrupt flag is set again so that code further up can still see the
					// interruption.
					Thread.currentThread().interrupt();
					throw new DispatcherException("Interrupted while waiting to retry " + url, e);
				}
			}
			try {
				return new HTTPMessage(new HTTPPayload(post(url, message.getPayload().getContent())));
			} catch (IOException e) {
				logger.warn("Sending to " + url + " failed: " + e.getMessage());
				last = e;
			}
		}
		// Reached when no try returned; last holds the most recent IOException.
		throw new DispatcherException("Could not send the message to " + url, last);
	}

	private String post(String url, String content) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Without a configuration, the default content type is used and no SOAPAction header
			// is sent.
			String contentType = getConfiguration() == null ? null
				: getConfiguration().getParameterValue(DispatcherParameter.CONTENT_TYPE);
			conn.setRequestProperty("Content-Type", contentType != null ? contentType : DEFAULT_CONTENT_TYPE);
			String soapAction = getConfiguration() == null ? null
				: getConfiguration().getParameterValue(DispatcherParameter.SOAP_ACTION);
			if (soapAction != null) {
				conn.setRequestProperty("SOAPAction", soapAction);
			}
			OutputStream out = conn.getOutputStream();
			try {
				// A null payload content is sent as an empty body.
				out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			// For statuses of 400 or more the body comes from the error stream, which can be null
			// when the server sent no body; that case counts as an empty body.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? "" : read(in);
			// An error status with a body is returned as a normal reply; only an empty body
			// becomes an IOException, which send may retry.
			if (status >= 400 && body.length() == 0) {
				throw new IOException("HTTP status " + status + " from " + url);
			}
			return body;
		} finally {
			// Disconnect runs on every path, including when an exception is thrown.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			// Reads until the end of the stream and decodes the whole buffer as UTF-8 once at the
			// end, so multibyte characters split across reads stay intact.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * A blank or missing value gives the default; for example " 3 " parses to 3, while "three"
	 * throws an unchecked AdaptorRuntimeException out of send.
	 */
	private int intParameter(DispatcherParameter p, int dflt) {
		String v = getConfiguration() == null ? null : getConfiguration().getParameterValue(p);
		if (v == null || v.trim().length() == 0) {
			return dflt;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new AdaptorRuntimeException("Parameter " + p + " is not a number: " + v, e);
		}
	}
}
