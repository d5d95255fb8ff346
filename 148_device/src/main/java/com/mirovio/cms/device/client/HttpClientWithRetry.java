/*
 * Sends HTTP requests through a client obtained from an IHttpRequestClient strategy. When a
 * response is 401, it removes the cached token for the strategy's resource, drops the client and
 * sends the same request once more on a client fetched anew. It is also the token cache manager
 * for that resource: getToken strips spaces and calls the inherited get. The load override builds
 * either a bodiless GET in cert mode or a form POST of client credentials, which getTokenRaw sends
 * on the strategy's token client and parses into a Token. Both clients are fetched lazily and then
 * kept in fields.
 */
package com.mirovio.cms.device.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.cms.device.cache.AbstractCacheManager;
import com.mirovio.cms.device.cache.credential.CredentialsManager;
import com.mirovio.cms.device.cache.exception.CacheException;
import com.mirovio.cms.device.cache.impl.CacheType;
import com.mirovio.cms.device.cache.impl.LocalCache;
import com.mirovio.cms.device.cache.token.Token;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class HttpClientWithRetry extends AbstractCacheManager<Token> {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(HttpClientWithRetry.class));
    private final String tokenUri;
    /**
     * Copied from the strategy at construction and used as the cache key evicted in
     * retryHttpRequest.
     */
    private final String resourceName;

    /**
     * Set lazily by getRetryHttpClient and reset to null after a 401, so the retry asks the
     * strategy again.
     */
    private CommonHttpClient commonHttpClient;
    /**
     * Set lazily by getTokenHttpClient and, unlike the request client, never reset here.
     */
    private CommonHttpClient tokenHttpClient;
    private final IHttpRequestClient strategy;

    public HttpClientWithRetry(IHttpRequestClient strategy) {
        super(LocalCache.getInstance(CacheType.TOKEN));
        LOGGER.debug(String.format("Retry Client resource: %s, tokenUri: %s ",
                strategy.getResourceName(), strategy.getTokenUrl()));
        this.tokenUri = strategy.getTokenUrl();
        this.resourceName = strategy.getResourceName();
        this.strategy = strategy;
    }

    private CommonHttpClient getRetryHttpClient() {
        if (this.commonHttpClient == null) {
            this.commonHttpClient = this.strategy.getHttpClient();
        }
        return this.commonHttpClient;
    }

    /**
     * At most two sends happen. The second response is returned as is, even if it is 401 again.
     */
    public ResponseEntity retryHttpRequest(String url, Object requestBody, HttpMethod httpMethod, Map<String, String> headers) {
        ResponseEntity responseEntity = getRetryHttpClient().sendHttpRequest(url, requestBody, httpMethod, headers);
        LOGGER.debug(String.format("Resource [%s] request [%s], response [%s].", this.resourceName, url, responseEntity.getStatusCode()));
        // Only an exact 401 triggers the retry; a 403 or 5xx comes back from the first attempt
        // unchanged.
        if (doRetry(responseEntity)) {
            LOGGER.debug(String.format("Resource [%s] flesh token [%s] and retry again.", this.resourceName, this.tokenUri));
            // The token entry is removed and the client dropped before resending, so the retry
            // does not reuse the client that received the 401.
            cleanTokenFromCache(this.resourceName);
            this.commonHttpClient = null;

            responseEntity = getRetryHttpClient().sendHttpRequest(url, requestBody, httpMethod, headers);
        }

        return responseEntity;
    }

    private boolean doRetry(ResponseEntity responseEntity) {
        return (401 == responseEntity.getStatusCode());
    }

    /**
     * Get a MKVP Token from cache if exists.
     * If not exists, generate one from MKVP.
     *
     * @param resourceName a key(the combination of environment and resource) to stored in cache.
     * @return a String - MKVP token
     */
    public String getToken(String resourceName) {
        LOGGER.debug(String.format("resource name: %s, token uri: %s", resourceName, this.tokenUri));
        // The token URI is checked here rather than in the constructor, so an empty URL from the
        // strategy fails only when a token is requested.
        if ( StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(this.tokenUri)) {
            throw new IllegalArgumentException("The resource name and token uri parameters cannot be empty.");
        }
        // Spaces are removed the same way as in cleanTokenFromCache, so both reach the same cache
        // key.
        resourceName = resourceName.replace(" ","");
        return get(resourceName).getAccessToken();
    }

    public void cleanTokenFromCache(String resourceName) {
        LOGGER.debug(String.format("resource name: %s", resourceName));
        if ( StringUtils.isEmpty(resourceName)) {
            throw new IllegalArgumentException("The resource name parameters cannot be empty.");
        }
        resourceName = resourceName.replace(" ","");
        this.removeKeyValue(resourceName);
    }

    @Override
    protected Token load(String key) {
        HashMap<String, String> headers = new HashMap<>(10);
        String requestBody = "";
        // isCert comes from the base class; Boolean.TRUE.equals counts a null result as not cert.
        if (Boolean.TRUE.equals(this.isCert())) {
            headers.put("Content-Type", "application/json");
            // Cert mode sends a GET with an empty body and no client id or secret.
            return getTokenRaw(requestBody, HttpMethod.GET, headers);
        }
        String clientId = CredentialsManager.getCredentialValue(key, ".client.id", false);
        String clientSecret = CredentialsManager.getCredentialValue(key, ".client.secret", false);
        // Form-encoding keeps & or = inside a credential from splitting fields, so a&b is sent as
        // a%26b.
        requestBody = String.format("client_id=%s&client_secret=%s", formEncode(clientId), formEncode(clientSecret));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return getTokenRaw(requestBody, HttpMethod.POST, headers);
    }

    private CommonHttpClient getTokenHttpClient() {
        if (this.tokenHttpClient == null) {
            this.tokenHttpClient = this.strategy.getTokenHttpClient();
        }
        return this.tokenHttpClient;
    }

    private Token getTokenRaw(String requestBody, HttpMethod httpMethod, HashMap<String, String> headers) {
        // the request body carries the client secret, so only the target is logged
        LOGGER.debug(String.format("Requesting token from: %s", this.tokenUri));
        // Token requests go through the separate token client, not the request client that
        // retryHttpRequest resets.
        ResponseEntity response = getTokenHttpClient().sendHttpRequest(this.tokenUri, requestBody, httpMethod, headers);
        int code = response.getStatusCode();
        // A non-2xx status, an empty body or unparsable JSON each end in CacheException.
        if (isFailResponse(code)) {
            String responsePayload = response.getBody();
            String msg = String.format("Error occurs when get token from server. Response Code: %d. Response body: %s", code, responsePayload);
            LOGGER.error(msg);
            throw new CacheException(msg);
        }
        String payload = response.getBody();
        LOGGER.info("Token response received.");
        if (StringUtils.isEmpty(payload)) {
            LOGGER.error("The Token response body is empty.");
            throw new CacheException("The Token response body is empty.");
        }
        ObjectMapper mapper = new ObjectMapper();
        Token token;
        try {
            token = mapper.readValue(payload, Token.class);
            return token;
        } catch (JsonProcessingException e) {
            throw new CacheException(String.format("Exception occurred while parsing token, Error message: %s", e.getMessage()), e);
        }
    }

    private static boolean isFailResponse(int code) {
        // 204/100 is 2, so success; 401/100 is 4, so failure.
        return 2 == code/100 ? false: true;
    }

    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
