/*
 * Posts a user's name and password as a form-encoded body to a user sync service and returns the
 * open connection for the caller to read and disconnect. The endpoint and optional service
 * credentials come from a UserRequestSender.properties resource next to the class, loaded once in
 * the constructor. If that resource cannot be loaded, the URL stays at the default and no Basic
 * authorization is sent. HTTPS connections use the socket factory from SSLUtil.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import com.ericsson.neptune.security.util.SSLUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UserRequestSender {
    /**
     * Milliseconds, used for both the connect and read timeouts: 30 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final String KEY_CMS_SERVICE_USERNAME = "cms.service.username";
    private static final String KEY_CMS_SERVICE_PASSWORD = "cms.service.password";
    /**
     * Read from the cms.users.service.url system property at class load, with "sync" appended
     * without any separator.
     */
    private static final String DEFAULT_URL = System.getProperty("cms.users.service.url", "https://localhost:8443/cms/services/users/") + "sync";
    private static final String KEY_CMS_SERVICE_USER_SYNC_URL = "cms.service.user.sync.url";

    private static Logger logger = Logger.getLogger(UserRequestSender.class);

    private String serviceUrl = DEFAULT_URL;

    private String serviceUsername;

    private String servicePassword;

    public UserRequestSender() {
        loadSettings();
    }

    private void loadSettings() {
        InputStream is = null;
        try {
            Properties props = new Properties();
            is = getClass().getResourceAsStream("UserRequestSender.properties");
            props.load(is);
            serviceUrl = props.getProperty(KEY_CMS_SERVICE_USER_SYNC_URL, DEFAULT_URL);
            serviceUsername = props.getProperty(KEY_CMS_SERVICE_USERNAME, "");
            servicePassword = props.getProperty(KEY_CMS_SERVICE_PASSWORD, "");
        } catch (Exception e) {
            logger.warn("cannot load properties for sync url, use default '" + DEFAULT_URL + "'", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    public HttpURLConnection sendSyncRequest(String username, String password) throws Exception {
        URL url = new URL(serviceUrl);
        // Each value is URL-encoded, so user "a b" and password "x&y" give
        // "username=a+b&password=x%26y".
        String body = "username=" + encode(username) + "&password=" + encode(password);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(SSLUtil.getInstance().getSslSocketFactory());
        }
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(DEFAULT_TIMEOUT);
        conn.setReadTimeout(DEFAULT_TIMEOUT);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        // Sent only when both values are non-blank, so the loader's empty defaults leave the
        // request without an Authorization header.
        if (StringUtils.isNotBlank(serviceUsername) && StringUtils.isNotBlank(servicePassword)) {
            conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeBase64((serviceUsername + ":" + servicePassword).getBytes())));
        }

        // If connecting or writing the body fails, the connection is disconnected here before
        // rethrowing, because the caller never receives it; on success, the caller owns it.
        try {
            conn.connect();
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body.getBytes("UTF-8"));
                os.flush();
            } finally {
                IOUtils.closeQuietly(os);
            }
        } catch (Exception e) {
            conn.disconnect();
            throw e;
        }
        return conn;
    }

    // URL-encodes a query parameter value; null is passed through unchanged
    private static String encode(String value) throws Exception {
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getServiceUsername() {
        return serviceUsername;
    }

    public String getServicePassword() {
        return servicePassword;
    }

}
