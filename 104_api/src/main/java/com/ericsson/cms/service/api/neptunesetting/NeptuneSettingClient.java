/*
 * Reads a named group of settings from the program's settings service as JSON. getSettings builds
 * the group URL, sends a GET with JSON Content-Type and Accept headers, passes the response to
 * validateResponse and only then parses the body into a map. getSetting fetches the whole group on
 * every call and picks out one key, so repeated lookups mean repeated requests. The builder keeps
 * the default base URL unless it is given a non-empty one.
 */
package com.ericsson.cms.service.api.neptunesetting;

import static com.ericsson.cms.service.api.util.ApiUtil.ACCEPT;
import static com.ericsson.cms.service.api.util.ApiUtil.CONTENT_TYPE;
import static com.ericsson.cms.service.api.util.ApiUtil.DEFAULT_APP_URL;
import static com.ericsson.cms.service.api.util.ApiUtil.JSON_MIME_TYPE;
import static com.ericsson.cms.service.api.util.ApiUtil.PATH_DELEMITER;
import static com.ericsson.cms.service.api.util.ApiUtil.SETTINGS_PATH;

import com.ericsson.cms.service.api.AbstractClient;
import com.ericsson.cms.service.api.ResponseEntity;
import com.ericsson.cms.service.api.exception.RequestException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class is a client to get the settings.
 * 
 */
public class NeptuneSettingClient extends AbstractClient {

    /**
     * The map is static, so every instance shares one header map; the static block fills it once,
     * and it is passed to every GET.
     */
    private static Map<String, String> headerMap = new HashMap<String, String>();

    private ObjectMapper mapper = new ObjectMapper();

    static {
        headerMap.put(CONTENT_TYPE, JSON_MIME_TYPE);
        headerMap.put(ACCEPT, JSON_MIME_TYPE);
    }

    public NeptuneSettingClient() {
        super();
        this.baseURL = DEFAULT_APP_URL;
    }

    /**
     * Get the settings for a particular group.
     */
    public Map<String, String> getSettings(String settingGroup) {
        String fullURL = StringUtils
                .join(Arrays.asList(this.baseURL, SETTINGS_PATH, settingGroup), PATH_DELEMITER);
        ResponseEntity entity = sendHttpGetRequest(fullURL, headerMap);
        validateResponse(entity);
        return parseJson(entity.getBody());
    }

    /**
     * Get the settings with the particular group and key.
     */
    public String getSetting(String settingGroup, String settingKey) {
        // The map is read as Map<String, ?> because Jackson fills the HashMap with whatever JSON
        // types appear, whatever its declared type. For {"timeout":30} the value is Integer 30,
        // which is returned here as "30". A missing key or a JSON null gives null.
        Map<String, ?> settings = getSettings(settingGroup);
        Object value = settings.get(settingKey);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> parseJson(String jsonStr) {
        try {
            // Any parse failure, such as malformed JSON or a top-level array, becomes a
            // RequestException that carries the raw body text.
            return mapper.readValue(jsonStr, HashMap.class);
        } catch (Exception e) {
            throw new RequestException("fail to parse the response json : " + jsonStr, e);
        }
    }

    /**
     * This factory generates NeptuneSettingClient object
     */
    public static class NeptuneSettingClientBuilder
            extends
            AbstractClientBuilder<NeptuneSettingClientBuilder, NeptuneSettingClient> {

        @Override
        public NeptuneSettingClient build() {
            NeptuneSettingClient client = new NeptuneSettingClient();
            client.setAccessToken(this.accessToken);
            if (StringUtils.isNotEmpty(this.baseURL)) {
                client.setBaseURL(this.baseURL);
            }
            client.setUserName(this.userName);
            client.setPassword(this.password);
            client.setSocketTimeOut(this.socketTimeOut);
            client.setConnectionTimeOut(this.connectionTimeOut);
            client.setConnectionRequestTimeOut(this.connectionRequestTimeOut);
            return client;

        }
    }
}
