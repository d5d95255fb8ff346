/*
 * Ingests a title by POSTing its metadata XML to the CMS title-ingest endpoint and returns the id
 * from the Location header of the reply. Callers set it up fluently. The constructor takes the
 * metadata, and setters supply the host, credentials and API path, which is either given directly
 * or formatted from provider id and content class with workflow messaging on. Then
 * ingestTitleByCMSAPI sends it. The HTTP client is built on first send and reused, with 60-second
 * timeouts and retries on IOException.
 */
package com.ericsson.cms.prepack.common.util;

import com.mirovio.neptune.common.http.AuthorizationMethod;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class TitleIngestHelper {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger
            .getLogger(TitleIngestHelper.class));
    /**
     * The two %s slots take the provider id and the content class. Appending "true" or "false"
     * completes the sendWorkflowMsg flag.
     */
    private static final String INGEST_API_FORMAT = "/services/titles/ingest?providerId=%s&contentClass=%s&sendWorkflowMsg=";
    private static final int DEFAULT_TIMEOUT = 60000;
    /**
     * Used both by the outer status loop and by the client's own retry policy for IOException.
     */
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_INTERVAL_IN_MILLISECOND = 5000;

    private CommonHttpClient httpClient;
    private String host;
    private String ingestApi;
    private String metadata;
    private String username;
    private String password;

    public TitleIngestHelper(String metadata) {
        this.metadata = metadata;
    }

    public String ingestTitleByCMSAPI() throws InterruptedException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        int currentRetryTimes = 0;
        ResponseEntity response = new ResponseEntity();

        // Send request to ingest the title, need to retry if response status is
        // not expected.
        while (currentRetryTimes <= RETRY_COUNT) {
            // The loop runs for counts 0 to 3, which is up to four POSTs. It sleeps 5 seconds
            // after each failed attempt, including the last.
            response = getHttpClient().sendHttpRequest(ingestApi, metadata, HttpMethod.POST,
                    headers);

            // Success needs status exactly 200 plus a Location header. Any other status, 201
            // included, counts as a failure and is retried.
            if (response.getStatusCode() == 200
                    && response.getResponseHeaders().get("Location") != null) {
                String locationHeader = (String) response.getResponseHeaders().get("Location");

                // Return the last path segment of the location header.
                return locationHeader
                        .substring(locationHeader.lastIndexOf('/') + 1);
            }
            currentRetryTimes += 1;
            // An interrupt during this sleep ends the method with InterruptedException.
            Thread.sleep(RETRY_INTERVAL_IN_MILLISECOND);
        }

        // Throw exception if we still do not get expected response after max
        // retry.
        String errorMessage = String.format("Response status code is %s, error message: %s",
                response.getStatusCode(), response.getBody());
        LOGGER.error(errorMessage);
        // The message reports the status and body of the last response.
        throw new IllegalStateException(errorMessage);
    }

    public TitleIngestHelper setIngestApiPath(String ingestApiPath) {
        this.ingestApi = ingestApiPath;
        return this;
    }

    public TitleIngestHelper setupIngestApiWithSendMsgEnabled(String providerId,
            String contentClass) {
        // For example, provider "P1" and class "Movie" give
        // /services/titles/ingest?providerId=P1&contentClass=Movie&sendWorkflowMsg=true. Values
        // are inserted without URL encoding.
        this.ingestApi = String.format(enableSendWorkflowMsg(), providerId, contentClass);
        return this;
    }

    public TitleIngestHelper setHost(String host) {
        this.host = host;
        return this;
    }

    public TitleIngestHelper setUsername(String username) {
        this.username = username;
        return this;
    }

    public TitleIngestHelper setPassword(String password) {
        this.password = password;
        return this;
    }

    public static String enableSendWorkflowMsg() {
        return INGEST_API_FORMAT + "true";
    }

    public static String disableSendWorkflowMsg() {
        return INGEST_API_FORMAT + "false";
    }

    /**
     * The client is built only once, so a host or credentials set after the first send do not
     * reach it. SSL mode NONE is set only when a host is given, and credentials only when both are
     * non-null.
     */
    private CommonHttpClient getHttpClient() {
        if (httpClient == null) {
            CommonHttpClient.CommonHttpClientBuilder builder = new CommonHttpClient.CommonHttpClientBuilder()
                    .connectionTimeOut(DEFAULT_TIMEOUT).connectionRequestTimeOut(DEFAULT_TIMEOUT)
                    .socketTimeOut(DEFAULT_TIMEOUT);
            if (host != null) {
                builder.host(host)
                        .sslMode(SSLMode.NONE);
            }
            if (username != null && password != null) {
                builder.userName(username);
                builder.password(password);
            }
            httpClient = builder.build();
        }
        // The retry policy and basic authorization are applied again on every call, not only when
        // the client is built.
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
        retryPolicy.setMaxAttempts(RETRY_COUNT);
        retryPolicy.setRetryInterval(RETRY_INTERVAL_IN_MILLISECOND);
        retryPolicy.setRetryOnExceptions(new Class[] { IOException.class });
        httpClient.setRetryPolicy(retryPolicy);
        if (username != null && password != null) {
            httpClient.setAuthorizationMethod(AuthorizationMethod.BASIC);
        }

        return httpClient;
    }
}
