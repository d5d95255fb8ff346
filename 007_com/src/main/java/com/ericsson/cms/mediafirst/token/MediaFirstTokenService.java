/*
 * Obtains access tokens for a named resource from a certificate-authenticated HTTPS endpoint and
 * caches them per resource. getToken delegates to getTokenRaw, which returns a cached token while
 * it is still fresh. Otherwise it loads a PKCS12 client key from the properties folder and opens a
 * TLS connection that presents it. It reads the JSON body into ActiveAuthenticationResponse and
 * caches the token with a refresh time moved earlier by a configured offset. All settings come
 * from MediaFirstProperties, looked up by the resource name.
 */
package com.ericsson.cms.mediafirst.token;

import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class MediaFirstTokenService {

	private static final org.apache.log4j.Logger logger = Logger
			.getLogger(MediaFirstTokenService.class);

	/**
	 * Keyed by resource name; a synchronized map, but concurrent callers may still both fetch
	 * and overwrite an entry.
	 */
	private static Map<String, TokenCache> tokenCaches = Collections.synchronizedMap(new HashMap<String, TokenCache>());

	/**
	 * Any failure, checked or unchecked, is logged once here and rethrown wrapped in a plain
	 * Exception, so callers see a single exception type.
	 */
	public static String getToken(String resource) throws Exception {
		try {
			return getTokenRaw(resource);
		} catch (Exception e) {
			String errorMsg = "fail to get the token";
			logger.error(errorMsg, e);
			throw new Exception("fail to get the token", e);
		}
	}

	private static String getTokenRaw(String resource)
			throws ObjectLoadingException, IOException,
			NoSuchAlgorithmException, KeyStoreException, CertificateException,
			UnrecoverableKeyException, KeyManagementException {

		Date now = new java.util.Date();

		// check the token cache first
		TokenCache tokenCache = tokenCaches.get(resource);
		// A cached token is reused only while the current time is strictly before its adjusted
		// refresh time. Otherwise a new token is fetched and the map entry is overwritten.
		if (tokenCache != null && now.before(tokenCache.getRefreshTime())) {
			return tokenCache.getToken();
		}

		// The endpoint URL, key file path and key password are all per-resource properties, so
		// each resource can use its own site and certificate.
		URL url = new URL(MediaFirstProperties.getStringProperty(resource,
				MediaFirstProperties.MF_CERT_ACTIVE_SITE));

		HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance("SunX509");

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		String keyFile = MediaFirstProperties.getStringProperty(resource,
				MediaFirstProperties.MF_CERT_KEY_FILE);

		InputStream keyInput = MediaFirstProperties
				.getResourceAsStream(keyFile);

		String keyPass = MediaFirstProperties.getStringProperty(resource,
				MediaFirstProperties.MF_CERT_KEY_FILE_PASSWORD);
		// The same password unlocks both the keystore and the private key inside it.
		char[] keyPassChars = keyPass.toCharArray();

		try {
			keyStore.load(keyInput, keyPassChars);
		} finally {
			// Closed whether or not load succeeds.
			keyInput.close();
		}

		keyManagerFactory.init(keyStore, keyPassChars);

		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are supplied; passing null trust managers makes the context use the
		// JVM's default trust store to verify the server.
		context.init(keyManagerFactory.getKeyManagers(), null,
				new SecureRandom());

		SSLSocketFactory sockFact = context.getSocketFactory();
		// The socket factory is set before getInputStream, which is where the connection and TLS
		// handshake actually happen.
		con.setSSLSocketFactory(sockFact);

		String responseStr = readInputStream(con.getInputStream());

		ObjectMapper objectMapper = new ObjectMapper();
		ActiveAuthenticationResponse responseWrapper = objectMapper.readValue(
				responseStr, ActiveAuthenticationResponse.class);

		String token = responseWrapper.AccessToken;
		// An error response may parse without an AccessToken, so a missing token fails here
		// instead of being cached as null.
		if (token == null) {
			throw new IOException("no access token in the response");
		}
		Date refreshTime = adustRefreshTime(resource,
				responseWrapper.RefreshTime);
		tokenCaches.put(resource, new TokenCache(token, refreshTime));

		return token;
	}

	private static Date adustRefreshTime(String resourceName, Date refreshTime) {
		long refreshTimeOffsetInSecond = MediaFirstProperties.getLongProperty(
				resourceName,
				MediaFirstProperties.MF_TOKEN_REFRESH_TIME_OFFSET);

		// The offset is in seconds and converted to milliseconds. For example, a refresh time of
		// 12:00:00 with offset 300 gives 11:55:00, so the token is renewed five minutes early.
		return new Date(refreshTime.getTime() - refreshTimeOffsetInSecond * 1000);
	}

	public static Map<String, TokenCache> getTokenCaches() {
		return tokenCaches;
	}

	/**
	 * Replaces the whole cache map; later lookups and stores use whatever map is passed in.
	 */
	public static void setTokenCaches(Map<String, TokenCache> tokenCaches) {
		MediaFirstTokenService.tokenCaches = tokenCaches;
	}

	/**
	 * Line breaks are dropped when joining lines; a read error is logged and rethrown unchecked.
	 */
	private static String readInputStream(InputStream is) {
		// Decodes with the platform default charset, since InputStreamReader is built without one.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder(1024);

		try {

			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			logger.error("fail to read the response string", e);
			throw new RuntimeException("fail to read the response string", e);
		} finally {
			IOUtils.closeQuietly(rd);
			IOUtils.closeQuietly(is);
		}

		return sb.toString();
	}

}
