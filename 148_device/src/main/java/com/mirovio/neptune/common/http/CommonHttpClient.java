/*
 * Builds one Apache HttpClient per instance from a builder and sends requests through it. The
 * constructor fixes the timeouts and the TLS setup (trust every certificate, key and trust stores
 * read from files, or the library default) and turns off the library's own retries, so retrying
 * happens only in sendHttpRequest's loop under the RetryPolicy. Each attempt builds a fresh
 * request with the caller's headers and the configured Authorization, executes it, copies status,
 * body and headers into a ResponseEntity and releases the connection. A non-2xx answer is returned
 * like any other; callers decide with validateResponse whether it is an error.
 */
package com.mirovio.neptune.common.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.retry.RetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;

/**
 * A small HTTP client over Apache HttpClient: sends a request with the configured timeouts, TLS
 * mode and Authorization header, retries it on the exceptions its retry policy names, and gives
 * back the status, body and headers of the answer.
 */
public class CommonHttpClient {

    private static final Logger logger = Logger.getLogger(CommonHttpClient.class);

    /**
     * One client for the instance's whole life, reused by every request, so its connection pool is
     * shared across calls.
     */
    private final CloseableHttpClient client;
    /**
     * Attached to every request in createRequest; a value of -1 leaves that timeout to the
     * library.
     */
    private final RequestConfig requestConfig;
    private final String host;
    private final String userName;
    private final String password;
    private final String accessToken;
    /**
     * Not final: setAuthorizationMethod can change it after construction, while userName, password
     * and accessToken stay as built.
     */
    private AuthorizationMethod authorizationMethod;
    /**
     * May be null, in which case the first IOException is thrown at once without a retry.
     */
    private RetryPolicy retryPolicy;

    private CommonHttpClient(CommonHttpClientBuilder builder) {
        this.requestConfig = RequestConfig.custom()
            .setConnectTimeout(builder.connectionTimeOut)
            .setConnectionRequestTimeout(builder.connectionRequestTimeOut)
            .setSocketTimeout(builder.socketTimeOut)
            .build();
        // With automatic retries off, attempts are counted and spaced only by retryPolicy.
        HttpClientBuilder clientBuilder = HttpClientBuilder.create().disableAutomaticRetries();
        // Null for SSLMode.NONE, which keeps the builder's default socket factory.
        SSLConnectionSocketFactory sslFactory = createSslFactory(builder);
        if (sslFactory != null) {
            clientBuilder.setSSLSocketFactory(sslFactory);
        }
        this.client = clientBuilder.build();
        this.host = builder.host;
        this.userName = builder.userName;
        this.password = builder.password;
        this.accessToken = builder.accessToken;
        this.authorizationMethod = builder.authorizationMethod;
        this.retryPolicy = builder.retryPolicy;
    }

    private static SSLConnectionSocketFactory createSslFactory(CommonHttpClientBuilder builder) {
        try {
            // Accepts any certificate chain and skips the host name check.
            if (builder.sslMode == SSLMode.ACCEPT_ALL) {
                SSLContext context = new SSLContextBuilder().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
                return new SSLConnectionSocketFactory(context, NoopHostnameVerifier.INSTANCE);
            }
            if (builder.sslMode == SSLMode.CERT) {
                // One password, read from one file, opens both stores and the private keys;
                // without a password file it is null and passed on as is.
                char[] storePassword = readPassword(builder.certPasswordFilePath);
                SSLContextBuilder contextBuilder = SSLContexts.custom();
                if (builder.keyStoreFilePath != null) {
                    contextBuilder.loadKeyMaterial(loadStore(builder.keyStoreFilePath, storePassword), storePassword);
                }
                if (builder.trustStoreFilePath != null) {
                    // With a null trust strategy only the certificates in the trust store decide
                    // trust.
                    contextBuilder.loadTrustMaterial(loadStore(builder.trustStoreFilePath, storePassword), null);
                }
                return new SSLConnectionSocketFactory(contextBuilder.build());
            }
            return null;
        } catch (Exception e) {
            // Any failure reading the files or building the context stops construction with an
            // unchecked exception, so no client is built with half-set TLS.
            throw new IllegalStateException("Could not set up TLS for the HTTP client: " + e.getMessage(), e);
        }
    }

    private static char[] readPassword(String passwordFilePath) throws IOException {
        if (passwordFilePath == null) {
            return null;
        }
        // Trimmed so that a trailing newline in the password file is not part of the password.
        return new String(Files.readAllBytes(new File(passwordFilePath).toPath()), StandardCharsets.UTF_8).trim()
            .toCharArray();
    }

    private static KeyStore loadStore(String path, char[] password) throws Exception {
        // The JVM's default store type, so both store files must be in that format.
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        return store;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setAuthorizationMethod(AuthorizationMethod authorizationMethod) {
        this.authorizationMethod = authorizationMethod;
    }

    /**
     * Sends the request, again while it fails with an exception the retry policy retries on.
     * An answer of any status is returned as it is (see validateResponse); a request that still
     * cannot be sent throws a RequestException.
     *
     * @param url the full URL, or a path below the configured host
     * @param body the request body (sent for POST and PUT), or null
     */
    public ResponseEntity sendHttpRequest(String url, Object body, HttpMethod method, Map<String, String> headers) {
        String target = (host != null && !url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) ? host + url : url;
        int attempts = 0;
        while (true) {
            attempts++;
            try {
                // The request is built again on each attempt, so every try picks up the current
                // authorizationMethod.
                return execute(createRequest(target, body, method, headers));
            } catch (IOException e) {
                // The policy gets the number of attempts made so far and the exception; only
                // IOExceptions reach it, while other runtime exceptions from the client leave the
                // loop at once.
                if (retryPolicy == null || !retryPolicy.canRetry(attempts, e)) {
                    throw new RequestException(method + " " + target + " failed after " + attempts + " attempt(s): "
                        + e.getMessage(), e);
                }
                logger.warn(method + " " + target + " failed (" + e.getMessage() + "), attempt " + attempts
                    + "; retrying");
                // Waits the policy's interval before the next attempt; an interrupt ends the loop
                // with a RequestException.
                sleep(retryPolicy.getRetryInterval());
            }
        }
    }

    /** Rejects an answer whose status is not a success (2xx). */
    public void validateResponse(ResponseEntity response) {
        int status = response.getStatusCode();
        // For example 204 passes, while 302 and 404 throw a RequestException carrying the status
        // and the body.
        if (status < 200 || status >= 300) {
            throw new RequestException("Request failed with status " + status + ": " + response.getBody(), status);
        }
    }

    private HttpRequestBase createRequest(String url, Object body, HttpMethod method, Map<String, String> headers) {
        HttpRequestBase request;
        // Any HttpMethod other than POST, PUT and DELETE is sent as GET.
        switch (method) {
            case POST:
                request = new HttpPost(url);
                break;
            case PUT:
                request = new HttpPut(url);
                break;
            case DELETE:
                request = new HttpDelete(url);
                break;
            default:
                request = new HttpGet(url);
        }
        request.setConfig(requestConfig);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setHeader replaces an earlier value of the same name, so the Authorization set
                // below wins over one passed in headers.
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        if (authorizationMethod == AuthorizationMethod.BASIC) {
            request.setHeader("Authorization", "Basic " + new EncodeDecodeHelper().encodeBasicAuth(userName, password));
        } else if (authorizationMethod == AuthorizationMethod.BEARER) {
            request.setHeader("Authorization", "Bearer " + accessToken);
        }
        // Only POST and PUT can carry an entity; a body given with GET or DELETE is dropped. The
        // body is sent as its toString in UTF-8.
        if (body != null && request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(body.toString(), StandardCharsets.UTF_8));
        }
        return request;
    }

    private ResponseEntity execute(HttpRequestBase request) throws IOException {
        try {
            HttpResponse response = client.execute(request);
            ResponseEntity entity = new ResponseEntity();
            entity.setStatusCode(response.getStatusLine().getStatusCode());
            // The whole body is read into a string here, so it is kept after the connection is
            // released in finally.
            entity.setBody(response.getEntity() == null ? null
                : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            for (Header header : response.getAllHeaders()) {
                // Stored in a map, so a header repeated in the answer keeps only its last value.
                entity.getResponseHeaders().put(header.getName(), header.getValue());
            }
            return entity;
        } finally {
            // Runs on success and on failure and returns the connection to the shared pool, so
            // later requests do not wait for a free one.
            request.releaseConnection();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again before giving up, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new RequestException("Interrupted while waiting to retry", e);
        }
    }

    /** Builds a CommonHttpClient; timeouts are in milliseconds (-1: the system default). */
    public static class CommonHttpClientBuilder {

        private int connectionTimeOut = -1;
        private int connectionRequestTimeOut = -1;
        private int socketTimeOut = -1;
        private RetryPolicy retryPolicy;
        /**
         * By default no Authorization header is sent.
         */
        private AuthorizationMethod authorizationMethod = AuthorizationMethod.NO_AUTHORIZATION;
        private String accessToken;
        /**
         * By default the library's standard TLS setup is used.
         */
        private SSLMode sslMode = SSLMode.NONE;
        private String host;
        private String userName;
        private String password;
        private String keyStoreFilePath;
        private String trustStoreFilePath;
        /**
         * Read only in CERT mode; the one password serves both stores.
         */
        private String certPasswordFilePath;

        public CommonHttpClientBuilder connectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        public CommonHttpClientBuilder connectionRequestTimeOut(int connectionRequestTimeOut) {
            this.connectionRequestTimeOut = connectionRequestTimeOut;
            return this;
        }

        public CommonHttpClientBuilder socketTimeOut(int socketTimeOut) {
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        public CommonHttpClientBuilder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public CommonHttpClientBuilder authorizationMethod(AuthorizationMethod authorizationMethod) {
            this.authorizationMethod = authorizationMethod;
            return this;
        }

        public CommonHttpClientBuilder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public CommonHttpClientBuilder sslMode(SSLMode sslMode) {
            this.sslMode = sslMode;
            return this;
        }

        public CommonHttpClientBuilder host(String host) {
            this.host = host;
            return this;
        }

        public CommonHttpClientBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public CommonHttpClientBuilder password(String password) {
            this.password = password;
            return this;
        }

        public CommonHttpClientBuilder keyStoreFilePath(String keyStoreFilePath) {
            this.keyStoreFilePath = keyStoreFilePath;
            return this;
        }

        public CommonHttpClientBuilder trustStoreFilePath(String trustStoreFilePath) {
            this.trustStoreFilePath = trustStoreFilePath;
            return this;
        }

        public CommonHttpClientBuilder certPasswordFilePath(String certPasswordFilePath) {
            this.certPasswordFilePath = certPasswordFilePath;
            return this;
        }

        /**
         * Each build makes a new client with its own connection pool.
         */
        public CommonHttpClient build() {
            return new CommonHttpClient(this);
        }
    }
}
