/*
 * Fetches access tokens from a token server over HTTPS with a client certificate, and caches one
 * token per server URL. getToken returns the cached token while its refresh time is still ahead.
 * Otherwise it calls requestTokenServerUrl, which builds a TLS socket factory from a PKCS12 key
 * store file, reads the response body and maps the JSON to the response type. Before caching, the
 * server's refresh time is moved 180 seconds earlier, so a token is renewed ahead of that moment.
 * removeToken drops an entry, so the next getToken call fetches a new token.
 */
package com.ericsson.cms.epgmgmt.export.distribution.mediafirst;

import com.ericsson.cms.epgmgmt.export.distribution.mediafirst.response.ActiveAuthenticationResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaFirstAccessTokenService {

	/**
	 * Given in seconds; adjustRefreshTime multiplies it by 1000 because Date holds milliseconds.
	 */
	private static final long REFRESH_TIME_OFFSET_IN_SECOND = 180;
	private static final Logger logger = LoggerFactory.getLogger(MediaFirstAccessTokenService.class);

	/**
	 * Keyed by token server URL; a concurrent map, so threads can read and write entries without
	 * outside locking.
	 */
	private Map<String,TokenInfo> tokenCache = Maps.newConcurrentMap();
	private ObjectMapper objectMapper = new ObjectMapper();

	public String getToken(String tokenServerUrl, String certificateFilePath, String certificatePassword){

		TokenInfo token = tokenCache.get(tokenServerUrl);
		final Date now = new Date();
		if(token != null ){
			// before is strict, so a token whose refresh time equals now is fetched again.
			if(now.before(token.getRefreshTime())){
				return token.getToken();// do not need to refresh
			}
		}
		logger.info("ready to get the token");
		ActiveAuthenticationResponse response = requestTokenServerUrl(tokenServerUrl, certificateFilePath, certificatePassword);
		String accessToken = response.getAccessToken();
		// Example: a server refresh time of 12:00:00 is stored as 11:57:00, so calls from 11:57:00
		// on fetch a new token.
		Date refreshTime = adjustRefreshTime(response.getRefreshTime());
		// Replaces any earlier entry for the same URL.
		tokenCache.put(tokenServerUrl, new TokenInfo(accessToken,refreshTime));
		logger.info("token will be refreshed after {}",refreshTime);

		return accessToken;

	}
	public void removeToken(String tokenServerUrl){
		tokenCache.remove(tokenServerUrl);
	}

	/**
	 * Any listed failure while loading the key store, connecting or parsing is logged and rethrown
	 * as IllegalStateException with the original cause; the stream and connection are released in
	 * finally either way.
	 */
	ActiveAuthenticationResponse requestTokenServerUrl(String tokenServerUrl, String certificateFilePath, String certificatePassword) {


		InputStream inputStream = null;
		HttpsURLConnection con = null;
		try {
			URL url = new URL(tokenServerUrl);
			con = (HttpsURLConnection) url.openConnection();
			SSLSocketFactory socketFactory = getSslSocketFactory(certificateFilePath, certificatePassword);
			con.setSSLSocketFactory(socketFactory);
			// getInputStream sends the request, so the socket factory must already be set on the
			// connection.
			inputStream = con.getInputStream();
			String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

			if(logger.isDebugEnabled()){
				logger.debug("response body: {}",responseBody);
			}


			return objectMapper.readValue(responseBody, ActiveAuthenticationResponse.class);
		} catch (IOException | NoSuchAlgorithmException | KeyStoreException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
			String errorMsg = "fail to get the token, reason:" + e.getMessage();
			logger.error(errorMsg, e);
			throw new IllegalStateException(errorMsg, e);
		} finally {
			IOUtils.closeQuietly(inputStream);
			if(con != null){
				con.disconnect();
			}
		}
	}

	private SSLSocketFactory getSslSocketFactory(String certificateFilePath, String certificatePassword)
			throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException,
			UnrecoverableKeyException, KeyManagementException {
		// Only key managers are supplied; the null trust manager argument makes SSLContext fall
		// back to the default trust managers for checking the server.
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] keyPassChars;
		try(InputStream keystoreInputStream = new FileInputStream(certificateFilePath)){
			keyPassChars = certificatePassword.toCharArray();
			keyStore.load(keystoreInputStream, keyPassChars);
		}
		// The same password unlocks both the key store and the private key inside it.
		keyManagerFactory.init(keyStore, keyPassChars);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
		return context.getSocketFactory();
	}

	private Date adjustRefreshTime(Date refreshTime) {
		return new Date(refreshTime.getTime() - REFRESH_TIME_OFFSET_IN_SECOND * 1000);
	}



	/**
	 * Immutable pair of a token and the adjusted time after which it must be fetched again.
	 */
	static class TokenInfo{

		private final String token;

		private final Date refreshTime;

		public TokenInfo(String token, Date refreshTime) {
			this.token = token;
			this.refreshTime = refreshTime;
		}


		public String getToken() {
			return token;
		}

		public Date getRefreshTime() {
			return refreshTime;
		}



	}

}
