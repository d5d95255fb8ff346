/*
 * Checks a string of Camel FTP or SFTP endpoint options by asking Camel itself to build an
 * endpoint from each option in turn. verify strips leading '&' characters, splits on '&' and
 * passes each name=value pair to verifyByCamel. It stops at the first failure, and composeErrMsg
 * shortens that failure's message. A null result means every option was accepted.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.camel.ResolveEndpointFailedException;
import org.apache.camel.impl.DefaultCamelContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * A base verifier lets you verify the option's validity by camel framework.
 */
public final class CamelFtpOptionsVerifier {

	private static Logger logger = LoggerFactory.getLogger(CamelFtpOptionsVerifier.class);

	/**
	 * Option suffixes for provider and receiver endpoints. Each begins with '&', the same leading
	 * separator that verify strips from its input.
	 */
	public static final String PROVIDER_FTP_OPTS = "&throwExceptionOnConnectFailed=true&maximumReconnectAttempts=0&disconnect=true&noop=false&delete=false&separator=UNIX";

	public static final String PROVIDER_SFTP_OPTS = "&throwExceptionOnConnectFailed=true&maximumReconnectAttempts=0&disconnect=true&noop=false&delete=false&separator=UNIX";

	public static final String RECEIVER_FTP_OPTS = "&maximumReconnectAttempts=0&disconnect=true&separator=UNIX";

	public static final String RECEIVER_SFTP_OPTS = "&maximumReconnectAttempts=0&disconnect=true&separator=UNIX";

	/**
	 * Only static methods are offered, so no instance can be created.
	 */
	private CamelFtpOptionsVerifier() {
	}

	/**
	 * Verify the given camel endpoint options by camel framework
	 *
	 * @param endpointScheme
	 *            the endpoint scheme
	 * @param optionStr
	 *            the option string in format of 'param1=value1&param2=value2...'
	 * @return error message if any otherwise <code>null</code>
	 */
	public static String verify(EndpointSchemaEnum endpointScheme, String optionStr) {
		optionStr = normalizeOptionStr(optionStr);
		logger.info("verifying camel {} option:{}...", endpointScheme.name(), optionStr);

		// Example: "&binary=true&foo=1" is trimmed and split into "binary=true" and "foo=1", which
		// are checked in that order, and the first error ends the loop.
		String[] options = optionStr.split("&");

		for (String optionValuePair : options) {
			String errMsg = verifyByCamel(endpointScheme, optionValuePair);

			if (null != errMsg) {
				return composeErrMsg(optionValuePair, errMsg);
			}
		}

		return null;
	}

	private static String verifyByCamel(EndpointSchemaEnum endpointScheme, String optionStr) {
		// setup camel context
		DefaultCamelContext context = new DefaultCamelContext();

		int dummyPort = 21;

		String uri;
		try {
			// Only the query part matters here. The scheme name, placeholder user, loopback host,
			// port 21 and root path just form a URI Camel can resolve, and an unknown or badly
			// typed option makes getEndpoint throw ResolveEndpointFailedException.
			uri = new URI(endpointScheme.name(), "dummyUser", "127.0.0.1", dummyPort, "/", optionStr, null).toString();
			context.getEndpoint(uri);
		} catch (URISyntaxException e) {
			logger.debug(e.getMessage(), e);
			return e.getMessage();
		} catch (ResolveEndpointFailedException e) {
			logger.debug(e.getMessage(), e);
			return e.getMessage();
		}

		return null;
	}

	private static String composeErrMsg(String optionStr, String rawErrMsg) {
		// Example: for pair "foo=1" and a message "X due to: Y", the two parts give "foo=1 : Y".
		// Three parts instead keep the text after "couldn't be set on the endpoint. ", and any
		// other count keeps the whole raw message.
		String[] items = rawErrMsg.split(" due to: ");
		switch (items.length) {
		case 2:
			return String.format("%s : %s", optionStr, items[1]);
		case 3:
			items = rawErrMsg.split("couldn't be set on the endpoint. ");
			return String.format("%s : %s", optionStr, items[1]);
		default:
			return String.format("%s : %s", optionStr, rawErrMsg);
		}
	}

	private static String normalizeOptionStr(String optionStr) {
		return StringUtils.trimLeadingCharacter(optionStr, '&');
	}
}
