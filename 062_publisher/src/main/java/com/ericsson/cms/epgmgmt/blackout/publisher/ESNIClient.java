/*
 * Sends XML PUT requests to Prisma routes through one CommonHttpClient that all callers share. The
 * connect and socket timeouts both come from EPG_HTTP_GET_TIMEOUT in milliseconds, and default to
 * 30000 when that is blank.
 */
package com.ericsson.cms.epgmgmt.blackout.publisher;

import com.ericsson.epgmgr.plugin.util.StringUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;

import com.mirovio.neptune.common.http.util.HttpMethod;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ESNIClient {
    private static final Logger logger = LoggerFactory.getLogger(ESNIClient.class);

    /**
     * A non-numeric environment value makes parseInt throw during class initialization, so the
     * class cannot be used.
     */
    public static final int DEFAULT_TIME_OUT = Integer.parseInt(StringUtils.isBlank(System.getenv("EPG_HTTP_GET_TIMEOUT"))? "30000" : System.getenv("EPG_HTTP_GET_TIMEOUT"));

    private static CommonHttpClient httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(DEFAULT_TIME_OUT)
        .socketTimeOut(DEFAULT_TIME_OUT)
        .build();

    private static Map<String, String> getRequestHeader(final String accept, final String contentType) {
        Map<String, String> headers = Maps.newHashMap();
        headers.put("Accept", accept);
        headers.put("Content-Type", contentType);
        return headers;
    }

    /**
     * Sends with Accept and Content-Type set to application/xml, and returns the response only
     * after validateResponse has checked it.
     */
    public static ResponseEntity Put(final String url, final String content) {
        logger.debug("Sending a PUT request using route {} and body \n{}\n", url, content);

        ResponseEntity responseEntity = httpClient.sendHttpRequest(url, content, HttpMethod.PUT, getRequestHeader("application/xml", "application/xml"));
        httpClient.validateResponse(responseEntity);
        logger.info("Sending PUT request with route {} was successful with response code {}\n", url, responseEntity.getStatusCode());
        return responseEntity;
    }

    @VisibleForTesting
    static void setHttpClient(CommonHttpClient httpClient) {
        ESNIClient.httpClient = httpClient;
    }
}
