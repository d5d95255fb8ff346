/*
 * Fetches access tokens from a token server over HTTPS using a client certificate from a PKCS#12
 * file, and caches one token per token server URL. getToken serves a cached token while the
 * current time is before its stored refresh time; otherwise it calls requestTokenServerUrl, which
 * builds an SSL socket factory from the keystore, reads the UTF-8 response body and maps it to
 * ActiveAuthenticationResponse with Jackson. The stored refresh time is the server's refresh time
 * moved 180 seconds earlier, so tokens are renewed before they lapse. removeToken evicts an entry
 * so the next getToken call fetches again. Checked failures surface as IllegalStateException.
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
     * Subtracted from the server's refresh time after conversion to milliseconds (180 * 1000 =
     * 180000 ms).
     */
    private static final long REFRESH_TIME_OFFSET_IN_SECOND = 180L;
    private static final Logger logger = LoggerFactory.getLogger(MediaFirstAccessTokenService.class);

    /**
     * Keyed by token server URL; a concurrent map lets getToken and removeToken run from different
     * threads, and two callers that miss at once each fetch a token, with the later put kept.
     */
    private Map<String, TokenInfo> tokenCache = Maps.newConcurrentMap();
    private ObjectMapper objectMapper = new ObjectMapper();

    public String getToken(String tokenServerUrl, String certificateFilePath, String certificatePassword) {
        TokenInfo token = tokenCache.get(tokenServerUrl);
        Date now = new Date();
        // A missing entry, or a current time equal to or past the refresh time, falls through to a
        // new request.
        if (token != null && now.before(token.getRefreshTime())) {
            return token.getToken();
        }
        logger.info("ready to get the token");
        // If the request fails, the exception propagates before the put, so the cache keeps
        // whatever it held.
        ActiveAuthenticationResponse response = requestTokenServerUrl(tokenServerUrl, certificateFilePath, certificatePassword);
        String accessToken = response.getAccessToken();
        Date refreshTime = adjustRefreshTime(response.getRefreshTime());
        tokenCache.put(tokenServerUrl, new TokenInfo(accessToken, refreshTime));
        logger.info("token will be refreshed after {}", refreshTime);
        return accessToken;
    }

    public void removeToken(String tokenServerUrl) {
        this.tokenCache.remove(tokenServerUrl);
    }

    /**
     * The cast requires an https URL; the request is sent with the connection's default method
     * when getInputStream is called.
     */
    ActiveAuthenticationResponse requestTokenServerUrl(String tokenServerUrl, String certificateFilePath, String certificatePassword) {
        try {
            URL url = new URL(tokenServerUrl);

            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

            SSLSocketFactory socketFactory = getSslSocketFactory(certificateFilePath, certificatePassword);
            // The socket factory must be set before getInputStream opens the connection, or the
            // client certificate would not be presented.
            con.setSSLSocketFactory(socketFactory);

            String responseBody;
            try (InputStream in = con.getInputStream()) {
                responseBody = IOUtils.toString(in, StandardCharsets.UTF_8);
            } finally {
                // Runs whether reading succeeds or throws, releasing the connection either way.
                con.disconnect();
            }
            if (logger.isDebugEnabled()) {
                // the body carries the access token, so only its size is logged
                logger.debug("response body received, length: {}", responseBody.length());
            }
            return objectMapper.readValue(responseBody, ActiveAuthenticationResponse.class);

        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | CertificateException | UnrecoverableKeyException | KeyManagementException e) {
            String errorMsg = "fail to get the token, reason:" + e.getMessage();
            logger.error(errorMsg, e);
            // Every checked failure, including a bad keystore password or unreadable certificate
            // file, becomes an unchecked IllegalStateException for the caller.
            throw new IllegalStateException(errorMsg, e);
        }
    }

    private SSLSocketFactory getSslSocketFactory(String certificateFilePath,
            String certificatePassword) throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException,
                                            UnrecoverableKeyException, KeyManagementException {
        // Create a KeyManagerFactory instance with the specific algorithm
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        // Create KeyStore instance with PKCS#12 type
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] keyPassChars;
        try (InputStream keystoreInputStream = new FileInputStream(certificateFilePath)) {
            // The same password both unlocks the keystore and, at the init below, recovers the
            // private key, so the file must use one password for both.
            keyPassChars = certificatePassword.toCharArray();
            keyStore.load(keystoreInputStream, keyPassChars);
        }
        keyManagerFactory.init(keyStore, keyPassChars);
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null trust managers makes the context use the platform's default trust managers
        // to check the server certificate.
        context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());

        return context.getSocketFactory();
    }

    private Date adjustRefreshTime(Date refreshTime) {
        // For a server refresh time of 1000000 ms the stored time is 1000000 - 180000 = 820000 ms.
        return new Date(refreshTime.getTime() - (REFRESH_TIME_OFFSET_IN_SECOND * 1000));
    }

    /**
     * Immutable pair of a token and the moment after which getToken stops returning it.
     */
    static class TokenInfo {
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
