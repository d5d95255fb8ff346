/*
 * Asks a MediaFirst title discovery endpoint over HTTP GET whether a title is discovered and
 * reduces the answer to a boolean. The request URL comes from the target endpoint, either by
 * filling a %s placeholder or by appending the title ID after a slash. Each call builds a new HTTP
 * client with fixed timeouts and retry settings. Every request sends one shared header map, which
 * gets a tenant header only for a non-default tenant.
 */
package com.ericsson.cms.sites.monitoring.mediafirst.distribution;

import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.mirovio.neptune.common.http.AuthorizationMethod;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TitleDiscoveryQueryServiceFacade  implements IStatusQueryServiceFacade {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleDiscoveryQueryServiceFacade.class));

    private IStatusPluginConfiguration configuration;

    /**
     * Either a format pattern with a %s placeholder for the title ID, or a base path that the ID
     * is appended to.
     */
    private String targetEndpoint = "";

    /**
     * Shared by all requests and never cleared; getHttpClient puts its entries again on every
     * call.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Default request timeout in millisecond.
     */
    private static Integer DEFAULT_TIMEOUT_MILLISECOND = 120000;

    /**
     * Maximum number of retry attempt
     */
    private static Integer DEFAULT_RETRY_MAX = 3;

    /**
     * Wait interval in seconds between retry.
     */
    private static Integer DEFAULT_RETRY_INTERVAL_SECONDS = 5;

    /**
     * the constructor
     * @param configuration the plugin configuration
     * @param targetEndpoint the targetEndpoint
     */
    public TitleDiscoveryQueryServiceFacade(IStatusPluginConfiguration configuration, String targetEndpoint){
        this.configuration = configuration;
        this.targetEndpoint = targetEndpoint;
    }

    public IStatusPluginConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IStatusPluginConfiguration configuration) {
        this.configuration = configuration;
    }

    public String getTargetEndpoint() {
        return targetEndpoint;
    }

    public void setTargetEndpoint(String targetEndpoint) {
        this.targetEndpoint = targetEndpoint;
    }

    /**
     * Request errors do not throw; they return false, the same as a title that is not discovered.
     */
    @Override
    public Boolean getTitleDiscovery(String mfTitleId) throws Exception {
        try {
            // Used only when there is no placeholder; a trailing slash is added when missing, so
            // 'base/titles' becomes 'base/titles/'.
            String  endpoint = targetEndpoint.concat(targetEndpoint.endsWith("/") ? "" : "/");

            // With a placeholder, 'base/titles/%s/state' and ID 'T1' give 'base/titles/T1/state';
            // without one, 'base/titles' and 'T1' give 'base/titles/T1'.
            String connection = targetEndpoint.contains("%s") ? String.format(targetEndpoint,mfTitleId):endpoint.concat(mfTitleId);
            logger.debug(String.format("Receive request=%s",connection));

            ResponseEntity responseEntity = getHttpClient().sendHttpRequest(connection, null, HttpMethod.GET, headers);

            logger.debug(String.format("Receive response status=%s, body=%s", responseEntity.getStatusCode(), responseEntity.getBody()));
            // Discovered only on HTTP 200 with a body that is not blank; any other status, or an
            // empty or whitespace body, falls through to false.
            if (responseEntity.getStatusCode() == Response.Status.OK.getStatusCode() &&
                    StringUtils.isNotBlank(responseEntity.getBody()) ){
                return true;
            }
        }
        catch(Exception e) {
            String errorMsg = String.format("Error occur when get title discovery. error message:  [%s]",e.getMessage());
            logger.error(errorMsg,e);
            // Waits 5 s after a failure before returning false, on top of any retries the client
            // already made. An interrupt during this wait propagates as InterruptedException.
            Thread.sleep(5000);
        }
        return false;
    }


    /**
     * Sets the request headers and builds the HTTP client.
     * @return the HTTP client
     */
    private CommonHttpClient getHttpClient() {
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The tenant header is added only for a non-default tenant. Because the map is never
        // cleared, once added it stays on later requests.
        if (!isDefaultTenant(this.configuration.getTenantId())) {
            logger.debug(String.format("Adding tenant id to request header: %s", this.configuration.getTenantId()));
            headers.put("X-TV3-TenantId", this.configuration.getTenantId());
        }

        // Timeouts are 120000 ms (120 s) for connection request, connect and socket. The retry
        // policy gets 3 and 5 * 1000 = 5000 ms.
        CommonHttpClient.CommonHttpClientBuilder clientBuilder=
                new CommonHttpClient.CommonHttpClientBuilder()
                        .connectionRequestTimeOut(DEFAULT_TIMEOUT_MILLISECOND)
                        .connectionTimeOut(DEFAULT_TIMEOUT_MILLISECOND)
                        .socketTimeOut(DEFAULT_TIMEOUT_MILLISECOND)
                        .retryPolicy(new SimpleRetryPolicy(DEFAULT_RETRY_MAX, DEFAULT_RETRY_INTERVAL_SECONDS * 1000));
        logger.debug("get Http Client");

        // Every client is built with no authorization and SSL mode NONE.
        return clientBuilder
                .authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION)
                .sslMode(SSLMode.NONE)
                .build();
    }

    /**
     * Is a default tenant id.
     *
     * @param mfTenantId mf tenant id
     * @return is a default tenant id
     */
    public static boolean isDefaultTenant(final String mfTenantId) {
        // True for null, empty, or 'default' in any letter case such as 'DEFAULT'. A blank value
        // like ' ' is not empty to isEmpty, so it counts as a real tenant.
        return StringUtils.isEmpty(mfTenantId) || "default".equalsIgnoreCase(mfTenantId);
    }
}
