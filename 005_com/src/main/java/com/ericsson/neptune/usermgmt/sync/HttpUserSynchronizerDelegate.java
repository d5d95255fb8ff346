/*
 * Delegates user synchronization to a remote server. Every entry point ends in doSyncUser, which
 * sends one HTTP POST to serviceUrl with the username URL-encoded in the query string and, when
 * one is given, the password as a form-encoded body. The HttpClient and HttpMethodFactory must be
 * injected through the setters before any sync call, while serviceUrl falls back to a relative
 * default path. A failed request, an I/O error or any reply other than 200 surfaces to the caller
 * as UserSynchronizationException.
 */
package com.ericsson.neptune.usermgmt.sync;

import com.ericsson.neptune.http.HttpMethodFactory;
import com.sysavio.neptune.usermgmt.service.UserSynchronizationException;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Allows synchronizing users from other user management systems with Neptune CMS by delegating the task to remote CMS server
 * through REST API
 * 
 * 
 */
public class HttpUserSynchronizerDelegate implements IUserSynchronizer {
    private static Logger logger = Logger.getLogger(HttpUserSynchronizerDelegate.class);

    /**
     * The query string is appended straight after this path, so a value given to setServiceUrl
     * that already holds a query would end up with a second '?'.
     */
    private static final String DEFAULT_USER_URL = "/cms/services/users/sync";
    private HttpClient httpClient;
    private HttpMethodFactory httpMethodFactory;
    private String serviceUrl = DEFAULT_USER_URL;

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.neptune.usermgmt.sync.IUserSynchronizer#syncUser(java.lang.String, java.lang.String)
     */
    @Override
    public void syncUser(String userId, String credentials) {
        // Passing an empty immutable map lets both overloads share a single path.
        syncUser(userId, credentials, Collections.<String, Object>emptyMap());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.neptune.usermgmt.sync.IUserSynchronizer#syncUser(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public void syncUser(String userId, String credentials, Map<String, Object> params) {
        doSyncUser(userId, credentials);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.neptune.usermgmt.sync.IUserSynchronizer#simpleSyncUser(java.lang.String)
     */
    @Override
    public void simpleSyncUser(String userId) throws UserSynchronizationException {
        // A null password means no request body is set, so the server receives only the username.
        doSyncUser(userId, null);
    }

    /**
     * This method declares no checked exceptions, so UserSynchronizationException must be
     * unchecked. Every failure inside the try is logged and rethrown wrapped with the user ID,
     * including the NullPointerException that URLEncoder raises for a null userId.
     */
    private void doSyncUser(String userId, String password) {
        PostMethod post = null;
        try {
            String queryString = "?username=" + URLEncoder.encode(userId, "UTF-8");
            // The log shows the raw userId, not the encoded form that is actually sent.
            logger.info("sync user from[" + serviceUrl + "?username=" + userId + "]");
            post = httpMethodFactory.post(serviceUrl + queryString);
            if (!StringUtils.isBlank(password)) {
                // the password goes in the body, not in the URL that server and proxy logs keep
                post.setRequestEntity(new StringRequestEntity("password=" + URLEncoder.encode(password, "UTF-8"),
                        "application/x-www-form-urlencoded", "UTF-8"));
            }
            httpClient.executeMethod(post);
            // Only an exact 200 counts as success: a 204 or a 302, for example, raises the
            // exception and becomes a UserSynchronizationException.
            if (post.getStatusCode() != 200) {
                throw new Exception("cannot synchronize user[" + userId + "], please check server log for more details");
            }
        } catch (Exception e) {
            logger.error("error when synchronizing user", e);
            throw new UserSynchronizationException("cannot synchronize user[" + userId + "]", e);
        } finally {
            // post is still null when encoding or the factory call fails before assignment, hence
            // the check. Releasing the connection hands it back to HttpClient so it can be reused.
            if (post != null) {
                post.releaseConnection();
            }
        }
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setHttpMethodFactory(HttpMethodFactory httpMethodFactory) {
        this.httpMethodFactory = httpMethodFactory;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
