/*
 * Downloads a thumbnail image into memory and returns it as a byte stream, sending the request
 * through an HTTP proxy when configuration supplies one. getThumbnail re-encodes the URL and asks
 * getHttpURLConnection for a connection. getHttpURLConnection builds that connection from the
 * properties of getProxyConfiguration, using getProxy and setAuthenticator. A blank URL yields a
 * bundled placeholder image, while any failure during the fetch is logged and yields null.
 */
package com.ericsson.cms.me.server.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class ThumbnailLoader {
	
	private static final Logger logger = Logger.getLogger(ThumbnailLoader.class);
	
	IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
	private static final int BUFFER_SIZE = 512;
	/**
	 * Name of the property set that holds the proxy host, port, username and password keys below.
	 */
	private static final String PROXY_CONFIGURATION = "com.ericsson.cms.me.ui";
	private static final String PROXY_HOST_PARAM = "proxyHost";
	private static final String PROXY_PORT_PARAM = "proxyPort";
	private static final String PROXY_USERNAME_PARAM = "proxyUsername";
	private static final String PROXY_PASSWORD_PARAM = "proxyPassword";
	
	
	public InputStream getThumbnail(String url){
		
		// Stays null if any step in the try throws, so callers get null on failure rather than the
		// placeholder image.
		ByteArrayInputStream bais = null;
		
		if (isEmpty(url)) {
			return getDefaultImageStream();
		}
		
		try {
			//Firstly convert string to java.net.URL.
			URL tempURL = new URL(url);
			//we need to encode the query parameters. 
			//So we construct the URI from the url parts, which encodes them. 
			URI uri = new URI(tempURL.getProtocol(), null, tempURL.getHost(), tempURL.getPort(), tempURL.getPath(),
					tempURL.getQuery(), null);
			// Finally convert URI to URL object.
			URL thumbnailURL = uri.toURL();
			
			// Proxy settings are read again on every call, so configuration changes apply to the
			// next download.
			HttpURLConnection con = getHttpURLConnection(thumbnailURL, getProxyConfiguration());
			InputStream is = con.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			try {
				byte[] b = new byte[BUFFER_SIZE];
				int length;
				
				while ((length = is.read(b)) != -1) {
					baos.write(b, 0, length);
				}
			} finally {
				is.close();
			}
			// The whole body is buffered so the returned stream does not depend on the closed
			// connection.
			bais = new ByteArrayInputStream(baos.toByteArray()); 
			baos.close();
		} catch (Exception e) {
			logger.error("Error reading thumbnail image from '" + url + "'");
			logger.debug(e.getMessage(), e);
		} 
		
		return bais;
	}
	
	private InputStream getDefaultImageStream(){
		// Resolved relative to this class's package, and null if the resource is absent.
		return this.getClass().getResourceAsStream("thumbnail_noimage.png");
	}
	
	private HttpURLConnection getHttpURLConnection(URL url, Map<String, String> props) throws IOException, EncoderException {
		// Without any configuration the request goes direct.
		if(props == null){
			return (HttpURLConnection) url.openConnection();
		}
		
		Proxy proxy = getProxy(props.get(PROXY_HOST_PARAM),props.get(PROXY_PORT_PARAM));
		// A null proxy means the host or port was blank or the port was not positive, so the
		// request falls back to a direct connection.
		if (props != null && proxy != null) {
			HttpURLConnection cnx = (HttpURLConnection) url.openConnection(proxy);
			setAuthenticator(cnx, props.get(PROXY_USERNAME_PARAM),props.get(PROXY_PASSWORD_PARAM));
			return cnx;
		} else {
			return (HttpURLConnection) url.openConnection();
		}
		
	}

	private Proxy getProxy(String proxyHost, String proxyPort){
		if (isEmpty(proxyHost) || isEmpty(proxyPort))
		// Cannot create a proxy without a valid host and port
			return null;

		int proxyPortNum = 0;
		// A non-numeric port such as "abc" throws NumberFormatException, which getThumbnail
		// catches and turns into a null result; "8080" yields a proxy, while "0" yields none.
		proxyPortNum = Integer.parseInt(proxyPort);
		if (proxyPortNum <= 0) {
			return null;
		}
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPortNum));
		return proxy;
	}

	private void setAuthenticator(HttpURLConnection cnx, String proxyUsername, String proxyPassword) throws EncoderException {
		
		// Missing credentials leave the proxy in use but send no authorization header.
		if (isEmpty(proxyUsername) || isEmpty(proxyPassword)) {
			return;
		}
		
		String headerKey = "Proxy-Authorization";
		// Username "u" and password "p" become "u:p", Base64-encoded after conversion with the
		// platform default charset.
		String headerValue = "Basic " + new String(Base64.encodeBase64((proxyUsername
				+ ":" + proxyPassword).getBytes()));
		cnx.setRequestProperty(headerKey, headerValue);
		
	}

	
	private Map<String, String> getProxyConfiguration() {
		Map<String, String> proxyProperties = configurationService.getProperties(PROXY_CONFIGURATION);
		return proxyProperties;
	}

	private boolean isEmpty(String value) {
		// Whitespace-only values also count as empty.
		if (value == null || value.trim().length() == 0) {
			return true;
		}

		return false;
	}
}
