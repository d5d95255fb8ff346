/*
 * Base HTTP client that sends GET and POST requests through Apache HttpClient and turns each reply
 * into a ResponseEntity holding the status, the UTF-8 body and a header map. The credentials set
 * through the setters or the nested builder decide, per request, which of two HttpClients is used.
 * Both clients are built on first use and kept per instance. An access token, or a user name with
 * a password, goes through the default-SSL client. With neither, the request uses a client
 * authenticated by a key store and trust store from SSLUtil. Subclasses build WPCL calls on top:
 * they post an XML payload from ApiUtil, check the status with validateResponse and parse the
 * reply back into a parameter map.
 */
package com.ericsson.cms.service.api;

import com.ericsson.cms.service.api.exception.RequestException;
import com.ericsson.cms.service.api.util.ApiUtil;
import com.ericsson.cms.service.api.util.SSLUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.EntityUtils;

public abstract class AbstractClient {

    protected String userName;

    protected String password;

    protected String accessToken;

    protected String baseURL;

    private HttpClient trustAllClient;

    private HttpClient certClient;

    /**
     * Headers for every WPCL post, shared by all instances and filled once in the static block;
     * SOAPAction is sent with an empty value.
     */
    private static Map<String, String> wpclHeaderMap = new HashMap<>();

    static {
        // instantiate the WPCL request header
        wpclHeaderMap.put(ApiUtil.CONTENT_TYPE, ApiUtil.XML_MIME_TYPE);
        wpclHeaderMap.put(ApiUtil.ACCEPT, ApiUtil.XML_MIME_TYPE);
        wpclHeaderMap.put("SOAPAction", "");
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * send the GET request to the URL.
     * @param url the request URL.
     * @param headers the header.
     * @return {@link ResponseEntity} object.
     */
    public ResponseEntity sendHttpGetRequest(String url, Map<String, String> headers) {
        try {
            return sendHttpRequest(url, null, ApiUtil.GET_METHOD, headers);
        } catch (Exception e) {
            // Any failure, checked or not, including a failed TLS setup or an I/O error, is
            // wrapped in a RequestException naming the URL; an HTTP error status is not a failure
            // here and comes back inside the ResponseEntity.
            throw new RequestException("fail to request " + url, e);
        }

    }

    /**
     * send the POST request to the URL.
     * @param url the request URL.
     * @param body the http request body.
     * @param headers the http request headers.
     * @return {@link ResponseEntity} object.
     */
    public ResponseEntity sendHttpPostRequest(String url, String body, Map<String, String> headers) {
        try {
            return sendHttpRequest(url, body, ApiUtil.POST_METHOD, headers);
        } catch (Exception e) {
            throw new RequestException("fail to request " + url, e);
        }
    }

    /**
     * Caller headers are set first, so a Basic Authorization header added below replaces a
     * caller-supplied one, because setHeader overwrites headers of the same name. The access token
     * wins over user name and password: with token t and both credentials set, only access_token=t
     * is sent. The token is a request parameter, which RequestBuilder puts in the query string, or
     * into a form-encoded body for a POST or PUT that has no entity.
     */
    public ResponseEntity sendHttpRequest(String url, String body, String method, Map<String, String> headers) throws Exception {
        RequestBuilder requestBuilder = RequestBuilder.create(method).setUri(url);
        // A null or empty body sends no entity at all.
        if (StringUtils.isNotEmpty(body)) {
            requestBuilder.setEntity(EntityBuilder.create().setText(body).build());
        }
        if (headers != null && !headers.isEmpty()) {
            headers.entrySet().forEach(e -> requestBuilder.setHeader(e.getKey(), e.getValue()));
        }

        HttpResponse httpResponse = null;
        if (StringUtils.isNotEmpty(accessToken)) {
            requestBuilder.addParameter(ApiUtil.ACCESS_TOKEN_NAME, accessToken);
            httpResponse = getTrustAllClient().execute(requestBuilder.build());
        } else if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
            // Both user name and password must be non-empty; alice and pw become the Base64 of
            // alice:pw after the Basic prefix.
            requestBuilder.setHeader("Authorization", "Basic " + encodeBasicAuth(userName, password));
            httpResponse = getTrustAllClient().execute(requestBuilder.build());
        } else {
            // With no token and incomplete credentials, the request relies on the client
            // certificate from the key store.
            httpResponse = getCertClient().execute(requestBuilder.build());
        }
        return convertResponseEntity(httpResponse);
    }

    /**
     * send the WPCL protocol request to FM/IM service and return the response
     * parameters.
     *
     * @param uID
     *          the request ID.
     * @param parameters
     *          the request parameters.
     * @return the web service response parameters.
     */
    protected Map<String, String> sendWPCLRequest(String url, String uID, Map<String, String> parameters) {
        String requestPayload = ApiUtil.getDeviceRequestPayload(uID, parameters);
        ResponseEntity entity = sendHttpPostRequest(url, requestPayload, wpclHeaderMap);
        // Checked before parsing, so a 4xx or 5xx reply surfaces as a RequestException carrying
        // its body rather than as a parse error.
        validateResponse(entity);
        return ApiUtil.parseWPCLResponse(entity.getBody());
    }

    protected void validateResponse(ResponseEntity entity) {
        // Only statuses of 400 and above fail; a 302 or a 204 passes and is returned as is.
        if (entity.getStatusCode() >= 400) {
            throw new RequestException("fail to send the request. response status code: "
                    + entity.getStatusCode() + ", the response body is " + entity.getBody());
        }
    }

    private ResponseEntity convertResponseEntity(HttpResponse httpResponse) throws Exception {
        ResponseEntity responseEntity = new ResponseEntity();
        responseEntity.setStatusCode(httpResponse.getStatusLine().getStatusCode());
        // A reply without an entity, such as one for a 204, leaves the body null; reading the
        // entity as text also consumes it.
        responseEntity.setBody(httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));

        Map<String, String> headerMap = new HashMap<>();
        Header[] headers = httpResponse.getAllHeaders();
        if (headers != null && headers.length > 0) {
            for (Header header : headers) {
                // Repeated header names collapse to one key and the last value wins, so of two
                // Set-Cookie headers only the second is kept.
                headerMap.put(header.getName(), header.getValue());
            }
        }
        responseEntity.setResponseHeaders(headerMap);
        return responseEntity;
    }

    /**
     * Built on the first call and reused for the rest of this instance's life; it uses the JVM's
     * default SSL context, so server certificates are checked against the default trust settings.
     */
    private HttpClient getTrustAllClient() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        if (trustAllClient == null) {
            SSLContext sslcontext = SSLContexts.createDefault();
            SSLConnectionSocketFactory sslConnectionFactory =
                    new SSLConnectionSocketFactory(sslcontext);
            trustAllClient = HttpClients.custom().setSSLSocketFactory(sslConnectionFactory).build();
        }
        return trustAllClient;

    }

    private HttpClient getCertClient()
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            CertificateException, FileNotFoundException, IOException, Exception {
        if (certClient == null) {
            // The key store and the trust store are both read through SSLUtil, and the same store
            // password unlocks the private key; a null TrustStrategy keeps standard certificate
            // checking against the loaded trust store.
            SSLContext sslContext = SSLContexts.custom().loadKeyMaterial(SSLUtil.getKeyStore(SSLUtil.KEYSTORE_FILE),
                    SSLUtil.getStorePassword().toCharArray())
                    .loadTrustMaterial(SSLUtil.getKeyStore(SSLUtil.TRUSTSTORE_FILE),
                    (TrustStrategy) null)
                    .build();

            SSLConnectionSocketFactory sslConnectionFactory =
                    new SSLConnectionSocketFactory(sslContext);
            certClient = HttpClients.custom().setSSLSocketFactory(sslConnectionFactory).build();
        }
        return certClient;
    }

    private String encodeBasicAuth(String userName, String password) {
        return Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
    }

    /**
     * Self-typed builder: B is the concrete builder type, so each setter returns it for chaining,
     * and subclasses copy the collected values into the client in build().
     */
    public static abstract class AbstractClientBuilder<B extends AbstractClientBuilder, T extends AbstractClient>
            implements IBuilder<T> {

        protected String baseURL;
        protected String userName;
        protected String password;
        protected String accessToken;

        public B baseURL(String baseURL) {
            this.baseURL = baseURL;
            return (B) this;
        }

        public B userName(String userName) {
            this.userName = userName;
            return (B) this;
        }

        public B password(String password) {
            this.password = password;
            return (B) this;
        }

        public B accessToken(String accessToken) {
            this.accessToken = accessToken;
            return (B) this;
        }

    }

    @FunctionalInterface
    interface IBuilder<T> {
        T build();
    }
}
