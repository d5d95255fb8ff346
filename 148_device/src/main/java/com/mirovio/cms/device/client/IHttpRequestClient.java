/*
 * Supplies HttpClientWithRetry with its request client, token client, cache key and token URL.
 */
package com.mirovio.cms.device.client;

import com.mirovio.neptune.common.http.CommonHttpClient;

public interface IHttpRequestClient {

    CommonHttpClient getHttpClient();

    CommonHttpClient getTokenHttpClient();

    String getResourceName();

    String getTokenUrl();

}
