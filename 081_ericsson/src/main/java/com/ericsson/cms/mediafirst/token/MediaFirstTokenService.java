package com.ericsson.cms.mediafirst.token;

import com.ericsson.cms.mediafirst.util.MediaFirstCredentialsUtil;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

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

/**
 * Static-only helper that fetches a client-certificate authenticated token per resource and caches
 * it until its refresh time.
 */
public class MediaFirstTokenService {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(MediaFirstTokenService.class));

    /**
     * Keyed by resource name; a synchronized map, but concurrent calls may still each fetch a
     * token.
     */
    public static Map<String, TokenCache> tokenCaches = Collections.synchronizedMap(new HashMap<>());

    private MediaFirstTokenService() {
    };

    /**
     * get access token from MF active authentication site.
     *
     * @return the access token, taken from the cache while its refresh time
     *         has not been reached
     * @throws Exception
     *             when the token cannot be obtained
     */
    public static String getToken(final String resource) throws Exception {
        // Every failure is logged and rewrapped into one plain Exception with the same message.
        try {
            return getTokenRaw(resource);
        } catch (final Exception e) {
            final String errorMsg = "fail to get the token";
            logger.error(errorMsg, e);
            throw new Exception(errorMsg, e);
        }
    }

    /*
     * the actual implementation needs to throw exceptions for all exceptional
     * cases.
     */
    private static String getTokenRaw(final String resource)
            throws ObjectLoadingException, IOException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException,
            UnrecoverableKeyException, KeyManagementException {

        final Date now = new Date();

        final TokenCache tokenCache = tokenCaches.get(resource);

        // The cached token is reused strictly before the refresh time; at or after it a new token
        // is fetched.
        if (tokenCache != null && now.before(tokenCache.getRefreshTime())) {
            return tokenCache.getToken();
        }

        final URL url = new URL(MediaFirstProperties.getStringProperty(
                resource, "mediafirst.certification.active.site"));

        // The connection is not opened until getInputStream, so setting the socket factory below
        // still takes effect.
        final HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory
                .getInstance("SunX509");
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load the certificate
        final InputStream keyInput = MediaFirstCredentialsUtil
                .getResourceCredentialAsStream(resource, ".certificate");
        final String keyPass = MediaFirstCredentialsUtil.getStringCredential(
                resource, ".certificate.password");
        // The same password unlocks both the PKCS12 store and its private key.
        final char[] keyPassChars = keyPass.toCharArray();
        try {
            keyStore.load(keyInput, keyPassChars);
        } finally {
            keyInput.close();
        }
        // intialize
        keyManagerFactory.init(keyStore, keyPassChars);
        final SSLContext context = SSLContext.getInstance("TLS");
        // A null trust manager array makes the JVM default trust store validate the server.
        context.init(keyManagerFactory.getKeyManagers(), null,
                new SecureRandom());
        final SSLSocketFactory sockFact = context.getSocketFactory();
        con.setSSLSocketFactory(sockFact);

        final String responseStr = readInputStream(con.getInputStream());

        final ActiveAuthenticationResponse responseWrapper = new ObjectMapper()
                .readValue(responseStr, ActiveAuthenticationResponse.class);
        // Error and Expiration in the response are not checked; a missing token is not cached.
        final String token = responseWrapper.AccessToken;
        if (token == null) {
            throw new IOException("no access token in the response");
        }
        // Refresh time is measured from after the response arrives, not from the Expiration field.
        final Date refreshTime = adustRefreshTime(resource);

        // this needs to be done at the last step, which makes sure all previous
        //steps are done.
        tokenCaches.put(resource, new TokenCache(token, refreshTime));
        
        return token;
    }

    /*
     * the refresh time is now plus the configured number of seconds.
     */
    private static Date adustRefreshTime(String resourceName) {
        // A property that cannot be loaded gives 0, making the refresh time now, so every call
        // fetches again.
        final long refreshTimeInSecond = MediaFirstProperties
                .getLongProperty(resourceName,
                        "mediafirst.token.refresh.time.seconds");
        // For example 3000 seconds gives now plus 3,000,000 ms.
        return new Date(System.currentTimeMillis() + refreshTimeInSecond
                * 1000L);
    }

    public static Map<String, TokenCache> getTokenCaches() {
        return tokenCaches;
    }

    /**
     * Replaces the whole map, dropping all cached tokens unless the new map holds them.
     */
    public static void setTokenCaches(Map<String, TokenCache> tokenCaches) {
        MediaFirstTokenService.tokenCaches = tokenCaches;
    }

    /**
     * Line breaks are dropped when the lines are joined; the default charset is used.
     */
    private static String readInputStream(final InputStream is) {
        final BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder(1024);
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (final IOException e) {
            // A read error is logged and rethrown unchecked, so no partial content is returned.
            logger.error("fail to read the response string", e);
            throw new RuntimeException("fail to read the response string", e);
        } finally {
            IOUtils.closeQuietly(rd);
            IOUtils.closeQuietly(is);
        }
        return sb.toString();
    }
}
