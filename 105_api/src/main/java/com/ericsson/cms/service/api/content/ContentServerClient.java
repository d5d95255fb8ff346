/*
 * Client for the content server that reads files over GET and sends WPCL messages to the services
 * at FM_MESSAGE_PATH and IM_MESSAGE_PATH, all under a base URL taken from ContentServerUtil unless
 * a builder overrides it. The choice of authentication and transport is inherited from
 * AbstractClient.
 */
package com.ericsson.cms.service.api.content;

import com.ericsson.cms.service.api.AbstractClient;
import com.ericsson.cms.service.api.ResponseEntity;
import com.ericsson.cms.service.api.util.ApiUtil;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ContentServerClient extends AbstractClient {

    public ContentServerClient() {
        // The lookup runs even when a builder later replaces the base URL, so the first
        // construction may query the settings service.
        baseURL = ContentServerUtil.getContentServerURL();
    }

    /**
     * Get the resource content by the path pass in.
     */
    public String getFileContent(String cotentPath) {
        String fullUrl = StringUtils.join(Arrays.asList(baseURL, cotentPath), ApiUtil.PATH_DELEMITER);
        ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
        validateResponse(entity);
        return entity.getBody();
    }

    /**
     * invoke the FM service.
     */
    public Map<String, String> invokeFileManager(String uID, Map<String, String> params) {
        String fullURL = StringUtils.join(Arrays.asList(baseURL, ApiUtil.FM_MESSAGE_PATH), ApiUtil.PATH_DELEMITER);
        return sendWPCLRequest(fullURL, uID, params);
    }

    public Map<String, String> invokeImageMagick(String uID, Map<String, String> params) {
        String fullURL = StringUtils.join(Arrays.asList(baseURL, ApiUtil.IM_MESSAGE_PATH), ApiUtil.PATH_DELEMITER);
        return sendWPCLRequest(fullURL, uID, params);
    }

    public static class ContentServerClientBuilder extends AbstractClientBuilder<ContentServerClientBuilder, ContentServerClient> {

        @Override
        public ContentServerClient build() {
            ContentServerClient contentServer = new ContentServerClient();
            // A null builder URL keeps the one set by the constructor; credentials are copied even
            // when null, which leaves that authentication option unused.
            if (baseURL != null) {
                contentServer.setBaseURL(baseURL);
            }
            contentServer.setAccessToken(accessToken);
            contentServer.setPassword(password);
            contentServer.setUserName(userName);
            return contentServer;
        }

    }
}
