/*
 * Calls a device control web service by joining a configurable base URL, a fixed device path and
 * an adaptor service name into one endpoint, then passing that endpoint, a device UID and the
 * parameters to the inherited sendWPCLRequest, whose map is returned unchanged. The nested builder
 * first creates a client holding the defaults, overrides the base URL and adaptor name only when
 * they are non-empty, and then copies the credentials and timeouts.
 */
package com.ericsson.cms.service.api.device;

import static com.ericsson.cms.service.api.util.ApiUtil.DEFAULT_APP_URL;
import static com.ericsson.cms.service.api.util.ApiUtil.DEVICE_PATH;
import static com.ericsson.cms.service.api.util.ApiUtil.PATH_DELEMITER;

import com.ericsson.cms.service.api.AbstractClient;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides client to call the Device web service.
 */
public class DeviceServiceClient extends AbstractClient {

    /**
     * Default adaptor name, used by the constructor and as the builder's starting value, so an
     * untouched builder gives the same endpoint as the plain constructor.
     */
    public static final String CONTENT_MGMT_SERVICE = "CMAdaptorService";

    private String adaptorService;

    /**
     * Create DeviceServiceClient instance with default base URL "https://app:8443" and device service
     * "CMAdaptorService".
     */
    public DeviceServiceClient() {
        super();
        // The base URL comes from DEFAULT_APP_URL, which ApiUtil reads once from the
        // cms.api.app.url system property when it loads.
        this.baseURL = DEFAULT_APP_URL;
        this.adaptorService = CONTENT_MGMT_SERVICE;

    }

    /**
     * Execute the device services with the UID and the parameters.
     */
    public Map<String, String> execute(String uID, Map<String, String> parameters) {

        String fullURL = StringUtils.join(Arrays.asList(this.baseURL, DEVICE_PATH, this.adaptorService),
                PATH_DELEMITER);

        return sendWPCLRequest(fullURL, uID, parameters);
    }

    public void setAdaptorService(String adaptorService) {
        this.adaptorService = adaptorService;
    }

    /**
     * DeviceServiceClientBuilder is a factory class which construct DeviceServiceClient object.
     */
    public static class DeviceServiceClientBuilder
            extends
            AbstractClientBuilder<DeviceServiceClientBuilder, DeviceServiceClient> {

        private String adaptorService = CONTENT_MGMT_SERVICE;

        public DeviceServiceClientBuilder adaptorService(String adaptorService) {
            this.adaptorService = adaptorService;
            return this;
        }

        @Override
        public DeviceServiceClient build() {
            DeviceServiceClient deviceClient = new DeviceServiceClient();
            if (StringUtils.isNotEmpty(this.baseURL)) {
                deviceClient.setBaseURL(this.baseURL);
            }
            if (StringUtils.isNotEmpty(this.adaptorService)) {
                deviceClient.setAdaptorService(this.adaptorService);
            }
            deviceClient.setUserName(this.userName);
            deviceClient.setPassword(this.password);
            deviceClient.setAccessToken(this.accessToken);
            deviceClient.setSocketTimeOut(this.socketTimeOut);
            deviceClient.setConnectionTimeOut(this.connectionTimeOut);
            deviceClient.setConnectionRequestTimeOut(this.connectionRequestTimeOut);
            return deviceClient;
        }
    }

}
