/*
 * Fetches access tokens from a token server and caches them through the inherited cache manager.
 * The static getToken checks its arguments and strips spaces from the resource name. It then uses
 * that name to pick one manager from a shared map, and also as the cache key it passes to the
 * inherited get. The load override reads the client id and secret for the key, form-encodes them
 * and hands them to getTokenRaw. getTokenRaw POSTs them to the manager's token URI and parses the
 * JSON reply into a Token; failures surface as CacheException.
 */
package com.mirovio.cms.device.cache.token;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.cms.device.cache.AbstractCacheManager;
import com.mirovio.cms.device.cache.credential.CredentialsManager;
import com.mirovio.cms.device.cache.exception.CacheException;
import com.mirovio.cms.device.cache.impl.CacheType;
import com.mirovio.cms.device.cache.impl.LocalCache;
import com.mirovio.cms.device.utilities.CommonHttpClientConstant;
import com.mirovio.neptune.common.http.AuthorizationMethod;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 *
 * class to manage getting MKVP token for APIs
 */
public class MkvpTokenManager extends AbstractCacheManager<Token> {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(MkvpTokenManager.class));
    /**
     * One manager per space-stripped resource name. The token URI and client passed on the first
     * call for a name are kept, and later calls with other values for the same name reuse that
     * first manager.
     */
    private static final Map<String,MkvpTokenManager> INSTANCES = new ConcurrentHashMap<>();
    private String tokenUri;
    private CommonHttpClient commonHttpClient;

    private MkvpTokenManager(String tokenUri,CommonHttpClient commonHttpClient) {
        super(LocalCache.getInstance(CacheType.TOKEN));
        this.tokenUri = tokenUri;
        this.commonHttpClient = commonHttpClient;
    }

    /**
     * Get a MKVP Token from cache if exists.
     * If not exists, generate one from MKVP.
     *
     * @param resourceName a key(the combination of environment and resource) to stored in cache.
     * @param tokenUri token server
     * @return a String - MKVP token
     */
    public static String getToken(String resourceName, String tokenUri) {
        // A null client makes getHttpClient build a default one for each token request.
        return getToken(resourceName, tokenUri, null);
    }

    public static String getToken(String resourceName, String tokenUri, CommonHttpClient httpClient) {
        LOGGER.debug(String.format("resource name: %s, token uri: %s", resourceName, tokenUri));
        // isEmpty treats null and "" as empty. The check runs before spaces are removed, so "  "
        // passes and becomes the key "".
        if ( StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(tokenUri)) {
            throw new IllegalArgumentException("The resource name and token uri parameters cannot be empty.");
        }
        // "prod video" and "prodvideo" thus share one manager and one cache entry.
        resourceName = resourceName.replace(" ","");
        return MkvpTokenManager.getInstance(resourceName,tokenUri,httpClient).get(resourceName).getAccessToken();
    }

    @Override
    protected Token load(String key) {
        String clientId = CredentialsManager.getCredentialValue(key, ".client.id");
        String clientSecret = CredentialsManager.getCredentialValue(key, ".client.secret");
        // Each value is form-encoded so characters such as & or = cannot split fields: a secret
        // "a&b" is sent as a%26b.
        String requestBody = String.format("client_id=%s&client_secret=%s", formEncode(clientId), formEncode(clientSecret));
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return getTokenRaw(requestBody, headers);
    }

    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MkvpTokenManager getInstance(String resourceName, String tokenUri,CommonHttpClient commonHttpClient) {
        // computeIfAbsent on the ConcurrentHashMap creates at most one manager per name, even when
        // first calls for that name run concurrently.
        return INSTANCES.computeIfAbsent(resourceName, o -> (new MkvpTokenManager(tokenUri,commonHttpClient)));
    }

    private CommonHttpClient getHttpClient() {
        // The default client is built anew each time and not stored. It has no authorization, SSL
        // mode NONE, and the retry count and interval from CommonHttpClientConstant, with the
        // interval multiplied by 1000 (5 becomes 5000).
        if(commonHttpClient == null) {
            return new CommonHttpClient.CommonHttpClientBuilder()
                    .authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION)
                    .sslMode(SSLMode.NONE)
                    .retryPolicy(new SimpleRetryPolicy(CommonHttpClientConstant.DEFAULT_RETRY_MAX, CommonHttpClientConstant.DEFAULT_RETRY_INTERVAL_SECONDS * 1000))
                    .build();
        }

        return commonHttpClient;
    }

    private Token getTokenRaw(String requestBody, HashMap<String, String> headers){
        // the request body carries the client secret, so only the target is logged
        LOGGER.debug(String.format("Requesting token from: %s", this.tokenUri));
        ResponseEntity response = getHttpClient().sendHttpRequest(this.tokenUri, requestBody, HttpMethod.POST, headers);
        int code = response.getStatusCode();
        // Any non-2xx status ends the load with a CacheException carrying the status and body.
        if (isFailResponse(code)) {
            String responsePayload = response.getBody();
            String msg = String.format("Error occurs when get token from server. Response Code: %d. Response body: %s", code, responsePayload);
            LOGGER.error(msg);
            throw new CacheException(msg);
        }
        String payload = response.getBody();
        LOGGER.info("Token response received.");
        // A 2xx reply with a null or empty body is also rejected, before JSON parsing.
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
        // Integer division keeps the hundreds digit: 204/100 is 2, so success, while 199 gives 1
        // and 302 gives 3, both failures.
        return 2 == code/100 ? false: true;
    }


}
