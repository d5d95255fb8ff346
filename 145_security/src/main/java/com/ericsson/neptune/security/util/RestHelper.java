/*
 * Sends one authenticated GET to a REST URL and returns the answer body as a single string. It
 * puts SSLUtil's shared socket factory on HTTPS connections when one is set, adds the token as a
 * Bearer header when given, and turns any status other than 200 into an IOException.
 */
package com.ericsson.neptune.security.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * Calls a Neptune REST service with the SSO access token as bearer token and returns the JSON body.
 */
public class RestHelper {
	private static Logger logger = Logger.getLogger(RestHelper.class);
	private static final int TIMEOUT = 15000;

	public String sendRest(String url, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A plain HTTP connection, or a null factory, keeps the JVM's default TLS setup.
		if (conn instanceof HttpsURLConnection && SSLUtil.getInstance().getSslSocketFactory() != null) {
			((HttpsURLConnection) conn).setSSLSocketFactory(SSLUtil.getInstance().getSslSocketFactory());
		}
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Accept", "application/json");
		if (token != null) {
			conn.setRequestProperty("Authorization", "Bearer " + token);
		}
		// getResponseCode sends the request; checking it first lets a non-200 answer be refused
		// without reading its body.
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			logger.warn("REST call " + url + " answered " + status);
			throw new IOException("REST call " + url + " failed with status " + status);
		}
		StringBuilder body = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so a multi-line body comes back joined into one
				// line.
				body.append(line);
			}
		} finally {
			reader.close();
		}
		return body.toString();
	}
}
