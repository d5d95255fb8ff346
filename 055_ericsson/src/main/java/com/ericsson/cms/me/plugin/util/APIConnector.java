/*
 * Fetches the body of an HTTP resource as a single string. The options overload copies any
 * non-blank proxyHost and proxyPort values into JVM system properties and then delegates to the
 * string overload. That overload parses the URL and maps failures onto plugin exceptions. The URL
 * overload opens the connection, reads the stream, and always closes the reader and disconnects.
 * When reading fails and a connection exists, the HTTP status and error body are raised together
 * as an MEConnectException.
 */
package com.ericsson.cms.me.plugin.util;

import com.ericsson.cms.me.plugin.exception.MEConnectException;
import com.ericsson.cms.me.plugin.exception.MEPluginException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class APIConnector {

	public final static String PROXY_HOST_PARAM = "proxyHost";
	public final static String PROXY_PORT_PARAM = "proxyPort";
	
	public APIConnector() {
	}

	public static String request(String apiURL, Map<String, String> options) 
		throws MEConnectException, MEPluginException {

		// System properties are process-wide, so a proxy set here stays in force for every later
		// request in the JVM, including requests made without options. Blank or missing values
		// leave any earlier setting untouched.
		String proxyHost = options.get(PROXY_HOST_PARAM);
		if (proxyHost != null && proxyHost.trim().length() > 0)
			System.getProperties().put(PROXY_HOST_PARAM, proxyHost);

		String proxyPort = options.get(PROXY_PORT_PARAM);
		if (proxyPort != null && proxyPort.trim().length() > 0)
			System.getProperties().put(PROXY_PORT_PARAM, proxyPort);

		return request(apiURL);
	}
	
	/**
	 * An MEConnectException passes through unchanged so callers keep the status code. A malformed
	 * URL or any other failure is wrapped in MEPluginException.
	 */
	public static String request(String apiURL) throws MEConnectException, MEPluginException {
		String result = "";
		
		try {
			URL url = new URL(apiURL);
			result = request(url);
		} catch (MalformedURLException mue) {
			throw new MEPluginException(mue);
		} catch (MEConnectException mce) {
			throw mce;
		} catch (Exception e) {
			throw new MEPluginException(e);
		}
		
		return result;
	}

	public static String request(URL url) throws IOException, MEConnectException, Exception {
		StringBuilder resultBuilder = new StringBuilder();
		HttpURLConnection cnx = null;
		BufferedReader reader = null;
		try {
			cnx = (HttpURLConnection) url.openConnection();
			
			InputStream is = cnx.getInputStream();
			// Bytes are decoded as UTF-8, not the charset the response declares.
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			reader = new BufferedReader(isr);
			String curLine = null;

			// readLine drops line terminators and nothing is re-added, so a body of "a\nb" comes
			// back as "ab".
			while ((curLine = reader.readLine()) != null) {
				resultBuilder.append(curLine);
			}

		} catch (Exception e) {
			if (cnx != null && cnx instanceof HttpURLConnection) {
				HttpURLConnection httpCnx = (HttpURLConnection) cnx;
				try {
					// Reading the status and error body reports why the server refused, e.g. a 404
					// with its error page. If this step itself fails, the exception from the first
					// read is rethrown instead.
					int responseCode = httpCnx.getResponseCode();

					InputStream errorStream = httpCnx.getErrorStream();
					BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
					StringBuilder errorBuilder = new StringBuilder();
					String errorLine = null;

					while ((errorLine = errorReader.readLine()) != null) {
						errorBuilder.append(errorLine);
					}

					throw new MEConnectException(responseCode, errorBuilder.toString());
				} catch (MEConnectException mpe) {
					throw mpe;
				} catch (Exception ex) {
					throw e;
				}
			} else {
				throw e;
			}
		} finally {
			// Close failures are ignored so they cannot hide the result or an exception already
			// being thrown.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {}
			}

			if (cnx != null && cnx instanceof HttpURLConnection) {
				HttpURLConnection httpCnx = (HttpURLConnection) cnx;
				httpCnx.disconnect();
			}
		}

		// When the connection could not be opened, the original exception is rethrown.
		return resultBuilder.toString();
	}
	
	public static void main(String[] args) {
		try {
			String baseurl = "http://api.rottentomatoes.com/api/public/v1.0/movies/771205893.json";
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("apiKey", "YOUR_API_KEY");
			String url = QueryBuilder.create(baseurl, params);
			System.out.println("Querying " + url);
			Map<String, String> props = new HashMap<String, String>();
			props.put(PROXY_HOST_PARAM, "proxy.example");
			props.put(PROXY_PORT_PARAM, "8080");
			System.out.println(APIConnector.request(url, props));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
