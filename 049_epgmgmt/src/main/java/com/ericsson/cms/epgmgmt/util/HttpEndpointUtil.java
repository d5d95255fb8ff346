/*
 * Fetches ingest content from a task's HTTP endpoint with one GET through a shared client.
 * getIngestContent takes the URL from the job's task endpoint, builds headers from the endpoint's
 * authentication type plus its JSON-encoded custom headers, sends the request, validates the
 * response and returns the body. The client is built once, at class load, with timeouts taken from
 * the environment, and tests may replace it.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.epgmgr.plugin.util.StringUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.EncodeDecodeHelper;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Endpoint Util 
 *
 */
public class HttpEndpointUtil {
    private static final Logger logger = LoggerFactory.getLogger(HttpEndpointUtil.class);

    /**
     * The default 30000 is used when EPG_HTTP_GET_TIMEOUT is unset or blank; a non-numeric value
     * makes parseInt throw during class initialization, so the class fails to load.
     */
    public static final int DEFAULT_TIME_OUT = Integer.parseInt(StringUtils.isBlank(System.getenv("EPG_HTTP_GET_TIMEOUT")) ? "30000" : System.getenv("EPG_HTTP_GET_TIMEOUT"));

    private static final EncodeDecodeHelper ENCODE_DECODE_HELPER = new EncodeDecodeHelper();

    /**
     * The one client used by every call; it is not final so setHttpClient can swap it.
     */
    private static CommonHttpClient httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(DEFAULT_TIME_OUT).socketTimeOut(DEFAULT_TIME_OUT)
            .build();

    public static String getIngestContent(final IJob job) {
        Endpoint endpoint = job.getTask().getEndpoint();

        final String httpUrl = endpoint.getHttpUrl();
        final Map<String, String> headers = buildHttpHeaders(endpoint);

        // Plain GET with a null request body.
        final ResponseEntity entity = httpClient.sendHttpRequest(httpUrl, null, HttpMethod.GET, headers);
        httpClient.validateResponse(entity);
        String body = entity.getBody();
        logger.debug("The http response is {}", body);

        return body;
    }

    /**
     * Authentication headers go in first and custom headers are copied over them, so a custom
     * header with the same name, such as Authorization, replaces the auth value. Switching on a
     * null authentication type throws NullPointerException.
     */
    private static Map<String, String> buildHttpHeaders(Endpoint endpoint) {
        Map<String, String> headers = Maps.newHashMap();
        EndpointAuthenticationType authenticationType = endpoint.getAuthenticationType();
        switch (authenticationType) {
        case Basic:
            final String userName = endpoint.getUserName();
            final String password = endpoint.getPassword();
            // Basic auth is added only for a non-blank user name; the password is passed on as is.
            if (!StringUtils.isBlank(userName)) {
                headers.put("Authorization", "Basic " + ENCODE_DECODE_HELPER.encodeBasicAuth(userName, password));
            }
            break;
        case HeaderBased:
            final String headerAuthKey = endpoint.getHeaderAuthKey();
            final String headerAuthValue = endpoint.getHeaderAuthValue();
            // A blank key skips the header; the value is not checked.
            if (!StringUtils.isBlank(headerAuthKey)) {
                headers.put(headerAuthKey, headerAuthValue);
            }
            break;
        default:
            break;
        }
        // append the custom header defined in endpoint.
        String httpHeader = endpoint.getHttpHeader();
        if (null != httpHeader) {

            // The header text is a JSON object of string pairs; for example {"X-A":"1"} adds
            // header X-A with value 1.
            Map<String, String> endpointHeaders = JsonUtil.parseJsonToStringMap(httpHeader);

            for (Map.Entry<String, String> header : endpointHeaders.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
        }

        return headers;
    }

    /**
     * Visible for test only
     * @param httpClient
     */
    @VisibleForTesting
    static void setHttpClient(final CommonHttpClient httpClient) {
        HttpEndpointUtil.httpClient = httpClient;
    }

}
