/*
 * Servlet filter that checks the client certificate fingerprint sent in the
 * X-SSL-Client-FINGERPRINT header against one expected value, read from a file at configuration
 * time. A matching request gets a principal named "services" as a request attribute and continues;
 * a non-matching one gets 401. A request without the header continues unchanged. If no expected
 * value was loaded, any header value is rejected.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

public class TrustedSSLClientFilter extends BaseSecurityFilter {

	private static final String SSL_FUNCTIONAL_USER_ID = "services";
	private static final String SSL_CONFIG_FILE = "ssl_trusted_file";

	/**
	 * Replaced by the ssl_trusted_file init parameter when that is not blank.
	 */
	private String sslConfigFile = "/var/lib/nobody/.cms_fingerprint";

	/**
	 * Stays null when the file is missing or unreadable, or holds only comment and blank lines.
	 */
	private String expectedFingerprint;

	@Override
	public void applyFilter(final HttpServletRequest request, final HttpServletResponse response,
			final FilterChain filterChain) throws IOException, ServletException {

		try {
			if (validateSSLClient(request, response)) {
				filterChain.doFilter(request, response);
			} else {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Untrusted client certificate");
			}
		} catch (ServletException se) {
			logger.error("Failed to validate SSL client. Responding with 500", se);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to validate SSL client");
		}
	}

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {
		String scFile = config.getInitParameter(SSL_CONFIG_FILE);
		sslConfigFile = (scFile == null || scFile.trim().length() == 0) ? sslConfigFile : scFile;
		readConfigAndCacheFingerprint();
	}

	/**
	 * Uses the first line that does not start with "#" and is not blank, trimmed. A line with
	 * spaces before "#" is not treated as a comment, because startsWith runs on the untrimmed
	 * line.
	 */
	private void readConfigAndCacheFingerprint() {
		String line = null;
		File f = new File(sslConfigFile);

		if (f.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(f));
				// The loop ends either at the first content line or at end of file, where line is
				// null.
				while ((line = br.readLine()) != null) {
					if (!line.startsWith("#") && line.trim().length() > 0) {
						break;
					}
				}
			} catch (Exception e) {
				logger.warn("Fingerprint file not found. This environment wont be able to operate with Trusted SSL Clients");
				// A read failure leaves expectedFingerprint unchanged.
				return;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

		if (line == null) {
			logger.warn("Fingerprint file not found. This environment wont be able to operate with Trusted SSL Clients");
		} else {
			expectedFingerprint = line.trim();
		}
	}


	private boolean validateSSLClient(ServletRequest servletRequest, ServletResponse servletResponse)
			throws ServletException {

		String fingerPrint =
				((HttpServletRequest) servletRequest).getHeader("X-SSL-Client-FINGERPRINT");

		// A missing or blank header is let through as true, with no principal set.
		if (fingerPrint != null && fingerPrint.trim().length() != 0) {
			boolean isTrusted = isTrustedClient(fingerPrint);
			if (isTrusted) {
				// The attribute name matches the session key of OAuthAuthenticationFilter, but
				// here the principal is set on the request.
				NeptunePrincipal principal = new NeptunePrincipal();
				principal.setUserName(SSL_FUNCTIONAL_USER_ID);
				((HttpServletRequest) servletRequest).setAttribute("neptune_sso_oauth2_principal",
						principal);
			}

			return isTrusted;
		}

		return true;
	}

	private boolean isTrustedClient(String fingerPrint) throws ServletException {
		if (expectedFingerprint == null) {
			logger.debug("This environment is not configured to operate with Trusted SSL Clients");
			return false;
		}

		try {
			// The file is expected to hold the hex SHA-1 of the header value wrapped as
			// "NeptuneComponent:<value>:TrustedClient". getBytes uses the platform default
			// charset.
			fingerPrint = "NeptuneComponent:" + fingerPrint + ":TrustedClient";
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(fingerPrint.getBytes());
			fingerPrint = DatatypeConverter.printHexBinary(bytes);
			// printHexBinary yields uppercase hex, so the comparison ignores case to accept a
			// lowercase file value.
			if (expectedFingerprint.equalsIgnoreCase(fingerPrint)) {
				return true;
			} else {
				logger.debug("Invalid fingerprint, can not trust request, but continuing forward with rest of the filters.");
				return false;
			}
		} catch (Exception e) {
			// Any failure, such as a missing digest algorithm, is wrapped so that applyFilter
			// answers 500.
			throw new ServletException("Failed to evaluate client reliability", e);
		}
	}

}
